package com.google.android.gms.ads;

import android.content.Context;

// Stand-in for the Google Mobile Ads SDK (play-services-ads 19, not served): there is no ad service
// to set up.
public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
