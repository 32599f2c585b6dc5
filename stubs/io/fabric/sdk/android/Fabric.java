// Stand-in for io.fabric.sdk.android.Fabric (fabric, not served): remembers that Crashlytics was
// started, which switches crash reports on.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public final class Fabric {
    private static boolean initialized;

    private Fabric() {
    }

    public static void with(Context context, Crashlytics crashlytics) {
        initialized = true;
        Log.i("Fabric", "with Crashlytics");
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
