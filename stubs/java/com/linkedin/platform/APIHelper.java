// Stand-in for the LinkedIn Mobile SDK's APIHelper: a GET answers, on the main looper, with the profile of the
// signed-in member (id, firstName, lastName, emailAddress, publicProfileUrl), whatever the URL; without a valid
// session it answers with an error. Nothing is fetched from LinkedIn.
package com.linkedin.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

public class APIHelper {

    private static APIHelper instance;

    private APIHelper() {
    }

    public static synchronized APIHelper getInstance(Context context) {
        if (instance == null) {
            instance = new APIHelper();
        }
        return instance;
    }

    public void getRequest(Context context, String url, final ApiListener listener) {
        final LISession session = LISessionManager.getInstance(context).getSession();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session.isValid()) {
                    listener.onApiSuccess(new ApiResponse(session.profile));
                } else {
                    listener.onApiError(new LIApiError("access token is not set"));
                }
            }
        });
    }
}
