/*
 * Builds a React Native networking module whose HTTP client is the default client from
 * OkHttpClientProvider after OkHttpCertPin has extended it, with the application context and the
 * forProd flag passed through to that extension.
 */
package com.facebook.react.modules.network;

import android.content.Context;

import com.dratemex.networkSecurityConfig.OkHttpCertPin;
import com.facebook.react.bridge.ReactApplicationContext;

import okhttp3.OkHttpClient;

public class NetworkingModuleUtils {
    public static NetworkingModule createNetworkingModuleWithCustomClient(ReactApplicationContext reactContext,
                                                                          Context application, boolean forProd) {
        OkHttpClient originalClient = OkHttpClientProvider.createClient();
        // Extend the default client with certificate pinning
        OkHttpClient newClient = OkHttpCertPin.extend(application, originalClient, forProd);

        // Only the extended client is handed to the module; the second constructor argument is
        // left null.
        return new NetworkingModule(
                reactContext,
                null,
                newClient);
    }
}
