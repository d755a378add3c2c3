// Stand-in for MoEngage's MoEHelper (analytics + push): keeps tracked events and user attributes in memory
// (readable by tests) and logs them; no push, no in-app messages, no network.
package com.moe.pushlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoEHelper {

    private static final String TAG = "MoEHelper";

    /** Events given to trackEvent (name, attributes), oldest first. */
    public static final List<Pair<String, JSONObject>> TRACKED_EVENTS =
            Collections.synchronizedList(new ArrayList<Pair<String, JSONObject>>());

    /** User attributes given to setUserAttribute; logoutUser clears them. */
    public static final Map<String, Object> USER_ATTRIBUTES =
            Collections.synchronizedMap(new LinkedHashMap<String, Object>());

    private static MoEHelper instance;

    public MoEHelper(Context context) {
    }

    public static synchronized MoEHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MoEHelper(context);
        }
        return instance;
    }

    /**
     * These lifecycle hooks are empty here, whereas MoEngage uses them for session tracking and
     * in-app messages.
     */
    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Only logs here; MoEngage records whether this is an update or a fresh install.
     */
    public void setExistingUser(boolean existingUser) {
        Log.d(TAG, "existing user: " + existingUser);
    }

    public void suppressInAppMessageHere(boolean suppress) {
    }

    public void setUserAttribute(String name, String value) {
        Log.d(TAG, "user attribute " + name + " = " + value);
        USER_ATTRIBUTES.put(name, value);
    }

    public void setUserAttribute(String name, boolean value) {
        Log.d(TAG, "user attribute " + name + " = " + value);
        USER_ATTRIBUTES.put(name, value);
    }

    public void trackEvent(String eventName, JSONObject attributes) {
        Log.d(TAG, "event " + eventName + " " + attributes);
        TRACKED_EVENTS.add(new Pair<String, JSONObject>(eventName, attributes));
    }

    public void logoutUser() {
        Log.d(TAG, "logout user");
        USER_ATTRIBUTES.clear();
    }
}
