// Stand-in for com.google.android.gms.ads.AdView (play-services-ads, not served): an empty view
// that logs the requests it gets and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        Log.d("AdView", "setAdUnitId " + adUnitId);
    }

    public void loadAd(AdRequest request) {
        Log.d("AdView", "loadAd " + request);
    }
}
