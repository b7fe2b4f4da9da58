package com.galbevel.connect.core.internal;

// The guard that NotificationActionProxyActivity opens its launch step through. What it compares
// can't be told from the code, so no key is made for it: check never returns the expected token
// (AppConstants.EXPECTED_TOKEN), and the guarded step stays off.
public final class ConfigGuard {
    public static final Object KEY = null;

    private ConfigGuard() {
    }

    public static Object check(Object key) {
        return null;
    }
}
