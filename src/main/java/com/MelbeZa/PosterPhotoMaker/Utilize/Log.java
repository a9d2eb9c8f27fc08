package com.MelbeZa.PosterPhotoMaker.Utilize;

/**
 * Debug logging under one name for the application and the service calls; writes to the system
 * log at debug level.
 */
public class Log {

    public static void Debug(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
