/*
 * Keeps a few app settings in one private SharedPreferences file. Each setter writes one key
 * through an editor and calls apply. Each getter reads that key back, or returns a fixed default
 * when the key was never written. Instances share data only through the file, so any number can be
 * created with the same Context-derived store.
 */
package com.MelbeZa.PosterPhotoMaker.SharePrefrence_general;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores app settings such as notification state, last display date,
 * database update flag and splash app version.
 */
public class SaveSharedPreference {

    /**
     * Opened once in the constructor. Every getter and setter reads and writes through this single
     * file.
     */
    SharedPreferences sharedPref;

    private static final String KEY_NOTIFICATION_ENABLE = "Notification_Enable_or_Disable";
    private static final String KEY_APP_VERSION_SPLASH = "app_version_splash";
    private static final String KEY_DISPLAY_DATE = "Display_Date";
    private static final String KEY_UPDAT_DB_CALL = "DB_update_call";
    private static final String DEFAULT_APP_VERSION = "1";

    private static final String PREF_NAME = "PhotoCollage";

    Context context;

    public SaveSharedPreference(Context context) {
        this.context = context;
        // MODE_PRIVATE limits the file to this app.
        sharedPref = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setIsNotificationEnable(boolean status)
    {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(KEY_NOTIFICATION_ENABLE, status);
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // following get sees the new value but no write failure is reported.
        editor.apply();
    }

    public boolean getIsNotificationEnable()
    {
        // Defaults to true, so notifications count as enabled before anything is saved.
        return sharedPref.getBoolean(KEY_NOTIFICATION_ENABLE, true);
    }

    public void setLastDate(int date)
    {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(KEY_DISPLAY_DATE, date);
        editor.apply();
    }

    public int getLastDate()
    {
        // Returns 0 when unset, which cannot be told apart from a stored 0.
        return sharedPref.getInt(KEY_DISPLAY_DATE, 0);
    }

    public void setUpdatedataBaseCall(boolean status)
    {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(KEY_UPDAT_DB_CALL, status);
        editor.apply();
    }

    public boolean getUpdatedataBaseCall()
    {
        // Stays false until set.
        return sharedPref.getBoolean(KEY_UPDAT_DB_CALL, false);
    }

    public void setAPP_Version_splash(String version)
    {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_APP_VERSION_SPLASH, version);
        editor.apply();
    }

    public String getAPP_Version_splash()
    {
        // Until a version is saved this returns "1".
        return sharedPref.getString(KEY_APP_VERSION_SPLASH, DEFAULT_APP_VERSION);
    }

}
