package com.dratemex.deviceInfoModule;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

/**
 * Name of the class: DeviceInfoModule
 * Purpose: Bridge which implements the common methods for all the devices
 */
@ReactModule(name = DeviceInfoModule.MODULE_NAME)
public class DeviceInfoModule extends ReactContextBaseJavaModule {


    static final String MODULE_NAME = "DeviceInfoModule";

    Context context;

    public DeviceInfoModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // This is the application context, so startActivity here runs without an Activity and the
        // launch intent has to start a new task.
        context = reactContext.getApplicationContext();
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Method:      launchApp
     * Description: Called when is need to launch the another app
     *
     * @param packageName Package Name of the application
     * @param callback invoked with false when the application could not be launched
     * @callback Provide the Universal callback
     */
    @ReactMethod
    public void launchApp(String packageName, Callback callback) {
        // Any failure below, from a package that is not installed to a failed launch, ends in the
        // catch.
        PackageManager packageManager = context.getPackageManager();
        Intent resultIntent;
        try {
            // Throws if the package is not installed
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            // Returns null when the installed package has no launcher activity.
            resultIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(resultIntent);
        } catch (Exception e) {
            callback.invoke(false);
        }
    }
}
