package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): a native ad and its
// images (no ad ever loads here).
public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
