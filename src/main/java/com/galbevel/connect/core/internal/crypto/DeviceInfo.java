/*
 * Gathers device and account details into nested org.json objects for the SDK. buildPayload and
 * buildBasicInfo build fixed-shape payloads at once from Build values, stored preferences and
 * storage size. collectDeviceInfo runs an asynchronous chain: an optional accounts permission
 * request through AccountsGrantListener, then an optional device-id request through
 * DeviceIdGrantListener, then a final callback. That callback adds each detail only when its
 * PolicyStore flag allows it. Account strings live on the instance while deviceId is static, and
 * every key and constant string is produced by decode from stringTable when it is used.
 */
package com.galbevel.connect.core.internal.crypto;

import android.app.ActivityManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.Point;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.galbevel.connect.core.IMIconnect;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.policy.PolicyManager;
import com.galbevel.connect.core.internal.policy.PolicyState;
import com.galbevel.connect.core.internal.policy.storage.PolicyStore;
import com.galbevel.connect.core.internal.permission.PermissionHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {
    /**
     * decode reads the slice from offset to offset+length-1 of this table.
     */
    private static char[] stringTable = new char[]{};
    /**
     * Multiplied by the char index inside decode, so each position gets a different mask.
     */
    private static long stringKey = 3772032865838943324L;
    /**
     * Static, so shared by all instances; stays null until a grant listener or the tracking-off
     * path in collectDeviceInfo assigns it.
     */
    static String deviceId = null;
    /**
     * Written by AccountsGrantListener; added to the output only when isSandbox is set.
     */
    String accountNames = null;
    /**
     * Written by AccountsGrantListener; added to the output only when getThirdPartyAllowed is set.
     */
    String accountEmails = null;
    Context context;
    private TelephonyManager telephonyManager = null;

    public DeviceInfo(Context context) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService(decode(0, '\0', 5).intern());
    }

    /**
     * Builds the payload with the basic device details, the given ids and, when allowed, the user id.
     *
     * @param resourceId The resource id.
     * @param sessionId  The session ID.
     * @return the payload.
     */
    public static JSONObject buildPayload(String resourceId, String sessionId) {

        JSONObject payload = new JSONObject();
        JSONObject phoneInfo = new JSONObject();
        JSONObject deviceInfo = new JSONObject();

        String userId = ConnectPreferenceKeys.getUserId();

        int assetCount = ConnectPreferenceKeys.getSchemaVersion();

        // The user id is added only when it is non-empty and the schema version is below 2; for
        // example, version 1 with "u1" adds it, while version 2 leaves it out.
        boolean includeUserId = (!TextUtils.isEmpty(userId)) && assetCount < 2;
        {
            try {
                // The device details go into deviceInfo, which is nested in phoneInfo, which is
                // nested in the returned payload.
                deviceInfo.put(decode(5, '\0', 2).intern(), decode(7, '\0', 7).intern());
                deviceInfo.put(decode(14, '\0', 5).intern(), Build.MODEL);
                deviceInfo.put(decode(19, '\udf89', 9).intern(), Build.VERSION.RELEASE);
                deviceInfo.put(decode(28, '\ucd8a', 4).intern(), Build.MANUFACTURER);
                deviceInfo.put(decode(32, '\0', 10).intern(), (IMIconnect.getSDKVersion()));

                phoneInfo.put(decode(42, '\u93af', 6).intern(), deviceInfo);
                payload.put(decode(48, '\u6ec1', 4).intern(), phoneInfo);
                ConnectPreferenceKeys.getSessionId();
                payload.put(decode(52, '\0', 6).intern(), sessionId);

                payload.put(decode(58, '\u8a55', 8).intern(), resourceId);
                if (includeUserId) {
                    payload.put(decode(66, '\0', 11).intern(), userId);
                }
                // The OS release is also saved in KeyValueStore under the same decoded key used in
                // the JSON.
                KeyValueStore.putString(decode(19, '\udf89', 9).intern(), Build.VERSION.RELEASE);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return payload;
    }

    public static JSONObject buildBasicInfo() {
        JSONObject payload = new JSONObject();
        JSONObject phoneInfo = new JSONObject();
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put(decode(19, '\udf89', 9).intern(), Build.VERSION.RELEASE);
            KeyValueStore.putString(decode(19, '\udf89', 9).intern(), Build.VERSION.RELEASE);
            // SD card size is added only when the verbose flag is set and external storage reports
            // the mounted state.
            if (PolicyManager.getInstance().getState().getNotificationPolicy().isVerbose() && isExternalStorageMounted()) {
                String sdCardSize = getSdCardSize();
                deviceInfo.put(decode(77, '\u3dd2', 14).intern(), sdCardSize);
                KeyValueStore.putString(decode(77, '\u3dd2', 14).intern(), sdCardSize);
            }

            // Same decoded keys as buildPayload, but the variables swap roles here: payload holds
            // deviceInfo, and phoneInfo holds payload and is the object returned.
            payload.put(decode(42, '\u93af', 6).intern(), deviceInfo);
            phoneInfo.put(decode(48, '\u6ec1', 4).intern(), payload);
            String id = ConnectPreferenceKeys.getDeviceId();
            // The stored device id and two constant pairs sit at the top level of the returned
            // object.
            phoneInfo.put(decode(91, '\uc87f', 8).intern(), id);
            phoneInfo.put(decode(99, '\u5e91', 5).intern(), decode(104, '\0', 13).intern());
            phoneInfo.put(decode(117, '\0', 5).intern(), decode(122, '\uc7e9', 13).intern());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return phoneInfo;
    }

    /**
     * Collects the device details that the policy allows and passes them to the callback,
     * or null when none are allowed.
     */
    public final void collectDeviceInfo(final Callback2<JSONObject> callback) {
        // Last link of the chain. It ignores its argument and reads accountEmails, accountNames
        // and the static deviceId as they stand when it runs.
        final Callback2<String> jsonCallback = new Callback2<String>() {
            private final char[] callbackTable = {};
            private final long callbackKey = 4975762733452673929L;

            @Override
            public final void onResult(String value) {
                JSONObject phoneInfo = new JSONObject();
                JSONObject deviceInfo = new JSONObject();
                JSONObject info = new JSONObject();
                // The policy is read when this callback runs, not when collection started, so a
                // policy change in between takes effect.
                PolicyStore policyStore = PolicyManager.getInstance().getState().getNotificationPolicy();
                try {
                    // Each flag gates one entry, as written: isLogging gates display size,
                    // getTracking gates the device id, isTelemetry gates a system property, and so
                    // on.
                    if (policyStore.isLogging())
                        info.put(decodeCallback(0, '\u6766', 10).intern(), getDisplaySize(DeviceInfo.this));
                    if (policyStore.getThirdPartyAllowed())
                        info.put(decodeCallback(10, '\0', 5).intern(), accountEmails);
                    if (policyStore.getTracking()) {
                        info.put(decodeCallback(15, '\0', 4).intern(), deviceId);
                    }
                    if (policyStore.isSandbox())
                        info.put(decodeCallback(19, '\u7556', 8).intern(), accountNames);
                    if (policyStore.isOffline())
                        info.put(decodeCallback(27, '\0', 14).intern(), getExternalStorageTotal());
                    if (policyStore.isTelemetry())
                        info.put(decodeCallback(41, '\0', 9).intern(), System.getProperty(decodeCallback(50, '\0', 10).intern()));
                    if (policyStore.isEncrypted())
                        info.put(decodeCallback(60, '\u0a83', 8).intern(), getDisplayLanguage(DeviceInfo.this));
                    if (policyStore.getSerialAllowed())
                        info.put(decodeCallback(68, '\u2983', 12).intern(), Build.SERIAL);
                    // Besides adding the SD card size, this also stores it in KeyValueStore, as
                    // buildBasicInfo does.
                    if (policyStore.isVerbose() && isExternalStorageMounted()) {
                        String sdCardSize = getSdCardSize();
                        info.put(decodeCallback(80, '\0', 14).intern(), sdCardSize);
                        KeyValueStore.putString(decodeCallback(80, '\0', 14).intern(), sdCardSize);
                    }

                    if (policyStore.isProfiling()) {
                        info.put(decodeCallback(94, '\0', 3).intern(), getTotalMemory());
                    }
                    if (policyStore.getNfcAllowed())
                        info.put(decodeCallback(97, '\u86b1', 3).intern(), getNfcState(DeviceInfo.this));
                    if (policyStore.isNonEssential()) {
                        info.put(decodeCallback(100, '\ud2f2', 9).intern(), getBluetoothState(DeviceInfo.this));
                    }
                    if (policyStore.isAutoSync())
                        info.put(decodeCallback(109, '\u0196', 8).intern(), TimeZone.getDefault().getDisplayName());

                    // When no flag allowed anything, the caller gets null instead of an empty
                    // wrapper.
                    if (info.length() != 0) {
                        deviceInfo.put(decodeCallback(117, '\0', 6).intern(), info);
                        phoneInfo.put(decodeCallback(123, '\0', 4).intern(), deviceInfo);
                        String id = ConnectPreferenceKeys.getDeviceId();
                        phoneInfo.put(decodeCallback(127, '\u7ad0', 8).intern(), id);
                        phoneInfo.put(decodeCallback(135, '\0', 5).intern(), decodeCallback(140, '\u0ee7', 13).intern());
                        phoneInfo.put(decodeCallback(153, '\u7d30', 5).intern(), decodeCallback(158, '\udb4c', 13).intern());

                        callback.onResult(phoneInfo);
                    } else {
                        callback.onResult(null);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Decodes an entry of this callback's string table.
            private String decodeCallback(int offset, char key, int length) {
                char[] chars = new char[length];
                for (int i = 0; i < length; i++) {
                    // Same scheme as DeviceInfo.decode: at i=0 the index product is 0, so only the
                    // key is XORed in; at i=1 callbackKey is XORed in as well, and the result is
                    // truncated to char.
                    chars[i] = (char) (int) (callbackTable[offset + i] ^ i * callbackKey ^ key);
                }
                return new String(chars);
            }
        };
        // Middle link; it ignores its argument. With tracking allowed it asks for the device-id
        // permission and continues through DeviceIdGrantListener; otherwise it sets deviceId to ""
        // and calls the last link directly.
        Callback2<String> deviceIdCallback = new Callback2<String>() {
            @Override
            public final void onResult(String s) {
                if (PolicyManager.getInstance().getState().getNotificationPolicy().getTracking()) {
                    requestDeviceId(context, jsonCallback);
                } else {
                    deviceId = "";
                    jsonCallback.onResult(deviceId);
                }
            }
        };
        PolicyState policyState = PolicyManager.getInstance().getState();
        // With no policy state or no notification policy, nothing runs and the callback is never
        // invoked.
        if (policyState != null) {
            PolicyStore policyStore = policyState.getNotificationPolicy();
            if (policyStore != null) {
                // The accounts permission is requested only when account names or emails could be
                // reported; request code 102 is used here, and 101 for the device id.
                if (policyStore.isSandbox() || policyStore.getThirdPartyAllowed()) {
                    // Reset to "" first so a refused permission reports empty strings instead of
                    // values from an earlier run.
                    accountNames = accountEmails = "";
                    PermissionHelper.createRequest(context, new String[]{decode(296, '\u5aa5', 31).intern()}, 102)
                            .requestPermissions(new AccountsGrantListener(DeviceInfo.this, deviceIdCallback));

                } else {
                    accountNames = accountEmails = "";
                    // Skips the accounts step and goes straight to the device-id step.
                    deviceIdCallback.onResult(accountNames);
                }

            }
        }
    }

    /**
     * @return the formatted total size of the external storage
     */
    public static String getExternalStorageTotal() {
        File root = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(root.getPath());
        long blockSize, totalBlocks;
        // From API 18 the long getters are used; older levels fall back to the int getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }
        // Total bytes equal block count times block size; for example, 1,000,000 blocks of 4096
        // bytes give 4,096,000,000, which formatSize turns into about 4.096 with the third prefix
        // char.
        long total = totalBlocks * blockSize;
        return formatSize(total);
    }

    /**
     * @return the formatted total memory of the device
     */
    public final String getTotalMemory() {
        ActivityManager manager = (ActivityManager) context.getSystemService(decode(135, '\uec31', 8).intern());
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(mi);
        // From API 16 MemoryInfo.totalMem is used; older levels parse a file instead.
        long totalMemory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? mi.totalMem : readTotalMemoryFromProc();
        return formatSize(totalMemory);
    }

    private static long readTotalMemoryFromProc() {
        String path = decode(143, '\0', 13).intern();
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            // Only the first line of the file is examined.
            String line = reader.readLine();

            // An empty first line gives 0, while an IOException gives -1; formatSize prints both
            // as plain numbers.
            if (TextUtils.isEmpty(line)) {
                return 0L;
            }
            String[] parts = line.split(decode(156, '\0', 3).intern());
            for (String part : parts) {
                if (FileLogger.canLog(LogCategory.DEVICE_INFO, true)) {
                    FileLogger.log(LogCategory.DEVICE_INFO, line, part + decode(159, '\ub54c', 1).intern());
                }
            }
            // The second token after splitting is parsed and shifted left by 10, which multiplies
            // it by 1024; for example, "2048" becomes 2097152.
            long totalMemory = Integer.valueOf(parts[1]).intValue() << 10;
            reader.close();
            return totalMemory;
        } catch (IOException ex) {
            return -1L;
        }
    }

    /**
     * Query the SDCARD details from system environment
     *
     * @return the formatted sdcard size
     */
    public static String getSdCardSize() {
        // The first environment variable is tried; the second is used only when the first is null
        // or empty.
        String sdCardPath = System.getenv(decode(160, '\0', 17).intern());
        if (sdCardPath == null || sdCardPath.length() == 0) {
            sdCardPath = System.getenv(decode(177, '\0', 23).intern());
        }
        if (sdCardPath != null) {
            // Only the part before the first occurrence of a decoded one-character separator is
            // kept.
            if (sdCardPath.contains(decode(200, '\uec8f', 1).intern())) {
                sdCardPath = sdCardPath.substring(0, sdCardPath.indexOf(decode(200, '\uec8f', 1).intern()));
            }
            File isValidStorageDir = new File(sdCardPath);
            // Only an existing, writable directory is measured; anything else falls through to the
            // fallback string.
            if (isValidStorageDir.exists() && isValidStorageDir.canWrite()) {
                StatFs stat = new StatFs(isValidStorageDir.getPath());
                long blockSize, totalBlocks;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = stat.getBlockSizeLong();
                    totalBlocks = stat.getBlockCountLong();
                } else {
                    blockSize = stat.getBlockSize();
                    totalBlocks = stat.getBlockCount();
                }
                long total = totalBlocks * blockSize;
                return formatSize(total);
            }
        }
        // This fallback string is also the default value used by getNfcState and
        // getBluetoothState.
        return decode(201, '\uba1c', 1).intern();
    }

    /**
     * Checks if external storage is available for read and write
     *
     * @return true if available else return false
     */
    public static boolean isExternalStorageMounted() {
        if (Environment.getExternalStorageState().equals(decode(202, '\uadfa', 7).intern())) {
            return true;
        }
        return false;
    }

    private static String formatSize(long size) {
        String hrSize;
        // Values below 1000, including the -1 and 0 from readTotalMemoryFromProc, are printed as
        // they are with a two-char suffix.
        if (size < 1000) {
            hrSize = size + decode(209, '\ub78b', 2).intern();
        } else {
            final long base = 1000;
            // exp is the whole part of log base 1000 of size; since Long.MAX_VALUE is about
            // 9.2e18, exp stays between 1 and 6, inside the six-char prefix string.
            int exp = (int) (Math.log(size) / Math.log(base));
            String pre = (decode(211, '\uce57', 6).intern()).charAt(exp - 1) + "";
            // The value is divided by 1000^exp; for example, 4,096,000,000 gives exp 3 and 4.096,
            // with prefix char index 2.
            hrSize = String.format(decode(224, '\ub77a', 8).intern(), size / Math.pow(base, exp), pre);
        }
        return hrSize;
    }

    static String getDisplaySize(DeviceInfo deviceInfo) {
        final WindowManager wm = (WindowManager) deviceInfo.context.getSystemService(decode(289, '\u233c', 6).intern());
        final Display display = wm.getDefaultDisplay();
        int width, height;
        // From API 13 Display.getSize is used; older levels use getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            final Point point = new Point();
            display.getSize(point);
            width = point.x;
            height = point.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }
        // Width, a one-char separator, then height; for example, 1080 and 1920 give
        // "1080<sep>1920".
        return "" + width + decode(295, '\0', 1).intern() + height;
    }

    static String getDisplayLanguage(DeviceInfo deviceInfo) {
        // The language of the configuration locale, named in the default locale's language.
        return deviceInfo.context.getResources().getConfiguration().locale.getDisplayLanguage();
    }

    static String getNfcState(DeviceInfo deviceInfo) {
        String nfcStatus = decode(201, '\uba1c', 1).intern();
        NfcManager manager = (NfcManager) deviceInfo.context.getSystemService(decode(327, '\u7e2b', 3).intern());
        // The "available" marker is set only when a manager and its default adapter both exist;
        // whether NFC is switched on is not checked.
        if (manager != null) {
            if (manager.getDefaultAdapter() != null) {
                nfcStatus = decode(330, '\uca66', 1).intern();
            } else {
                nfcStatus = decode(201, '\uba1c', 1).intern();
            }
        }
        return nfcStatus;
    }

    static String getBluetoothState(DeviceInfo deviceInfo) {
        String bluetoothState = decode(201, '\uba1c', 1).intern();
        // Below API 18 the fallback is always returned; from API 18 a non-null manager is enough
        // for the marker, and the adapter state is not checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager manager = (BluetoothManager) deviceInfo.context.getSystemService(decode(331, '\0', 9).intern());
            if (manager != null) {
                bluetoothState = decode(330, '\uca66', 1).intern();
            }
        }
        return bluetoothState;
    }

    static void requestDeviceId(Context context, final Callback2<String> callback) {
        // A null callback makes this a no-op, so no permission request is issued.
        if (callback != null) {
            int requestCode = 101;
            PermissionHelper.createRequest(context, new String[]{decode(232, '\u52da', 35).intern()}, requestCode)
                    .requestPermissions(new DeviceIdGrantListener(context, callback));
            // This logs deviceId as it stands right after issuing the request, which is the
            // earlier value unless the request has already completed.
            if (FileLogger.canLog(LogCategory.DEVICE_INFO, true)) {
                FileLogger.log(LogCategory.DEVICE_INFO, decode(267, '\u44c9', 16).intern(), decode(283, '\0', 6).intern() + deviceId);
            }
        }
    }

    // Decodes an entry of the class's string table.
    private static String decode(int offset, char key, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each char is the table char XOR i*stringKey XOR key, truncated to char; at i=0 the
            // multiplier term is 0.
            chars[i] = (char) (int) (stringTable[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }

    /**
     * Callback interface for asynchronous getting device data.
     */
    public interface Callback2<T> {

        /**
         * In collectDeviceInfo each link calls the next once, except when the policy is missing or
         * an exception is caught in the last link.
         */
        void onResult(T jsonData);
    }


}
