/*
 * Stand-in for the com.baozi zxing scanner library, which no registry here serves. The scanner here
 * is a view inside the app's only activity, so the countdown ends in a log line only: finishing
 * that activity would close the app. The activity may be null.
 */
package com.baozi.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> Log.i("InactivityTimer", "scanner inactive for 5 minutes");

    public InactivityTimer(Activity activity) {
        onActivity();
    }

    /** Restarts the countdown. */
    public void onActivity() {
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(timeout);
    }
}
