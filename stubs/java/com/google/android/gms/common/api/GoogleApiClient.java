// Stand-in for Google Play services' GoogleApiClient: no Play services to bind to, connect() just marks it connected
// and tells the registered callbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private boolean connected;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

    GoogleApiClient() {
    }

    /**
     * Calls onConnected synchronously inside connect, unlike Play services, which connects
     * asynchronously and reports later.
     */
    public void connect() {
        connected = true;
        for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
            callback.onConnected(null);
        }
    }

    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.add(listener);
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
