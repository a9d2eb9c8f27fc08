package com.MelbeZa.PosterPhotoMaker.adclass;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

/**
 * Stand-in for the native ad of the first network in AdConfigNative's sequences, loaded into a
 * holder. That ad network is not part of this build, so show leaves the holder as it is and
 * reports the failure through OnAdError on the main thread; AdConfigNative then falls back to the
 * other network once.
 */
public class AdViewCustom {

    CustomAdListener listener;

    public AdViewCustom(Activity activity, LinearLayout holder, CustomAdListener listener) {
        this.listener = listener;
    }

    public void show(final AdConfigNative.AD_SIZE size) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnAdError("No ad network: no " + size + " ad");
            }
        });
    }

    public interface CustomAdListener {
        void OnAdError(String message);
    }
}
