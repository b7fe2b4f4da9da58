// AppDynamics agent stand-in (the agent is not served here): the callbacks its build plugin puts in
// lifecycle and listener methods; they report nothing.
package com.appdynamics.eumagent.runtime;

public final class InstrumentationCallbacks {

    private InstrumentationCallbacks() {
    }

    public static void onCreateCalled(Object component, Object savedInstanceState) {
    }

    public static void onStartCalled(Object component) {
    }

    public static void onResumeCalled(Object component) {
    }

    public static void onPauseCalled(Object component) {
    }

    public static void onStopCalled(Object component) {
    }

    public static void onRestartCalled(Object component) {
    }

    public static void onDestroyCalled(Object component) {
    }

    public static void onConfigurationChangedCalled(Object component, Object configuration) {
    }

    public static void dispatchTouchEventCalled(Object component, Object event) {
    }

    public static void loadUrlCalled(Object webView) {
    }

    public static void onPageFinishedCalled(Object client, Object webView, String url) {
    }

    public static void setOnClickListenerCalled(Object view, Object listener) {
    }

    public static void setOnItemClickListenerCalled(Object view, Object listener) {
    }
}
