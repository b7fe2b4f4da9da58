package com.galbevel.connect.core.internal;

// The token ConfigGuard.check is compared with; no value is made for it (see ConfigGuard).
public final class AppConstants {
    public static final Object EXPECTED_TOKEN = new Object();

    private AppConstants() {
    }
}
