package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

// Stand-in for the Google Mobile Ads SDK (play-services-ads 19, not served): a full-screen ad. A
// load never fills, so isLoaded() stays false and show() has nothing to show.
public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored here; the SDK's loadAd needs it set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
