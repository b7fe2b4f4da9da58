/*
 * Groups seven policy stores built on one Context, plus a cached version string and expiry, and
 * rebuilds them all from an update JSON object. applyUpdate needs a nested settings object; it
 * then resets everything, persists version and expiry in KeyValueStore, and passes the whole
 * object or a sub-object to each store. getVersion and getExpiry load lazily from KeyValueStore
 * while their cached field is empty or zero. isNewerThanCurrent compares a timestamp in the update
 * with the one held by the token store. The static step counters are shared by every instance and
 * updated on each call without synchronization.
 */
package com.galbevel.connect.core.internal.policy;

import android.content.Context;

import com.galbevel.connect.core.internal.crypto.DateUtils;
import com.galbevel.connect.core.internal.crypto.KeyValueStore;
import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.internal.policy.json.store.PolicyStore;
import com.galbevel.connect.core.internal.policy.settings.store.PolicyConfigStore;
import com.galbevel.connect.core.internal.policy.storage2.ConfigStore;
import com.galbevel.connect.core.internal.policy.rotation.RotatingValueStore;
import com.galbevel.connect.core.internal.policy.config.PolicyConfig;
import com.galbevel.connect.core.internal.policy.token.TokenStore;

import java.util.Date;

import org.json.JSONObject;

public final class PolicyState {
    // Parity counters; the branches they select on an unexpected parity end in deliberate faults.
    private static int opCursor = 0;
    private static int opLimit = 1;
    private Context context;
    /**
     * Every key and JSON field name is a slice of this table. The slices used here are adjacent:
     * 0+12, 12+17, 29+6, and so on up to 87+11, each starting where the previous one ends.
     */
    private static char[] keyChars = {};

    private String version;
    private long expiry;
    private PolicyStore consentPolicy;
    private PolicyConfigStore devicePolicy;
    private PolicyConfig pushPolicy;
    private com.galbevel.connect.core.internal.policy.storage.PolicyStore notificationPolicy;
    private RotatingValueStore locationPolicy;
    private TokenStore storagePolicy;
    private ConfigStore networkPolicy;

    private static long keyMultiplier = -6763257528238319145L;

    /**
     * The constructor only builds the stores; version and expiry are read later, on first access.
     */
    public PolicyState(Context context) {
        this.context = context;
        consentPolicy = new PolicyStore(this.context);
        devicePolicy = new PolicyConfigStore(this.context);
        pushPolicy = new PolicyConfig(this.context);
        notificationPolicy = new com.galbevel.connect.core.internal.policy.storage.PolicyStore(this.context);
        locationPolicy = new RotatingValueStore(this.context);
        storagePolicy = new TokenStore(this.context);
        networkPolicy = new ConfigStore(this.context);
    }

    // Decodes a string from the key table by XOR-ing with a position-dependent mask.
    private static String decryptString(int index, char initialCharCode, int strLen) {
        int step = opLimit + 69;
        opCursor = step % 128;
        if (step % 2 != 0) {
        }
        char[] cArr = new char[strLen];
        step = opLimit + 79;
        opCursor = step % 128;
        if (step % 2 != 0) {
        }
        int s = 0;
        while (s < strLen) {
            // The long product is cut to its low 16 bits by the char cast. For s = 0 the product
            // is 0, so the first char is just initialCharCode ^ keyChars[index].
            cArr[s] = (char) (initialCharCode ^ (keyChars[index + s] ^ (((long) s) * keyMultiplier)));
            s++;
        }
        return new String(cArr);
    }

    public final void reset() {
        int step = opLimit + 33;
        opCursor = step % 128;
        if (step % 2 != 0) {
        }
        // Clearing the cached fields makes the next getVersion/getExpiry read KeyValueStore again.
        // This is how applyUpdate's freshly written values become visible.
        this.version = "";
        this.expiry = 0;
        this.consentPolicy.clear();
        this.devicePolicy.clear();
        this.pushPolicy.reset();
        this.notificationPolicy.clearSettings();
        this.locationPolicy.reset();
        this.storagePolicy.clearValue();
        this.networkPolicy.clear();
        step = opLimit + 61;
        opCursor = step % 128;
        if (step % 2 != 0) {
        }
    }

    public final String getVersion() {
        boolean isVersionInited = false;
        int step = opCursor + 67;
        opLimit = step % 128;
        if (step % 2 == 0) {
        }
        // An empty cache triggers a store read. If the stored value is also empty, every call
        // reads the store again.
        if (StringUtils.isNotEmpty(this.version)) {
            isVersionInited = true;
        }
        if (!isVersionInited) {
            this.version = KeyValueStore.getString(decryptString(0, '\0', 12).intern());
            step = opLimit + 11;
            opCursor = step % 128;
            if (step % 2 != 0) {
            }
        }
        return this.version;
    }

    public final long getExpiry() {
        boolean isExpiryInited = false;
        // Zero means unset, so a stored expiry of 0 is re-read on every call.
        if (this.expiry != 0) {
            isExpiryInited = true;
        }
        if (!isExpiryInited) {
            int step = opCursor + 45;
            opLimit = step % 128;
            if (step % 2 == 0) {
            }
            this.expiry = KeyValueStore.getLong(decryptString(12, '\0', 17).intern(), 0);
        }
        int step = opLimit + 37;
        opCursor = step % 128;
        if (step % 2 != 0) {
        }
        return this.expiry;
    }

    public final PolicyStore getConsentPolicy() {
        int step = opLimit + 93;
        opCursor = step % 128;
        if (step % 2 == 0) {
            return this.consentPolicy;
        }
        int length = ((Object[]) null).length;
        return this.consentPolicy;
    }

    public final PolicyConfigStore getDevicePolicy() {
        int step = opLimit + 105;
        opCursor = step % 128;
        if (step % 2 != 0) {
        }
        PolicyConfigStore policyConfigStore = this.devicePolicy;
        step = opLimit + 67;
        opCursor = step % 128;
        if (step % 2 != 0) {
        }
        return policyConfigStore;
    }

    public final PolicyConfig getPushPolicy() {
        int step = opCursor + 13;
        opLimit = step % 128;
        if (!(step % 2 == 0)) {
            return this.pushPolicy;
        }
        int length = ((Object[]) null).length;
        return this.pushPolicy;
    }

    public final com.galbevel.connect.core.internal.policy.storage.PolicyStore getNotificationPolicy() {
        int step = opCursor + 53;
        opLimit = step % 128;
        if (step % 2 == 0) {
        }
        com.galbevel.connect.core.internal.policy.storage.PolicyStore policyStore = this.notificationPolicy;
        step = opLimit + 35;
        opCursor = step % 128;
        if (!(step % 2 == 0)) {
            ((PolicyState) null).superHashCode();
        }
        return policyStore;
    }

    public final RotatingValueStore getLocationPolicy() {
        int step = opLimit + 103;
        opCursor = step % 128;
        if (step % 2 != 0) {
        }
        RotatingValueStore rotatingValueStore = this.locationPolicy;
        step = opCursor + 121;
        opLimit = step % 128;
        if (step % 2 == 0) {
            int i2 = 23 / 0;
        }
        return rotatingValueStore;
    }

    public final TokenStore getStoragePolicy() {
        int step = opLimit + 79;
        opCursor = step % 128;
        if (step % 2 != 0) {
        }
        TokenStore tokenStore = this.storagePolicy;
        step = opCursor + 105;
        opLimit = step % 128;
        if (step % 2 == 0) {
        }
        return tokenStore;
    }

    public final ConfigStore getNetworkPolicy() {
        int step = opCursor + 75;
        opLimit = step % 128;
        if (step % 2 == 0) {
        }
        ConfigStore configStore = this.networkPolicy;
        step = opCursor + 99;
        opLimit = step % 128;
        if (step % 2 == 0) {
        }
        return configStore;
    }

    public final boolean applyUpdate(JSONObject json) {
        int step = opLimit + 37;
        opCursor = step % 128;
        if (step % 2 != 0) {
        }
        // Returns false with nothing touched when the object is null or lacks the settings
        // section; once past these checks it always returns true.
        if (json == null) {
            return false;
        }
        JSONObject settingsJson = json.optJSONObject(decryptString(29, '\0', 6).intern());
        if (settingsJson == null) {
            return false;
        }
        step = opCursor + 19;
        opLimit = step % 128;
        if (step % 2 == 0) {
        }
        // Stores are cleared before any of them is handed its new section, so data from the
        // previous policy is not merged with the new update.
        reset();
        // With org.json, optString gives "" when the field is missing, which getVersion then
        // treats as uncached.
        KeyValueStore.putString(decryptString(0, '\0', 12).intern(), json.optString(decryptString(35, '\0', 9).intern()));
        // optLong gives 0 for a missing field, and getExpiry treats 0 as unset.
        KeyValueStore.putLong(decryptString(12, '\0', 17).intern(), json.optLong(decryptString(44, '\ucde0', 10).intern()));
        // The consent, token and network stores take the whole update object; the device store
        // takes a top-level sub-object; the push, notification and location stores take
        // sub-objects of the settings section.
        this.consentPolicy.load(json);
        this.devicePolicy.update(json.optJSONObject(decryptString(54, '\0', 6).intern()));
        this.pushPolicy.applyConfig(settingsJson.optJSONObject(decryptString(60, '\0', 8).intern()));
        this.notificationPolicy.saveSettings(settingsJson.optJSONObject(decryptString(68, '\0', 10).intern()));
        this.locationPolicy.loadConfig(settingsJson.optJSONObject(decryptString(78, '\0', 9).intern()));
        this.storagePolicy.loadValue(json);
        this.networkPolicy.store(json);
        return true;
    }

    /**
     * Outcomes: a null object, or a missing or unparseable incoming timestamp, gives false. A
     * missing or unparseable stored timestamp gives true. Otherwise the result is true only when
     * the stored time is strictly earlier. For example, stored 10:00 and incoming 10:00 gives
     * false, so resending the same update is ignored.
     */
    public final boolean isNewerThanCurrent(JSONObject json) {
        if (json != null) {
            int step = opCursor + 29;
            opLimit = step % 128;
            if (step % 2 == 0) {
            }
            String dataCompareTimeStamp = json.optString(decryptString(87, '\0', 11).intern());
            if (StringUtils.isNotEmpty(dataCompareTimeStamp)) {
                Date dataCompareTimeStampDate = DateUtils.parseDate(dataCompareTimeStamp);
                if (dataCompareTimeStampDate != null) {
                    // The comparison point comes from this state's token store; PolicyManager
                    // calls this on the current state.
                    String compareTimeStamp = this.storagePolicy.getSharedValue();
                    if (StringUtils.isNotEmpty(compareTimeStamp)) {
                        Date compareTimeStampDate = DateUtils.parseDate(compareTimeStamp);
                        if (compareTimeStampDate != null) {
                            boolean result = compareTimeStampDate.before(dataCompareTimeStampDate);
                            step = opCursor + 101;
                            opLimit = step % 128;
                            if (step % 2 == 0) {
                                ((PolicyState) null).superHashCode();
                            }
                            return result;
                        }
                    }
                    // Without a usable stored timestamp any valid incoming one counts as newer.
                    return true;
                }
            }
        }
        return false;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
