// Stand-in for com.google.android.gms.ads.MobileAds (play-services-ads, not served).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        // Only logs, unlike the real SDK start-up.
        Log.d("MobileAds", "initialize " + applicationId);
    }
}
