package com.google.android.gms.ads;

// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): an ad request. No request
// ever fills here: the ad service is not reachable.
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
