package com.google.android.gms.ads;

// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): the listener of an ad load.
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
