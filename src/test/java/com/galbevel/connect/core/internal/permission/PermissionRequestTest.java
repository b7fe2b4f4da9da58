/*
 * Checks PermissionHelper's test of a permission set against what the application holds, and that
 * a request whose permissions are all held answers its callback with its request code. The shadow
 * application grants permissions, and reflection reads PermissionResult's private grantResults to
 * count the results per permission.
 */
package com.galbevel.connect.core.internal.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    @Test
    public void grantedPermissionsAreReportedAtOnceAndOneDenialFailsTheSet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String[] granted = {Manifest.permission.ACCESS_FINE_LOCATION};
        String[] mixed = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
        assertTrue(PermissionHelper.hasPermissions(app, granted));
        // READ_PHONE_STATE is not granted yet, so one missing permission makes the whole set fail;
        // a null array fails as well.
        assertFalse(PermissionHelper.hasPermissions(app, mixed));
        assertFalse(PermissionHelper.hasPermissions(app, null));

        final List<PermissionResult> results = new ArrayList<>();
        PermissionHelper.createRequest(app, granted, 7).requestPermissions(new PermissionCallback() {
            @Override public void onComplete(PermissionResult result) { results.add(result); }
        });
        // The result is already recorded when requestPermissions returns, so with every permission
        // held the callback runs before the call ends.
        assertEquals(1, results.size());
        assertTrue(results.get(0).isAllGranted());
        assertEquals(7, results.get(0).getRequestCode());

        // several granted permissions: one grant result per permission
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PermissionHelper.createRequest(app, mixed, 8).requestPermissions(results::add);
        Field grants = PermissionResult.class.getDeclaredField("grantResults");
        grants.setAccessible(true);
        assertEquals(2, ((int[]) grants.get(results.get(1))).length);

        // isAllGranted needs every entry granted: one denial fails it, and an empty result array
        // fails it too even though a permission is named.
        assertFalse(new PermissionResult(mixed, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, 1).isAllGranted());
        assertFalse(new PermissionResult(granted, new int[0], 1).isAllGranted());
    }
}
