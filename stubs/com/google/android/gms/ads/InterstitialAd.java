// Stand-in for com.google.android.gms.ads.InterstitialAd (play-services-ads, not served): logs the
// requests it gets; an ad never loads, so none is shown and the listener is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        Log.d("InterstitialAd", "setAdUnitId " + adUnitId);
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
        Log.d("InterstitialAd", "loadAd " + request);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.d("InterstitialAd", "show: no ad loaded");
    }
}
