package com.galbevel.connect.core.internal.m;

import android.app.Activity;
import android.content.Intent;

// Opens the app behind a notification action when the action's screen is the only one in its task.
public final class ProxyHelper {
    private ProxyHelper() {
    }

    public static boolean isLaunchRequired(Activity activity) {
        return activity.isTaskRoot();
    }

    public static void launch(Activity activity) {
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launchIntent != null) {
            activity.startActivity(launchIntent);
        }
    }
}
