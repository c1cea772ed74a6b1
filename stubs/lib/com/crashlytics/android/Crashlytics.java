// Stand-in for Crashlytics' Crashlytics kit (com.crashlytics.sdk.android:crashlytics), which no registry
// here serves. Written from its callers: seltavan.app.common.BaseActivity
// (new Crashlytics.Builder().core(CrashlyticsCore).build(), handed to Fabric.with) and
// seltavan.app.common.ActivityWebView (Crashlytics.log(String), Crashlytics.logException(Throwable)).
// Reports go to the log, nowhere else.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        // Only writes to the log here, while the real kit records a non-fatal report and uploads
        // it.
        Log.e(TAG, "Non-fatal exception", throwable);
    }

    public static class Builder {

        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
