// Stand-in for Crashlytics (com.crashlytics.android), written for this app, with only what the app calls.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {
    private static volatile boolean disabled;

    Crashlytics(CrashlyticsCore core) {
        disabled = core != null && core.isDisabled();
    }

    /**
     * In this stub this only writes to the Android log; the real library records the exception as
     * a non-fatal crash report.
     */
    public static void logException(Throwable throwable) {
        if (disabled) return;
        try {
            Log.e("Crashlytics", "logException", throwable);
        } catch (RuntimeException ignored) {
        }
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
