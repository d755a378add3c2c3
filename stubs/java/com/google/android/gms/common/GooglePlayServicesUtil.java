// Stand-in for GooglePlayServicesUtil: the stand-ins in this tree are the "Play services", so they are available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
