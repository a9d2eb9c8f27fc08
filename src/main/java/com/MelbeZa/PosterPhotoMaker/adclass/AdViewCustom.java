package com.MelbeZa.PosterPhotoMaker.adclass;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

/**
 * Native ad of the first network in AdConfigNative's sequences, loaded into a holder. No ad network
 * is part of this build, so show leaves the holder as it is and reports the failure through
 * OnAdError on the main thread; AdConfigNative then falls back to the other network once.
 */
public class AdViewCustom {

    Activity activity;
    LinearLayout holder;
    CustomAdListener listener;

    public AdViewCustom(Activity activity, LinearLayout holder, CustomAdListener listener) {
        this.activity = activity;
        this.holder = holder;
        this.listener = listener;
    }

    public void show(final AdConfigNative.AD_SIZE size) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnAdError("No ad network: no " + size + " ad");
                }
            }
        });
    }

    public interface CustomAdListener {
        void OnAdError(String message);
    }
}
