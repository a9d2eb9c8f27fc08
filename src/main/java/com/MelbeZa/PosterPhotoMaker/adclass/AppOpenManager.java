package com.MelbeZa.PosterPhotoMaker.adclass;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.MelbeZa.PosterPhotoMaker.Utilize.Log;

/**
 * Stand-in for the app-open ads: observes the whole process and is told through
 * AppOpenManager_LifecycleAdapter each time the app comes to the foreground. The ad network is not
 * part of this build, so onStart has no ad to show and only logs the event.
 */
public class AppOpenManager implements LifecycleObserver {

    private static final String TAG = "AppOpenManager";

    public AppOpenManager(Application application) {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart() {
        Log.Debug(TAG, "onStart: app in foreground, no app-open ad to show");
    }
}
