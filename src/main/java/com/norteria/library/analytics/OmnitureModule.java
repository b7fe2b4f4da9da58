package com.norteria.library.analytics;

import android.app.Activity;
import android.content.Context;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bridges Adobe Mobile Analytics to JS. The static methods are lifecycle hooks for activity code.
 */
@ReactModule(name = OmnitureModule.MODULE_NAME)
public class OmnitureModule extends ReactContextBaseJavaModule {

  final static String MODULE_NAME = "OmnitureModule";

  /**
   * Always loads the production config asset, whatever the build flavor. The context is set before
   * the override is applied.
   */
  public static void onCreate(Context context) {
    try {
      Config.setContext(context);
      InputStream configStream = context.getAssets().open("ADBMobileConfigProd.json");
      Config.overrideConfigStream(configStream);
    } catch (IOException e) {
      // Fail silently if the config asset cannot be opened
    }
  }

  /**
   * Method is used to collect lifecycle data while Activity is Resumed.  Call this method
   * within Activity's onResume().
   */
  public static void onResume(Activity activity) {
    // Must pair with onPause so lifecycle sessions are measured correctly.
    Config.collectLifecycleData(activity);
  }

  /**
   * Method is used to pause lifecycle data collection while Activity is paused.  Call this method
   * in your Activity's onPause().
   */
  public static void onPause() {
    Config.pauseCollectingLifecycleData();
  }

  public OmnitureModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

  /**
   * Native method for trackState functionality, used by JS layer
   */
  @ReactMethod
  public void trackState(String screenName, ReadableMap props) {
    // Null props are sent as null context data. Otherwise the JS map is converted to a plain Java
    // HashMap.
    Analytics.trackState(screenName, (props == null) ? null : props.toHashMap());
  }

  /**
   * Native method for trackAction functionality, used by JS layer
   */
  @ReactMethod
  public void trackAction(String action, ReadableMap props) {
    // Props are handled the same way as in trackState.
    Analytics.trackAction(action, (props == null) ? null : props.toHashMap());
  }

}
