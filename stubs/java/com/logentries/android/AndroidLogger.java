// Stand-in for the Logentries AndroidLogger (remote logging): writes to android.util.Log instead of the network.
package com.logentries.android;

import android.content.Context;
import android.util.Log;

public class AndroidLogger {

    private static final String TAG = "AndroidLogger";

    private AndroidLogger() {
    }

    public static AndroidLogger getLogger(Context context, String token, boolean useHttpPost) {
        return new AndroidLogger();
    }

    public void error(String message) {
        Log.e(TAG, message);
    }
}
