package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics kit. There is no crash server here, so a logged exception is
 * written to the log.
 */
public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
