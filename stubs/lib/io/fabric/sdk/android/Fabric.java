// Stand-in for Fabric (io.fabric.sdk.android:fabric), which no registry here serves. Written from its one
// caller, seltavan.app.common.BaseActivity: Fabric.isInitialized() and Fabric.with(Context, kit), the kit
// being a com.crashlytics.android.Crashlytics. It only records that it was initialised.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    private static volatile boolean initialized;

    private Fabric() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Only sets a flag; Fabric initialises the kits.
     */
    public static void with(Context context, Object... kits) {
        initialized = true;
        Log.i("Fabric", "Initialized with " + (kits == null ? 0 : kits.length) + " kit(s)");
    }
}
