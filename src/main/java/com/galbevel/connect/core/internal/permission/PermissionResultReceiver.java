package com.galbevel.connect.core.internal.permission;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.ViewConfiguration;

import java.util.Date;

/**
 * ResultReceiver that receives the result of a permission request.
 */
class PermissionResultReceiver extends ResultReceiver {
    private ICConfig config;
    private int requestCode;

    PermissionResultReceiver(ICConfig config, Handler handler, final int requestCode) {
        super(handler);
        this.config = config;
        this.requestCode = requestCode;
    }

    @Override
    protected void onReceiveResult(final int requestCode, Bundle resultData) {
        super.onReceiveResult(requestCode, resultData);
        config.requestInProgress = false;
        config.requestTimes.put(this.requestCode, new Date());
        // Retrieve the callback that was registered
        try {

            values val = null;
            if (config.hasCallback(requestCode)) val = config.callbacks.get(requestCode);

            // If there is a callback associated, then pass the result appropriately
            if (val != null) {
                int[] grantResults = resultData.getIntArray(ICConfig.decode(new int[]{},
                        (android.os.Process.myTid() >> 22) + 14).intern());
                resultData.getStringArray(ICConfig.decode(new int[]{},
                        (ViewConfiguration.getLongPressTimeout() >> 16) + 17).intern());

                val.valueOf(new getServerDomain(grantResults));
            }
            // Drop the callback once the result has been delivered
            config.handler.post(new RemoveRequestRunnable(config, requestCode));
        } catch (Exception e) {
            // Failures while delivering the result are ignored
        } finally {
            config.removeRequest(requestCode);
        }
        // Clear out the key from deferredPermissions
        if (config.deferredPermissions.containsKey(requestCode)) config.deferredPermissions.remove(requestCode);
    }
}
