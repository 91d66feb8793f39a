// Stand-in for Fabric (io.fabric.sdk.android), written for this app, with only what the app calls.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        Log.i("Fabric", "initialized with " + kits.length + " kit(s)");
        return new Fabric();
    }
}
