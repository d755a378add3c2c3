// Stand-in for the Gson copy that old AWS SDKs shaded under com.amazonaws: delegates to com.google.gson.Gson.
package com.amazonaws.com.google.gson;

public class Gson {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public Gson() {
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
