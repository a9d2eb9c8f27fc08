package com.MelbeZa.PosterPhotoMaker.adclass;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the interstitial ads shown before navigation (Settings, the exit dialog, the
 * export). The ad network is not part of this build, so no interstitial is shown: ShowAd reports
 * completion at once, always on the main thread, and the caller's navigation runs from that
 * callback.
 */
public class AdConfig {

    Handler handler = new Handler(Looper.getMainLooper());

    public AdConfig(Context context) {
    }

    public void ShowAd(Activity activity, final AdListenerInterface listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnAdComplete();
            }
        });
    }

    /**
     * Called once the ad is closed, failed or was not shown.
     */
    public interface AdListenerInterface {
        void OnAdComplete();
    }
}
