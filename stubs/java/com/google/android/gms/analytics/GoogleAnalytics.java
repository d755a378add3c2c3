// Stand-in for Google Analytics' GoogleAnalytics: hands out Trackers that keep hits in memory; no network.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger() {
        @Override
        public void setLogLevel(int level) {
            Log.d("GoogleAnalytics", "log level " + level);
        }
    };

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * configResId is ignored here, while the real method reads the tracker's settings from it.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public Logger getLogger() {
        return logger;
    }
}
