// Stand-in for the Facebook SDK's FacebookSdk: initialisation only records that it happened (no app settings fetch).
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
