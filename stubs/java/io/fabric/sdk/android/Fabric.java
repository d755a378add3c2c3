// Stand-in for Fabric: with() only logs the kits it is given; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";
    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        for (Kit kit : kits) {
            Log.i(TAG, "kit started: " + kit.getClass().getName());
        }
        return instance;
    }
}
