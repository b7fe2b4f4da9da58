package com.galbevel.connect.core.internal.permission;

/**
 * Told the outcome of a {@link PermissionRequest}.
 */
public interface PermissionCallback {
    void onComplete(PermissionResult result);
}
