/*
 * Stand-in for the AsyncJob library (com.arasthel:asyncjob-library), which no registry here serves.
 * Only the members this app calls: background jobs run on a new thread, main-thread jobs are posted
 * to the main looper.
 */
package com.arasthel.asyncjob;

import android.os.Handler;
import android.os.Looper;

public class AsyncJob {

    public interface OnBackgroundJob {
        void doOnBackground();
    }

    public interface OnMainThreadJob {
        void doInUIThread();
    }

    public static void doInBackground(final OnBackgroundJob job) {
        new Thread(job::doOnBackground).start();
    }

    /** Always posted, also when called from the main thread. */
    public static void doOnMainThread(final OnMainThreadJob job) {
        new Handler(Looper.getMainLooper()).post(job::doInUIThread);
    }
}
