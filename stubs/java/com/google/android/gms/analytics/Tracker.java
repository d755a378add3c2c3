// Stand-in for Google Analytics' Tracker: keeps every hit it is sent in memory (readable by tests) and logs it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    /** Hits sent by any tracker, oldest first; "&cd" holds the screen name set at send time. */
    public static final List<Map<String, String>> SENT_HITS =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        Log.d("Tracker", "hit " + hit);
        SENT_HITS.add(hit);
    }
}
