package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Mobile Ads' interstitial. There is no ad server here: every load fails as a
 * request with no ad to fill, reported to the listener set at that time, and nothing is shown.
 */
public class InterstitialAd {
    private static final int ERROR_CODE_NO_FILL = 3;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored; unlike the real class, loadAd needs no ID set first.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
