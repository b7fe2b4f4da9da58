// AppDynamics agent stand-in (the agent is not served here): the agent's listener hooks, here
// plain setters that hand the listener to the view.
package com.appdynamics.eumagent.runtime;

import android.view.View;
import android.widget.AdapterView;

public final class InstrumentationCallbacks {
    private InstrumentationCallbacks() {
    }

    public static void setOnClickListenerCalled(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public static void setOnItemClickListenerCalled(AdapterView<?> view, AdapterView.OnItemClickListener listener) {
        view.setOnItemClickListener(listener);
    }
}
