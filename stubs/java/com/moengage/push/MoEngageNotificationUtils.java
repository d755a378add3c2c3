// Stand-in for MoEngage's MoEngageNotificationUtils: this stand-in sends no pushes, so no intent comes from MoEngage.
package com.moengage.push;

import android.content.Intent;

public class MoEngageNotificationUtils {

    private MoEngageNotificationUtils() {
    }

    public static boolean isFromMoEngagePlatform(Intent intent) {
        return false;
    }
}
