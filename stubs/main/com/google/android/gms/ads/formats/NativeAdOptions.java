package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): options of a native ad
// request.
public class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static class Builder {
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
