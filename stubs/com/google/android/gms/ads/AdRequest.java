package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' request. With no ad server here, the test devices it names
 * change nothing.
 */
public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
