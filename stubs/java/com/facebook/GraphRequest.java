// Stand-in for the Facebook SDK's GraphRequest: a "me" request answers, on the main looper, with the requested
// fields (id, name, email) the token's account has; fields the stand-in has no value for (e.g. link) are left
// out. No Graph API call is made.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me(), new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        if (accessToken == null) {
            return null;
        }
        JSONObject me = new JSONObject();
        String fields = parameters.getString("fields", "id,name");
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                if ("id".equals(field)) {
                    me.put("id", accessToken.userId);
                } else if ("name".equals(field)) {
                    me.put("name", accessToken.name);
                } else if ("email".equals(field)) {
                    me.put("email", accessToken.email);
                }
            }
        } catch (JSONException e) {
            Log.e("GraphRequest", "me", e);
        }
        return me;
    }

    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }
}
