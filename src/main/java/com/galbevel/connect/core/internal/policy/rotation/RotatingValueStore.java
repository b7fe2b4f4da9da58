package com.galbevel.connect.core.internal.policy.rotation;

import android.content.Context;

import com.galbevel.connect.core.internal.crypto.KeyValueStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The policy's connection section: the broker addresses to try ("brokers"). Each connection attempt takes
 * the next one in turn; the one that connected is tried first the next time.
 */
public final class RotatingValueStore {

    private static final String CONFIG = "policy.connection.config";
    private static final String NEXT = "policy.connection.next";
    private static final String BROKERS = "brokers";

    private int lastGiven;

    public RotatingValueStore(Context context) {
    }

    public final void loadConfig(JSONObject config) {
        KeyValueStore.putString(CONFIG, config == null ? null : config.toString());
        KeyValueStore.putInt(NEXT, 0);
    }

    public final String getConfig() {
        return String.valueOf(KeyValueStore.getString(CONFIG));
    }

    public final String getBrokerAddress() {
        JSONArray brokers = null;
        try {
            String config = KeyValueStore.getString(CONFIG);
            brokers = config == null ? null : new JSONObject(config).optJSONArray(BROKERS);
        } catch (JSONException e) {
            // no valid configuration: no address
        }
        if (brokers == null || brokers.length() == 0) {
            return "";
        }
        int next = KeyValueStore.getInt(NEXT, 0);
        lastGiven = next % brokers.length();
        KeyValueStore.putInt(NEXT, lastGiven + 1);
        return brokers.optString(lastGiven);
    }

    public final void onConnected() {
        KeyValueStore.putInt(NEXT, lastGiven);
    }

    public final void reset() {
        KeyValueStore.remove(CONFIG);
        KeyValueStore.remove(NEXT);
    }
}
