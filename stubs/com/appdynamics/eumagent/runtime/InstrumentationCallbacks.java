// AppDynamics agent stand-in (the agent is not served here): the agent's hooks. The listener hooks
// stand in place of the calls they replace, so here they hand the listener to the view; the
// lifecycle, page and network hooks report nothing; getInputStream makes the call it replaces.
package com.appdynamics.eumagent.runtime;

import android.view.View;
import android.widget.AdapterView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public final class InstrumentationCallbacks {
    private InstrumentationCallbacks() {
    }

    public static void setOnClickListenerCalled(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public static void setOnItemClickListenerCalled(AdapterView<?> view, AdapterView.OnItemClickListener listener) {
        view.setOnItemClickListener(listener);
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

    public static InputStream getInputStream(URLConnection connection) throws IOException {
        return connection.getInputStream();
    }

    public static void requestAboutToBeSent(Object connection) {
    }

    public static void requestSent(Object connection) {
    }

    public static void networkError(Object connection, Object error) {
    }
}
