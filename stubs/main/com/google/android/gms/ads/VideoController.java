package com.google.android.gms.ads;

// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): the video of a loaded
// native ad (no ad ever loads here).
public abstract class VideoController {
    public abstract boolean hasVideoContent();
}
