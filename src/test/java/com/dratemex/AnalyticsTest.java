package com.dratemex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.facebook.react.bridge.JavaOnlyMap;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * What JS tracks reaches the Adobe library, which sends it to the analytics server that the app's
 * config asset names (on this machine).
 */
@RunWith(RobolectricTestRunner.class)
// The library keeps its config, hit database and network state in statics, made once in a class
// loader; its own package here gives it a Robolectric sandbox of its own, so they start with this
// app as on a device and not with an earlier test's.
@Config(instrumentedPackages = "com.adobe.mobile")
public class AnalyticsTest {

  @Test
  public void trackedStateAndActionReachTheAnalyticsServer() throws Exception {
    // Android's HttpURLConnection is OkHttp 2's, which sends a POST body without setDoOutput(true),
    // as the library expects; the JDK's refuses it. (Once per JVM.)
    try {
      URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
    } catch (Error alreadySet) {
      // set by an earlier test
    }
    String config = read(RuntimeEnvironment.getApplication().getAssets().open("ADBMobileConfigProd.json"));
    String[] server = new JSONObject(config).getJSONObject("analytics").getString("server").split(":");
    final BlockingQueue<String> hits = new LinkedBlockingQueue<>();
    HttpServer http = HttpServer.create(
        new InetSocketAddress(InetAddress.getByName(server[0]), Integer.parseInt(server[1])), 0);
    http.createContext("/b/ss/", exchange -> {
      hits.add(URLDecoder.decode(read(exchange.getRequestBody()), "UTF-8"));
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    http.start();
    try {
      // Android holds the network state as a sticky broadcast, which the library listens for.
      RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
      AppStartTest.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
      AppStartTest.host().callNativeMethod("OmnitureModule", "trackState", "Bills",
          JavaOnlyMap.of("section", "payments"));
      AppStartTest.host().callNativeMethod("OmnitureModule", "trackAction", "PayBill",
          JavaOnlyMap.of("amount", "12.50"));

      String state = awaitHit(hits, "&pageName=Bills&");
      assertTrue(state, state.contains("&section=payments&"));
      String action = awaitHit(hits, "&action=PayBill&");
      assertTrue(action, action.contains("&amount=12.50&"));
    } finally {
      http.stop(0);
    }
  }

  private static String awaitHit(BlockingQueue<String> hits, String part) throws InterruptedException {
    String hit;
    do {
      hit = hits.poll(20, TimeUnit.SECONDS);
      assertNotNull("no hit with " + part, hit);
    } while (!hit.contains(part));
    return hit;
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    return out.toString("UTF-8");
  }
}
