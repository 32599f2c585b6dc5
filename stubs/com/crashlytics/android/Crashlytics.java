// Stand-in for com.crashlytics.android.Crashlytics (crashlytics, not served; reports go to the
// Crashlytics servers): logs the exceptions it gets once Fabric.with has started it.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        if (Fabric.isInitialized()) {
            Log.e(TAG, "logException", throwable);
        } else {
            Log.w(TAG, "not started; dropped " + throwable);
        }
    }
}
