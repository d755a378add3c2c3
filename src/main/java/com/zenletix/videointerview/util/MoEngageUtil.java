/*
 * Returns the MoEngage helper only when the white-label flag enables it, so callers must handle a
 * null result; the flag's value is logged on each call.
 */
package com.zenletix.videointerview.util;

import android.content.Context;
import android.util.Log;

import com.zenletix.videointerview.constants.WhiteLabelledConstants;
import com.moe.pushlibrary.MoEHelper;

public class MoEngageUtil {

    private static final String TAG = "MoEngageUtil";

    /**
     * @return null if the MoEngage SDK is disabled, otherwise the MoEHelper instance
     */
    public MoEHelper getInstanceMoenge(Context context) {

        MoEHelper moEHelper = null;
        Log.d(TAG, "MOENGAGE_ENABLE: " + WhiteLabelledConstants.MOENGAGE_ENABLE);
        if (WhiteLabelledConstants.MOENGAGE_ENABLE) {
            moEHelper = MoEHelper.getInstance(context);

        }
        return moEHelper;
    }

}
