// AppDynamics agent stand-in (the agent is not served here): it records the calls it gets, in
// place of sending them to the agent's collector.
package com.appdynamics.eumagent.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Instrumentation {
    private static final List<String> breadcrumbs = new ArrayList<>();
    private static final Map<String, String> userData = new HashMap<>();

    private Instrumentation() {
    }

    public static synchronized void leaveBreadcrumb(String breadcrumb, int mode) {
        breadcrumbs.add(breadcrumb);
    }

    public static synchronized void setUserData(String key, String value) {
        userData.put(key, value);
    }

    /** The breadcrumbs left so far, in order. */
    public static synchronized List<String> getBreadcrumbs() {
        return new ArrayList<>(breadcrumbs);
    }

    /** The user data set so far. */
    public static synchronized Map<String, String> getUserData() {
        return new HashMap<>(userData);
    }
}
