/*
 * Hosts the React Native component "dratemex" and routes a notification payload to the deeplink
 * module, both when the activity first starts and when an intent is delivered again. It also
 * forwards resume and pause to the analytics module. The payload handoff needs a React context: it
 * calls the module directly when one exists, otherwise it registers a one-shot listener.
 */
package com.dratemex;

import android.content.Intent;
import android.os.Bundle;

import com.dratemex.deeplink.DeeplinkModule;
import com.dratemex.notifications.IMINotificationFactory;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.norteria.library.analytics.OmnitureModule;

/**
 * The launcher screen. A tapped notification opens it with the message under
 * IMINotificationFactory.PAYLOAD_PARAM, which goes on to DeeplinkModule.
 */
public class MainActivity extends ReactActivity {

  /**
   * Reusing the notification factory's constant keeps the extra key written by the notification
   * and the key read here the same.
   */
  static final String PAYLOAD_PARAM = IMINotificationFactory.PAYLOAD_PARAM;

  @Override
  protected String getMainComponentName() {
    return "dratemex";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handleNotification(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replacing the stored intent makes later getIntent calls see this notification rather than
    // the one that first launched the activity.
    setIntent(intent);
    handleNotification(intent);
  }

  @Override
  protected void onResume() {
    super.onResume();
    OmnitureModule.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    OmnitureModule.onPause();
  }

  private void handleNotification(Intent intent) {
    final String payload = intent.getStringExtra(PAYLOAD_PARAM);
    if (payload != null) {
      final ReactInstanceManager manager = getReactInstanceManager();
      // This is null while the JS runtime is still starting, for instance on a cold start from a
      // notification tap.
      ReactContext current = manager.getCurrentReactContext();
      if (current != null) {
        current.getNativeModule(DeeplinkModule.class).handleDeeplink(payload);
      } else {
        manager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
          @Override
          public void onReactContextInitialized(ReactContext reactContext) {
            // The listener removes itself first, so the payload is handed over once and not again
            // on a later context initialisation.
            manager.removeReactInstanceEventListener(this);
            reactContext.getNativeModule(DeeplinkModule.class).handleDeeplink(payload);
          }
        });
      }
    }
  }
}
