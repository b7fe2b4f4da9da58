// React Native stand-in (not served here): makes the default OkHttp client.
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public class OkHttpClientProvider {
    public static OkHttpClient createClient() {
        return new OkHttpClient();
    }
}
