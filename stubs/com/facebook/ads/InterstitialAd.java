package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Facebook Audience Network's interstitial. There is no ad server here: every load
 * ends as a request with no ad to fill, reported to the listener set at that time, and nothing is
 * ever shown.
 */
public class InterstitialAd implements Ad {
    private static final int NO_FILL_CODE = 1001;
    private InterstitialAdListener mListener;

    /**
     * The placement ID is ignored; no request is ever made.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(InterstitialAd.this, new AdError(NO_FILL_CODE, "No fill"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
