package com.facebook.ads;

import android.util.Log;

/**
 * Stand-in for Facebook Audience Network's settings. No ad is ever served here, so a test device
 * is only noted in the log.
 */
public class AdSettings {
    public static void addTestDevice(String deviceHash) {
        Log.d("AdSettings", "test device " + deviceHash);
    }
}
