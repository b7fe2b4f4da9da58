/*
 * Checks that the OkHttp client of React Native's networking module, taken after the app starts,
 * connects only to a server whose key is pinned. For each key store, get starts a local HTTPS
 * server with its certificate, copies the app's client with a trust manager that accepts that
 * certificate, and GETs localhost. Since ordinary trust always succeeds, only the client's
 * certificate pins decide: the pinned key returns 200, and the other key fails with OkHttp's
 * pinning error.
 */
package com.dratemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.facebook.react.modules.network.NetworkingModule;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The client of the app's JS networking module is pinned to the keys in the test pin file:
 * tls/pinned.p12 holds the key pinned there for localhost, tls/other.p12 another one.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificatePinningTest {

  /**
   * Unlocks both the key store and the private key inside it.
   */
  private static final char[] PASSWORD = "testpass".toCharArray();

  @Test
  public void networkingClientConnectsOnlyToAPinnedServer() throws Exception {
    AppStartTest.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    // The Networking module exists only in the current React context, so the app must have
    // started.
    OkHttpClient client = ((NetworkingModule) AppStartTest.host().getCurrentReactContext()
        .getNativeModule("Networking")).getClient();

    assertEquals(200, get(client, "tls/pinned.p12"));
    try {
      get(client, "tls/other.p12");
      fail("connected to a server whose key is not pinned");
    } catch (SSLPeerUnverifiedException expected) {
      // OkHttp's CertificatePinner error message begins with this text, which separates a pin
      // mismatch from other TLS failures.
      assertTrue(expected.getMessage(), expected.getMessage().startsWith("Certificate pinning failure"));
    }
  }

  /** GETs https://localhost/ from a server on 127.0.0.1 holding the key store's certificate. */
  private static int get(OkHttpClient client, String keyStoreName) throws Exception {
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    keyStore.load(CertificatePinningTest.class.getClassLoader().getResourceAsStream(keyStoreName), PASSWORD);
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(keyStore, PASSWORD);
    SSLContext serverContext = SSLContext.getInstance("TLS");
    // No server trust managers are given, because the server does not ask for client certificates.
    serverContext.init(keys.getKeyManagers(), null, null);
    // Port 0 takes any free port; backlog 0 uses the system default.
    HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
    server.createContext("/", exchange -> {
      // A length of -1 sends no response body.
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    server.start();
    try {
      // The device trusts the server's certificate, as one a CA signed; the pins decide.
      TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      trust.init(keyStore);
      // The default factory's first trust manager is an X509TrustManager that trusts only the
      // certificates in this key store.
      X509TrustManager trustManager = (X509TrustManager) trust.getTrustManagers()[0];
      SSLContext clientContext = SSLContext.getInstance("TLS");
      clientContext.init(null, new TrustManager[]{trustManager}, null);
      // newBuilder keeps the app client's settings, certificate pinner included, and replaces only
      // the socket factory, so the pins are still applied.
      OkHttpClient trusting = client.newBuilder()
          .sslSocketFactory(clientContext.getSocketFactory(), trustManager).build();
      // The host is localhost, the name the pins are given for, while the server listens on
      // 127.0.0.1.
      Request request = new Request.Builder()
          .url("https://localhost:" + server.getAddress().getPort() + "/").build();
      // The response is closed before the server stops.
      try (Response response = trusting.newCall(request).execute()) {
        return response.code();
      }
    } finally {
      // Stops at once, so the next call can start its own server.
      server.stop(0);
    }
  }
}
