// Stand-in for the Facebook SDK's LoginManager: the stand-in keeps no Facebook session, so logOut only logs.
package com.facebook.login;

import android.util.Log;

public class LoginManager {

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        Log.d("LoginManager", "logged out");
    }
}
