/*
 * Coordinates runtime permission requests through one lazily created singleton whose maps and
 * flags are shared with the result receiver and the two runnables. A request first checks grants
 * with checkSelfPermission. It answers the callback directly when nothing is missing or the SDK is
 * below 23; otherwise it stores the callback per request code and launches PermissionActivity with
 * a PermissionResultReceiver. Only one permission UI runs at a time. Requests that cannot be shown
 * are deferred, and each time the foreground listener fires, one of them is retried.
 */
package com.galbevel.connect.core.internal.permission;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.core.content.ContextCompat;

import com.galbevel.connect.core.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ICConfig {
    /**
     * Selects the background-location title and message with the rationale flag set; the
     * notification code below selects the notification texts without rationale and is the code
     * used by the notification overload.
     */
    private static final int BACKGROUND_LOCATION_REQUEST_CODE = 9992;
    private static final int NOTIFICATION_REQUEST_CODE = 9993;

    private static ICConfig instance;
    private static int[] stringKey = {};

    /**
     * Set when a permission UI is launched and cleared by PermissionResultReceiver; while true,
     * further requests are deferred instead of shown.
     */
    boolean requestInProgress;
    private final com.galbevel.connect.core.internal.m.setServerDomain.values foregroundListener;
    final Handler handler;
    /**
     * Codes whose UI is currently showing; the receiver removes the code through removeRequest in
     * its finally block.
     */
    private final List<Integer> pendingRequests;
    /**
     * Permissions waiting for a retry, keyed by request code in insertion order; the entry stays
     * until a result arrives for that code.
     */
    final Map<Integer, String[]> deferredPermissions;
    /**
     * Callback holders per request code; the receiver removes an entry on the main handler after
     * delivering to it.
     */
    final Map<Integer, values> callbacks;
    /**
     * Time each code last got a result, which isPending uses for a 30-second quiet period.
     */
    final Map<Integer, Date> requestTimes;

    private ICConfig() {
        foregroundListener = new com.galbevel.connect.core.internal.m.setServerDomain.values() {
            @Override
            public final void onEnterForeground() {
                retryDeferredRequests();
            }

            @Override
            public final void onEnterBackground() {}
        };
        // Main-looper handler, so deferred retries and callback removal run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        pendingRequests = new ArrayList<>();
        deferredPermissions = new LinkedHashMap<>();
        callbacks = new LinkedHashMap<>();
        requestTimes = new LinkedHashMap<>();
        // Registering here means each new instance adds its own listener.
        com.galbevel.connect.core.internal.m.setServerDomain.setServerDomain(foregroundListener);
    }

    private static synchronized ICConfig getInstance() {
        if (instance == null) {
            instance = new ICConfig();
        }
        return instance;
    }

    public static synchronized void setServerDomain() {
        // The next call builds a fresh instance with empty maps and registers another listener.
        instance = null;
    }

    public static synchronized boolean valueOf(Context context, String[] permissions) {
        // Creates the singleton as a side effect, although the check itself uses only static
        // state.
        getInstance();
        return hasPermissions(context, permissions, null);
    }

    private static synchronized boolean isRequestPending(Integer code) {
        return getInstance().isPending(code);
    }

    /**
     * Uses a caller-chosen code and always passes false for the request UI flag.
     */
    public static synchronized void valueOf(Context context, int requestCode, String[] permissions, setServerDomain callback) {
        getInstance().request(context, requestCode, permissions, false, callback);
    }

    public static synchronized void setServerDomain(Context context, String[] permissions, boolean usePermissionRequestUI, setServerDomain callback) {
        getInstance().request(context, NOTIFICATION_REQUEST_CODE, permissions, usePermissionRequestUI, callback);
    }

    private boolean isPending(Integer code) {
        if (pendingRequests.contains(code)) {
            return true;
        }
        // A request answered within the last 30 seconds still counts as pending
        Date date = requestTimes.get(code);
        if (date != null) {
            // Example: a result at time t keeps the code pending through t+29,999 ms; at t+30,000
            // ms the entry is removed and the code is free again.
            if (new Date().getTime() - date.getTime() >= 30000L) {
                requestTimes.remove(code);
                return false;
            }
            return true;
        }
        return false;
    }

    private void request(Context context, int requestCode, String[] permissions, boolean usePermissionRequestUI, setServerDomain callback) {
        if (context != null && permissions != null && permissions.length != 0) {
            // Filled by hasPermissions, so the callback gets each permission's check result when
            // no dialog is shown.
            int[] results = new int[permissions.length];
            if (!hasPermissions(context, permissions, results)) {
                // Runtime permission dialogs exist only from API 23; below that, the current check
                // results are returned at once.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (callback != null) {
                        values holder = null;
                        // An existing holder for this code is reused, so the new callback goes to
                        // the same holder as earlier ones for that code.
                        if (hasCallback(requestCode)) {
                            holder = callbacks.get(requestCode);
                        }
                        if (holder == null) {
                            holder = new values();
                        }
                        holder.ICConfig(callback);
                        callbacks.put(requestCode, holder);
                    }
                    // Called even without a callback; whether the UI is shown or deferred is
                    // decided there.
                    requestPermission(context, requestCode, permissions, usePermissionRequestUI);
                    return;
                }
                if (callback != null) {
                    callback.onComplete(new getServerDomain(results));
                }
            } else if (callback != null) {
                callback.onComplete(new getServerDomain(results));
            }
            return;
        }
        // A null context, or null or empty permissions, answers with a result built from null.
        if (callback != null) {
            callback.onComplete(new getServerDomain(null));
        }
    }

    void requestPermission(Context context, int requestCode, String[] permissions, boolean usePermissionRequestUI) {
        if (context == null) {
            return;
        }
        // A code that is showing, or was answered within 30 seconds, is dropped without being
        // deferred.
        if (!isRequestPending(requestCode)) {
            // The UI is shown only when the first external check is true, the second is false and
            // no other request is showing; marking the code pending first makes repeats for it be
            // ignored.
            if (com.galbevel.connect.core.internal.m.setServerDomain.valueOf()) {
                if (!com.galbevel.connect.core.internal.m.setServerDomain.ICConfig()
                        && !requestInProgress) {
                    pendingRequests.add(requestCode);
                    requestInProgress = true;
                    showPermissionRequest(context, requestCode, permissions, usePermissionRequestUI,
                            new PermissionResultReceiver(this, new Handler(Looper.getMainLooper()), requestCode));
                    return;
                }
            }
            // Keep the request to retry it once the app comes to the foreground
            if (!deferredPermissions.containsKey(requestCode)) {
                // A later call for the same code with other permissions keeps the first array.
                deferredPermissions.put(requestCode, permissions);
            }
        }
    }

    private static boolean hasPermissions(Context context, String[] permissions, int[] results) {
        if (permissions == null) {
            return false;
        }
        if (results == null) {
            // A throwaway array lets callers pass null when they need only the overall answer.
            results = new int[permissions.length];
        }
        boolean allGranted = true;
        for (int index = 0; index < permissions.length; index++) {
            // A result of 0 is PERMISSION_GRANTED; e.g. results {0, -1} for two permissions means
            // the second is denied and false is returned, and every result is still recorded.
            if ((results[index] = ContextCompat.checkSelfPermission(context, permissions[index])) != 0) {
                allGranted = false;
            }
        }
        return allGranted;
    }

    private static void showPermissionRequest(Context context, int requestCode, String[] permissions, boolean usePermissionRequestUI, ResultReceiver receiver) {
        String title;
        String message;
        boolean showRationale;
        if (requestCode == BACKGROUND_LOCATION_REQUEST_CODE) {
            title = context.getResources().getString(R.string.background_location_permission_title);
            message = context.getResources().getString(R.string.background_location_permission_message);
            showRationale = true;
        } else if (requestCode == NOTIFICATION_REQUEST_CODE) {
            title = context.getResources().getString(R.string.notification_permission_title);
            message = context.getResources().getString(R.string.notification_permission_rationale);
            showRationale = false;
        } else {
            // Other codes launch the activity with empty texts and no rationale.
            title = "";
            message = "";
            showRationale = false;
        }
        PermissionActivity.setServerDomain(context, receiver, requestCode, permissions, showRationale, title, message, usePermissionRequestUI);
    }

    final boolean removeRequest(Integer code) {
        // Passing an Integer selects List.remove(Object), removing the value rather than the
        // element at that index.
        return pendingRequests.remove(code);
    }

    final boolean hasCallback(Integer code) {
        return callbacks.containsKey(code);
    }

    private void retryDeferredRequests() {
        // Posting to the main handler runs the retry after the foreground callback returns.
        if (deferredPermissions.size() > 0) {
            handler.post(new PendingRequestsRunnable(this));
        }
    }

    /**
     * Unpacks each int into two chars, high 16 bits first, so n ints yield 2n chars; each
     * four-char block from a pair of ints is handed in place, with a clone of stringKey, to
     * com.b.e.values.values, then copied out, and the result is cut to length. The data array
     * needs an even length, and length may not exceed twice data.length.
     */
    static String decode(int[] data, int length) {
        char[] block = new char[4];
        char[] chars = new char[data.length << 1];
        int[] key = stringKey.clone();
        for (int index = 0; index < data.length; index += 2) {
            int first = data[index];
            block[0] = (char) (first >> 16);
            block[1] = (char) first;
            int second = data[index + 1];
            block[2] = (char) (second >> 16);
            block[3] = (char) second;
            com.b.e.values.values(block, key, false);
            // A pair starting at data index i fills chars from 2i; e.g. ints 2 and 3 fill chars 4
            // through 7.
            int offset = index << 1;
            chars[offset] = block[0];
            chars[offset + 1] = block[1];
            chars[offset + 2] = block[2];
            chars[offset + 3] = block[3];
        }
        return new String(chars, 0, length);
    }
}
