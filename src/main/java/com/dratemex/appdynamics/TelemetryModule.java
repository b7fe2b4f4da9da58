package com.dratemex.appdynamics;

import com.appdynamics.eumagent.runtime.Instrumentation;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

/**
 * Name of the Class: TelemetryModule
 * Purpose: To leave App Dynamics breadcrumbs and user data for specific events
 */

@ReactModule(name = TelemetryModule.MODULE_NAME)
public class TelemetryModule extends ReactContextBaseJavaModule {

    /**
     * Name under which JS reaches this module. getName returns it, so JS callers break if it
     * changes.
     */
    static final String MODULE_NAME = "TelemetryModule";

    public TelemetryModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Method:      leaveBreadcrumbForScreen
     * Description: Called for screen for breadcrumb
     *
     * @param message breadcrumb for Screen name
     * @callback Provide the JS event for below going messages
     *          - none
     */
    @ReactMethod
    private void leaveBreadcrumbForScreen(String message) {
        // Screen breadcrumbs get the "Screen " prefix to set them apart from taps. For example,
        // "Home" is recorded as "Screen Home".
        Instrumentation.leaveBreadcrumb("Screen " + message, 1);
    }

    /**
     * Method:      sendUCRN
     * Description: Called for setting the UCRN as App Dynamics user data
     *
     * @param message UCRN : A particular Id for tracking the user activity
     * @callback Provide the JS event for below going messages
     *          - none
     */
    @ReactMethod
    private void sendUCRN(String message) {
        // Always written under the single key "UCRN Info", so every call sets the same user-data
        // entry.
        Instrumentation.setUserData("UCRN Info", message);
    }

    /**
     * Method:      leaveBreadcrumbForAction
     * Description: Called for tapped action for breadcrumb
     *
     * @param message breadcrumb for Tapped action
     * @callback Provide the JS event for below going messages
     *          - none
     */
    @ReactMethod
    private void leaveBreadcrumbForAction(String message) {
        // Tap breadcrumbs get the "Tapped " prefix. For example, "Login" becomes "Tapped Login".
        Instrumentation.leaveBreadcrumb("Tapped " + message, 1);
    }

    /**
     * Method:      sendCrashReport
     * Description: Crash report entry point; currently does nothing
     *
     * @param log errorLogs for crash
     * @callback Provide the JS event for below going messages
     *          - none
     */
    @ReactMethod
    private void sendCrashReport(String log){

    }
}
