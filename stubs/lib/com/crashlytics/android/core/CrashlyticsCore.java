// Stand-in for Crashlytics' CrashlyticsCore (com.crashlytics.sdk.android:crashlytics-core), which no
// registry here serves. Written from its one caller, seltavan.app.common.BaseActivity:
// new CrashlyticsCore.Builder().disabled(boolean).build(). It only carries the setting.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public static class Builder {

        private boolean disabled;

        public Builder disabled(boolean disabled) {
            // Stored but never read, while the real setting turns crash reporting off.
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
