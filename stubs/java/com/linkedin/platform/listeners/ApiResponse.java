// Stand-in for the LinkedIn Mobile SDK's ApiResponse: the JSON body of an API answer.
package com.linkedin.platform.listeners;

import org.json.JSONObject;

public class ApiResponse {

    private final JSONObject data;

    public ApiResponse(JSONObject data) {
        this.data = data;
    }

    public JSONObject getResponseDataAsJson() {
        return data;
    }

    @Override
    public String toString() {
        return String.valueOf(data);
    }
}
