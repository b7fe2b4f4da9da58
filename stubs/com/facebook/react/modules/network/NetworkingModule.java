// React Native stand-in (not served here): the JS fetch module; it keeps the client it is given.
package com.facebook.react.modules.network;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import okhttp3.OkHttpClient;

public class NetworkingModule extends ReactContextBaseJavaModule {
    private final OkHttpClient client;

    public NetworkingModule(ReactApplicationContext reactContext, String defaultUserAgent, OkHttpClient client) {
        super(reactContext);
        this.client = client;
    }

    @Override
    public String getName() {
        return "Networking";
    }

    public OkHttpClient getClient() {
        return client;
    }
}
