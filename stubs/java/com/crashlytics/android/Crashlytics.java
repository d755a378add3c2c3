// Stand-in for the Crashlytics crash-reporting kit: logs what it is given to android.util.Log, sends nothing.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";
    private static Crashlytics instance;

    public final CrashlyticsCore core = new CrashlyticsCore();

    public Crashlytics() {
    }

    public static synchronized Crashlytics getInstance() {
        if (instance == null) {
            instance = new Crashlytics();
        }
        return instance;
    }

    public static void logException(Throwable throwable) {
        getInstance().core.logException(throwable);
    }

    /**
     * This only logs the value, while the real kit attaches it to later crash reports.
     */
    public static void setUserEmail(String email) {
        Log.i(TAG, "user email: " + email);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user identifier: " + identifier);
    }
}
