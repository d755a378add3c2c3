// Stand-in for the LinkedIn Mobile SDK's LISession: valid once a stand-in sign-in completed, until cleared.
package com.linkedin.platform;

import org.json.JSONObject;

public class LISession {

    private final AccessToken accessToken;
    final JSONObject profile;

    LISession(AccessToken accessToken, JSONObject profile) {
        this.accessToken = accessToken;
        this.profile = profile;
    }

    public boolean isValid() {
        return accessToken != null;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
