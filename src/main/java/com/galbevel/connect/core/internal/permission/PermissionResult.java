/*
 * Holds the outcome of one permission request: the permissions, their grant codes at matching
 * indexes and the request code; the arrays are stored as passed in.
 */
package com.galbevel.connect.core.internal.permission;

import android.content.pm.PackageManager;

/**
 * Result of permission request
 */
public final class PermissionResult {
    private int requestCode;
    private String[] permissions;
    private int[] grantResults;

    public PermissionResult(String[] permissions, int[] grantResults, int requestCode) {
        this.permissions = permissions;
        this.grantResults = grantResults;
        this.requestCode = requestCode;
    }

    /**
     * Null or empty grant codes give false, as an interrupted request would; otherwise the method
     * returns true only if every code is PERMISSION_GRANTED, so {0, -1} gives false.
     */
    public final boolean isAllGranted() {
        boolean result = false;
        if (grantResults != null && grantResults.length > 0) {
            for (int res : grantResults) {
                if (res != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            result = true;
        }
        return result;
    }

    public final int getRequestCode() {
        return requestCode;
    }
}
