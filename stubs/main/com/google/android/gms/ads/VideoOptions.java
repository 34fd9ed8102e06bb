package com.google.android.gms.ads;

// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): video options of a
// native ad request.
public class VideoOptions {
    private VideoOptions() {
    }

    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
