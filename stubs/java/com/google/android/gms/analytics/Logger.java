// Stand-in for Google Analytics' Logger: the log level is only accepted.
package com.google.android.gms.analytics;

public interface Logger {

    void setLogLevel(int level);

    class LogLevel {
        public static final int VERBOSE = 0;
    }
}
