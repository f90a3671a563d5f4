// Stand-in for Google Play services' GoogleApiClient: no services to reach; it only
// remembers whether it is connected.
package com.google.android.gms.common.api;

import android.content.Context;

public final class GoogleApiClient {

    private boolean connected;

    private GoogleApiClient() {
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
