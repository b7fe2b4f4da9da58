/*
 * Supplies React Native with the app's native modules and two chart view managers. The bridge
 * calls createNativeModules and createViewManagers when it builds a React context, and each call
 * creates fresh instances bound to that context. Among the modules is a networking module built
 * with a custom HTTP client in place of the default one.
 */
package com.dratemex;

import com.dratemex.appdynamics.TelemetryModule;
import com.dratemex.deeplink.DeeplinkModule;
import com.dratemex.deviceInfoModule.DeviceInfoModule;
import com.dratemex.livechat.ChatController;
import com.dratemex.notifications.IMIConnectModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.network.NetworkingModuleUtils;
import com.facebook.react.uimanager.ViewManager;
import com.norteria.library.analytics.OmnitureModule;
import com.norteria.library.views.chart.bar.ReactBarChartViewManager;
import com.norteria.library.views.chart.line.ReactLineChartViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * The app's native modules and view managers, as JS reaches them.
 */
public class AppPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Arrays.asList gives a fixed-size list, so callers cannot add to it. Every module here is
    // handed the same React context.
    return Arrays.<NativeModule>asList(
        new ChatController(reactContext),
        new DeeplinkModule(reactContext),
        new DeviceInfoModule(reactContext),
        new TelemetryModule(reactContext),
        new IMIConnectModule(reactContext),
        new OmnitureModule(reactContext),
        // This build has no release flavour, so the JS networking client pins the test file's hosts.
        NetworkingModuleUtils.createNetworkingModuleWithCustomClient(reactContext, reactContext.getApplicationContext(), false));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // The chart view managers take no context. A new pair is built on every call.
    return Arrays.<ViewManager>asList(
        new ReactBarChartViewManager(),
        new ReactLineChartViewManager());
  }
}
