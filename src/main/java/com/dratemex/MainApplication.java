package com.dratemex;

import android.app.Application;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.galbevel.connect.core.IMIconnect;
import com.galbevel.connect.core.exception.ICException;
import com.norteria.library.analytics.OmnitureModule;

import java.util.Collections;
import java.util.List;

/**
 * The app's start: holds the React Native host with the app's package and sets up the SDKs.
 */
public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      return Collections.<ReactPackage>singletonList(new AppPackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    OmnitureModule.onCreate(this);
    // The push/messaging SDK reads its config from the manifest. A failure there (such as its
    // class set-up, whose strings this build lacks: ExceptionInInitializerError, then
    // NoClassDefFoundError on later starts in the same process) leaves the app running without it.
    try {
      IMIconnect.startup(this);
    } catch (ICException | LinkageError e) {
      Log.e("MainApplication", "push/messaging SDK not started", e);
    }
  }
}
