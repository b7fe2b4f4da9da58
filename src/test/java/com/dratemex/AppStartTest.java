/*
 * Starts MainActivity under Robolectric and drives the app's React Native bridge the way JS does.
 * start builds and resumes the activity and then drains the main looper; host returns the
 * application's ReactInstanceManager; events filters what the current React context recorded as
 * emitted by event name. host and events only work after start, because the current React context
 * exists only once the app has started. The tests cover a notification payload turned into a deep
 * link event, launchApp for installed and unknown packages, and telemetry calls reaching the
 * Instrumentation agent.
 */
package com.dratemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Pair;

import com.appdynamics.eumagent.runtime.Instrumentation;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app started as Android starts it, and the modules that JS reaches through it. Other tests
 * start the app and reach its modules through start, host and events.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  public static MainActivity start(Intent intent) {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    // Runs the work the activity posted during setup, so events emitted at startup are recorded
    // before the caller inspects them.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  public static ReactInstanceManager host() {
    // The cast holds only because the test application is the app's own MainApplication.
    return ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
  }

  public static List<Pair<String, Object>> events(String name) {
    List<Pair<String, Object>> found = new ArrayList<>();
    // Keeps the recorded order, so index 0 is the earliest matching event.
    for (Pair<String, Object> event : host().getCurrentReactContext().getEmittedEvents()) {
      if (event.first.equals(name)) {
        found.add(event);
      }
    }
    return found;
  }

  @Test
  public void notificationPayloadReachesJsAsDeeplinkEvent() {
    // The payload carries a prefix before the JSON; only the notificationaction object is expected
    // to reach JS.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
        .putExtra(MainActivity.PAYLOAD_PARAM,
            "ICMessage{\"extras\":{\"notificationaction\":{\"screen\":\"bills\"}}}");
    start(intent);

    List<Pair<String, Object>> deeplinks = events("deeplinkEvent");
    assertEquals(1, deeplinks.size());
    // The object {"screen":"bills"} arrives as a JSON string under "payload", not as a map.
    assertEquals("{\"screen\":\"bills\"}", ((JavaOnlyMap) deeplinks.get(0).second).getString("payload"));
  }

  @Test
  public void payloadWithoutNotificationActionEmitsNothing() {
    // A payload without notificationaction must emit no deeplinkEvent at all.
    start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
        .putExtra(MainActivity.PAYLOAD_PARAM, "{\"extras\":{\"title\":\"hi\"}}"));

    assertTrue(events("deeplinkEvent").isEmpty());
  }

  @Test
  public void launchAppStartsAnInstalledAppAndReportsAnUnknownOne() {
    start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    // Installs another package with a MAIN/LAUNCHER activity in the shadow package manager, so a
    // launch intent for it can be resolved.
    PackageInfo other = new PackageInfo();
    other.packageName = "com.example.other";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
    ComponentName launcher = new ComponentName("com.example.other", "com.example.other.Start");
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
    final List<Object> results = new ArrayList<>();
    Callback callback = new Callback() {
      @Override
      public void invoke(Object... args) {
        results.add(args[0]);
      }
    };

    host().callNativeMethod("DeviceInfoModule", "launchApp", "com.example.other", callback);
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertNotNull(started);
    assertEquals("com.example.other", started.getComponent().getPackageName());
    // On success the callback is never invoked.
    assertTrue(results.isEmpty());

    // For a package that is not installed, the callback is invoked once with false.
    host().callNativeMethod("DeviceInfoModule", "launchApp", "com.example.missing", callback);
    assertEquals(1, results.size());
    assertFalse((Boolean) results.get(0));
  }

  @Test
  public void telemetryReachesTheAgent() {
    start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

    host().callNativeMethod("TelemetryModule", "leaveBreadcrumbForScreen", "Home");
    host().callNativeMethod("TelemetryModule", "leaveBreadcrumbForAction", "Login");
    host().callNativeMethod("TelemetryModule", "sendUCRN", "U-42");

    List<String> breadcrumbs = Instrumentation.getBreadcrumbs();
    // The last two breadcrumbs are the screen and the action, prefixed "Screen " and "Tapped ".
    assertEquals("Screen Home", breadcrumbs.get(breadcrumbs.size() - 2));
    assertEquals("Tapped Login", breadcrumbs.get(breadcrumbs.size() - 1));
    // The UCRN is stored as agent user data under the key "UCRN Info".
    assertEquals("U-42", Instrumentation.getUserData().get("UCRN Info"));
  }
}
