// Stand-in for MoEngage's PayloadBuilder: collects event attributes into a JSONObject.
package com.moe.pushlibrary;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadBuilder {

    private final JSONObject attributes = new JSONObject();

    public PayloadBuilder() {
    }

    public PayloadBuilder putAttrString(String name, String value) {
        put(name, value);
        return this;
    }

    public PayloadBuilder putAttrLong(String name, long value) {
        put(name, value);
        return this;
    }

    public JSONObject build() {
        return attributes;
    }

    private void put(String name, Object value) {
        try {
            attributes.put(name, value);
        } catch (JSONException e) {
            Log.e("PayloadBuilder", "attribute not added: " + name, e);
        }
    }
}
