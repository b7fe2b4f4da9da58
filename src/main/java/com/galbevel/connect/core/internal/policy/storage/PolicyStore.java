package com.galbevel.connect.core.internal.policy.storage;

import android.content.Context;
import android.text.TextUtils;

import com.galbevel.connect.core.internal.crypto.KeyValueStore;
import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.internal.policy.json.JsonUtils;

import java.util.Iterator;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public final class PolicyStore {
    private static long keyMask = 5560823169159716550L;
    private static char[] keyTable = {};
    private Context appContext;
    private JSONObject settings;

    private boolean debugMode;
    private boolean locationAllowed;
    private boolean adsEnabled;
    private boolean secure;
    private boolean crashReporting;
    private boolean dataSharing;
    private boolean pushAllowed;
    private boolean marketingAllowed;
    private boolean analyticsEnabled;
    private boolean enabledOverall;
    private boolean active;
    private boolean smsOptIn;
    private boolean emailOptIn;
    private boolean cookiesAllowed;
    private boolean thirdPartyAllowed;
    private boolean profiling;
    private boolean tracking;
    private boolean telemetry;
    private boolean diagnostics;
    private boolean backups;
    private boolean backgroundSync;
    private boolean strictMode;
    private boolean verbose;
    private boolean offline;
    private boolean beta;
    private boolean notifications;
    private boolean sponsored;
    private boolean encrypted;
    private boolean compressed;
    private boolean logging;
    private boolean sandbox;
    private boolean autoSync;
    private boolean nonEssential;
    private boolean retentionEnabled;
    private boolean retryEnabled;
    private boolean cachePersist;
    private int sessionTimeout;
    private int maxRetries;
    private int retentionDays;

    public PolicyStore(Context appContext) {
        this.appContext = appContext;
        this.settings = new JSONObject();
        String backup = StringUtils.nullToEmpty((String) KeyValueStore.getString(decodeString(351, '\u0000', 10).intern()));
        JSONObject obj = JsonUtils.toJsonObject(backup);
        if (obj != null) {
            applyKeys(obj);
        }
    }

    public final boolean isPushAllowed() {
        return pushAllowed;
    }

    public final boolean isEnabledOverall() {
        return enabledOverall;
    }

    public final boolean isDebugMode() {
        return debugMode;
    }

    public final boolean isLocationAllowed() {
        return locationAllowed;
    }

    public final boolean isAdsEnabled() {
        return adsEnabled;
    }

    public final boolean isSecure() {
        return secure;
    }

    public final boolean isCrashReporting() {
        return crashReporting;
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean isSmsOptIn() {
        return smsOptIn;
    }

    public final boolean isEmailOptIn() {
        return emailOptIn;
    }

    public final boolean isCookiesAllowed() {
        return cookiesAllowed;
    }

    public final boolean isProfiling() {
        return profiling;
    }

    public final boolean isTelemetry() {
        return telemetry;
    }

    public final boolean isDiagnostics() {
        return diagnostics;
    }

    public final boolean isBackups() {
        return backups;
    }

    public final boolean isRetentionEnabled() {
        return retentionEnabled;
    }

    public final int getRetentionDays() {
        return retentionDays;
    }

    public final boolean isRetryEnabled() {
        return retryEnabled;
    }

    public final int getMaxRetries() {
        return maxRetries;
    }

    public final boolean isDataSharing() {
        return dataSharing;
    }

    public final int getSessionTimeout() {
        return sessionTimeout;
    }

    public final boolean isOffline() {
        return offline;
    }

    public final boolean isSponsored() {
        return sponsored;
    }

    public final boolean isEncrypted() {
        return encrypted;
    }

    public final boolean isMarketingAllowed() {
        return marketingAllowed;
    }

    public final boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    public final boolean isVerbose() {
        return verbose;
    }

    public final boolean isCompressed() {
        return compressed;
    }

    public final boolean isLogging() {
        return logging;
    }

    public final boolean isSandbox() {
        return sandbox;
    }

    public final boolean isNonEssential() {
        return nonEssential;
    }

    public final boolean isAutoSync() {
        return autoSync;
    }

    public final boolean isNotifications() {
        return notifications;
    }

    public final boolean isCachePersist() {
        return cachePersist;
    }

    // Flags that DeviceInfo and MonitoringReporter ask for: the stored settings (saveSettings) carry
    // beta, thirdPartyAllowed and tracking; remote, serial and NFC have no field there, so they are off.
    public final boolean getRemote() {
        return false;
    }

    public final boolean getBeta() {
        return beta;
    }

    public final boolean getThirdPartyAllowed() {
        return thirdPartyAllowed;
    }

    public final boolean getTracking() {
        return tracking;
    }

    public final boolean getSerialAllowed() {
        return false;
    }

    public final boolean getNfcAllowed() {
        return false;
    }

    public final void saveSettings(JSONObject obj) {
        clearSettings();
        if (obj == null) {
            return;
        }
        applyKeys(obj);
        KeyValueStore.putString(decodeString(351, '\u0000', 10).intern(), obj.toString());
    }

    private void applyKeys(JSONObject backup) {
        Iterator<String> it = backup.keys();
        while (it.hasNext()) {
            String key = it.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            applyValue(JsonUtils.getString(backup, key), key);
        }
    }

    private void applyValue(String value, String key) {
        try {
            boolean flag = JsonUtils.isTrue(value);
            if (key.equalsIgnoreCase(decodeString(0, '\u0000', 2).intern())) {
                pushAllowed = flag;
            } else if (key.equalsIgnoreCase(decodeString(2, '\u0000', 3).intern())) {
                enabledOverall = flag;
            } else if (key.equalsIgnoreCase(decodeString(5, '\u0000', 3).intern())) {
                debugMode = flag;
            } else if (key.equalsIgnoreCase(decodeString(8, '\u16cf', 4).intern())) {
                locationAllowed = flag;
            } else if (key.equalsIgnoreCase(decodeString(12, '\u0000', 6).intern())) {
                adsEnabled = flag;
            } else if (key.equalsIgnoreCase(decodeString(18, '\ud735', 6).intern())) {
                secure = flag;
            } else if (key.equalsIgnoreCase(decodeString(24, '\uca53', 7).intern())) {
                crashReporting = flag;
            } else if (key.equalsIgnoreCase(decodeString(31, '\u0000', 7).intern())) {
                active = flag;
            } else if (key.equalsIgnoreCase(decodeString(38, '\u0f20', 8).intern())) {
                smsOptIn = flag;
            } else if (key.equalsIgnoreCase(decodeString(46, '\u94f9', 8).intern())) {
                emailOptIn = flag;
            } else if (key.equalsIgnoreCase(decodeString(54, '\u0000', 8).intern())) {
                cookiesAllowed = flag;
            } else if (key.equalsIgnoreCase(decodeString(62, '\u2755', 9).intern())) {
                thirdPartyAllowed = flag;
            } else if (key.equalsIgnoreCase(decodeString(71, '\u52d7', 9).intern())) {
                profiling = flag;
            } else if (key.equalsIgnoreCase(decodeString(80, '\u0000', 9).intern())) {
                tracking = flag;
            } else if (key.equalsIgnoreCase(decodeString(89, '\u0000', 10).intern())) {
                telemetry = flag;
            } else if (key.equalsIgnoreCase(decodeString(99, '\u0000', 9).intern())) {
                diagnostics = flag;
            } else if (key.equalsIgnoreCase(decodeString(108, '\uf4bb', 10).intern())) {
                backups = flag;
            } else if (key.equalsIgnoreCase(decodeString(118, '\u1675', 10).intern())) {
                backgroundSync = flag;
            } else if (key.equalsIgnoreCase(decodeString(128, '\ua25f', 11).intern())) {
                strictMode = flag;
            } else if (key.equalsIgnoreCase(decodeString(139, '\u0000', 13).intern())) {
                beta = flag;
            } else if (key.equalsIgnoreCase(decodeString(152, '\u9874', 3).intern())) {
                offline = flag;
            } else if (key.equalsIgnoreCase(decodeString(155, '\u0000', 3).intern())) {
                sponsored = flag;
            } else if (key.equalsIgnoreCase(decodeString(158, '\u0000', 4).intern())) {
                encrypted = flag;
            } else if (key.equalsIgnoreCase(decodeString(162, '\u0000', 7).intern())) {
                marketingAllowed = flag;
            } else if (key.equalsIgnoreCase(decodeString(169, '\ucb3e', 8).intern())) {
                analyticsEnabled = flag;
            } else if (key.equalsIgnoreCase(decodeString(177, '\u1380', 9).intern())) {
                verbose = flag;
            } else if (key.equalsIgnoreCase(decodeString(186, '\uef52', 9).intern())) {
                compressed = flag;
            } else if (key.equalsIgnoreCase(decodeString(195, '\u4d91', 10).intern())) {
                logging = flag;
            } else if (key.equalsIgnoreCase(decodeString(205, '\u0000', 11).intern())) {
                sandbox = flag;
            } else if (key.equalsIgnoreCase(decodeString(216, '\u0000', 12).intern())) {
                nonEssential = flag;
            } else if (key.equalsIgnoreCase(decodeString(228, '\u0000', 14).intern())) {
                autoSync = flag;
            } else if (key.equalsIgnoreCase(decodeString(242, '\u0000', 14).intern())) {
                notifications = flag;
            } else if (key.equalsIgnoreCase(decodeString(256, '\u4432', 12).intern())) {
                retentionEnabled = flag;
                String allowList = decodeString(268, '\u0000', 20).intern();
                // the value may also carry a number after the delimiter
                if ((value instanceof String)) {
                    int size = parseIntSafe((String) value);
                    if (size >= 0) {
                        applyInt(size, allowList);
                    }
                }
            } else if (key.equalsIgnoreCase(decodeString(288, '\u0000', 13).intern())) {
                retryEnabled = flag;
                String allowList = decodeString(301, '\u0000', 21).intern();
                if ((value instanceof String)) {
                    int size = parseIntSafe((String) value);
                    if (size >= 0) {
                        applyInt(size, allowList);
                    }
                }
            } else if (key.equalsIgnoreCase(decodeString(322, '\u0000', 7).intern())) {
                dataSharing = flag;
                String allowList = decodeString(329, '\u0000', 14).intern();
                if ((value instanceof String)) {
                    int size = parseIntSafe((String) value);
                    if (size >= 0) {
                        applyInt(size, allowList);
                    }
                }
            } else if (key.equalsIgnoreCase(decodeString(343, '\u0000', 8).intern())) {
                cachePersist = flag;
            }
            // every key is stored, known or not
            settings.putOpt(key, flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void clearSettings() {
        Iterator<String> it = settings.keys();
        // runs every stored key through applyValue again before the settings are discarded
        while (it.hasNext()) {
            String key = it.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            applyValue(decodeString(361, '\uEEDC', 1).intern(), key);
        }
        settings = new JSONObject();
        KeyValueStore.remove(decodeString(351, '\u0000', 10).intern());
    }

    private void applyInt(int value, String key) {
        try {
            if (key.equalsIgnoreCase(decodeString(268, '\u0000', 20).intern())) {
                retentionDays = value;
                settings.putOpt(decodeString(268, '\u0000', 20).intern(), retentionDays);
            } else if (key.equalsIgnoreCase(decodeString(301, '\u0000', 21).intern())) {
                this.maxRetries = value;
                this.settings.putOpt(decodeString(301, '\u0000', 21).intern(), this.maxRetries);
            } else if (key.equalsIgnoreCase(decodeString(329, '\u0000', 14).intern())) {
                sessionTimeout = value;
                settings.putOpt(decodeString(329, '\u0000', 14).intern(), sessionTimeout);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // returns the second token of the text as a number, or -1 if there is none
    private static int parseIntSafe(String originalText) {
        if (TextUtils.isEmpty(originalText)) {
            return -1;
        }
        String text = originalText.trim();
        try {
            String delimiters = decodeString(362, '\ube2a', 2).intern();
            StringTokenizer tokenizer = new StringTokenizer(text, delimiters);
            String[] tokens = new String[tokenizer.countTokens()];
            int count = 0;
            while (tokenizer.hasMoreTokens()) {
                tokens[count] = tokenizer.nextToken();
                count++;
            }
            if (tokens.length > 1) {
                if (!(tokens[1].trim().length() > 0)) {
                    return -1;
                }
                return Integer.parseInt(tokens[1]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return -1;
    }

    // each char of the table slice is XORed with its index times the mask and with the given char
    private static String decodeString(int key, char offset, int size) {
        int index = 0;
        char[] dst = new char[size];
        while (index < size) {
            dst[index] = (char) (keyTable[key + index] ^ index * keyMask ^ offset);
            index++;
        }
        return String.valueOf(dst);
    }
}
