package com.zenletix.videointerview.model;

import org.json.JSONObject;

/**
 * LinkedIn session data kept between the login and the initial steps: the access token and the
 * profile JSON (id, firstName, lastName, emailAddress, publicProfileUrl).
 */
public class LinkedinData {
    private String token;
    private JSONObject jsonObject;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
