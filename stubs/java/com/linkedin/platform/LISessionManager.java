// Stand-in for the LinkedIn Mobile SDK's LISessionManager. There is no LinkedIn app to authorise with here:
// init() signs in the account set with setAccount and calls AuthListener.onAuthSuccess on the main looper, or
// onAuthError (user cancelled) when none is set. No activity is started, so onActivityResult has nothing to do.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import org.json.JSONException;
import org.json.JSONObject;

public class LISessionManager {

    private static LISessionManager instance;
    private static JSONObject account;

    private LISession session = new LISession(null, null);

    private LISessionManager() {
    }

    /**
     * Sets the LinkedIn member the next sign-in completes with, as the profile API delivers it; null id
     * means the sign-in is cancelled.
     */
    public static synchronized void setAccount(String firstName, String lastName, String emailAddress,
                                               String id, String publicProfileUrl) {
        if (id == null) {
            account = null;
            return;
        }
        try {
            account = new JSONObject()
                    .put("id", id)
                    .put("firstName", firstName)
                    .put("lastName", lastName)
                    .put("emailAddress", emailAddress)
                    .put("publicProfileUrl", publicProfileUrl);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    public void init(Activity activity, Scope scope, final AuthListener listener, boolean showGoToAppStoreDialog) {
        final JSONObject member;
        synchronized (LISessionManager.class) {
            member = account;
        }
        if (member != null) {
            session = new LISession(new AccessToken("li-token-" + member.optString("id")), member);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (member != null) {
                    listener.onAuthSuccess();
                } else {
                    listener.onAuthError(new LIAuthError("USER_CANCELLED"));
                }
            }
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public LISession getSession() {
        return session;
    }

    public void clearSession() {
        Log.d("LISessionManager", "session cleared");
        session = new LISession(null, null);
    }
}
