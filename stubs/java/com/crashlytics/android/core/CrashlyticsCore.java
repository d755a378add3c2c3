// Stand-in for Crashlytics' CrashlyticsCore (the Crashlytics.core field): logs exceptions to android.util.Log.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    private static final String TAG = "Crashlytics";

    public void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
