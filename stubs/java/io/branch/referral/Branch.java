// Stand-in for the Branch deep-link SDK's Branch: no Branch service here, so initSession calls back at once
// with no referring link (empty params) and no error. Works without an Application class.
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONObject;

public class Branch {

    private static Branch instance;

    private Branch() {
    }

    public static synchronized Branch getInstance() {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        if (callback != null) {
            callback.onInitFinished(new JSONObject(), null);
        }
        return true;
    }

    public void closeSession() {
    }

    public interface BranchReferralInitListener {

        void onInitFinished(JSONObject referringParams, BranchError error);
    }
}
