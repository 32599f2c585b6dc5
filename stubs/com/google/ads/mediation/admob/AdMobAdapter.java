// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (play-services-ads, not served): only
// names the AdMob network whose extras (e.g. "npa") an AdRequest carries.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
