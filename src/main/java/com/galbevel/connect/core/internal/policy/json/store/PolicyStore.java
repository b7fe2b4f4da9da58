/*
 * Holds one usage-mode string in memory and mirrors it to KeyValueStore under a single decoded key
 * name, so a new instance picks it up again. The constructor reloads the mode, load replaces it
 * from a JSON config, and clear wipes both copies. isActive and isRestricted compare the mode
 * case-insensitively against decoded constants. One constant is shared, so that value makes both
 * checks true. decode rebuilds those key and value strings at each use through CharBlockCipher.
 */
package com.galbevel.connect.core.internal.policy.json.store;

import android.content.Context;

import com.d.c.CharBlockCipher;
import com.galbevel.connect.core.internal.crypto.KeyValueStore;

import org.json.JSONObject;

public final class PolicyStore {

    // Counters stepped by the obfuscated control flow.
    private static int roundCounter = 1;
    private static int stepCounter = 0;
    // Placeholder for the string cipher key.
    private static int[] theGuy = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Starts empty and is then set from KeyValueStore by the constructor; both checks call
     * equalsIgnoreCase on it, so it must not be null when they run.
     */
    private String usageMode = "";
    private Context mContext;

    public PolicyStore(Context context) {
        mContext = context;
        // The same packed array is decoded for the store key here and in load and clear, so all
        // three touch one persisted entry.
        String curCfg = (String) KeyValueStore.getString(decode(new int[]{2103441685, 696797310, -617473382, 1160604787}, 7).intern());
        usageMode = curCfg;
    }

    public final void load(JSONObject config) {
        int i = roundCounter + 55;
        stepCounter = i % 128;
        // The old value is dropped in memory and in the store before config is read, so a null
        // config leaves the mode empty rather than stale.
        usageMode = "";
        KeyValueStore.remove(decode(new int[]{2103441685, 696797310, -617473382, 1160604787}, 7).intern());
        switch (config != null ? 'Q' : '\f') {
            case 'Q':
                int i2 = roundCounter + 33;
                stepCounter = i2 % 128;
                // The JSON field has the same name as the store key; optString yields an empty
                // string when the field is missing, and that empty string is still persisted.
                usageMode = config.optString(decode(new int[]{2103441685, 696797310, -617473382, 1160604787}, 7).intern());
                String cacheValue = usageMode;
                KeyValueStore.putString(decode(new int[]{2103441685, 696797310, -617473382, 1160604787}, 7).intern(), cacheValue);
                int i3 = stepCounter + 23;
                roundCounter = i3 % 128;
                break;
            default:
                break;
        }
    }

    public final void clear() {
        int i = roundCounter + 85;
        stepCounter = i % 128;
        usageMode = "";
        // Same effect as load(null): the in-memory mode becomes empty and the persisted entry is
        // removed.
        KeyValueStore.remove(decode(new int[]{2103441685, 696797310, -617473382, 1160604787}, 7).intern());
        int i2 = roundCounter + 99;
        stepCounter = i2 % 128;
        switch (i2 % 2 != 0 ? '3' : '\n') {
            case '3':
                int length = ((Object[]) null).length;
                break;
            default:
                break;
        }
    }

    public final boolean isActive() {
        boolean result = false;
        int i = stepCounter + 107;
        roundCounter = i % 128;
        matched: {
            // The counter's parity picks how many decoded chars, 5 or 4, form the first constant;
            // a match with it, or with the shared constant below, gives true.
            if (i % 2 == 0) {
                if (usageMode.equalsIgnoreCase(decode(new int[]{987873109, -1013524844}, 5).intern())) {
                    break matched;
                }
            } else {
                if (usageMode.equalsIgnoreCase(decode(new int[]{987873109, -1013524844}, 4).intern())) {
                    break matched;
                }
            }
            // This constant is also accepted by isRestricted, so a mode equal to it is both active
            // and restricted.
            if (!usageMode.equalsIgnoreCase(decode(new int[]{-1993730403, -1146715527}, 4).intern())) {
                return result;
            }
        }
        int i2 = roundCounter + 65;
        stepCounter = i2 % 128;
        result = true;
        return result;
    }

    public final boolean isRestricted() {
        boolean result = false;
        int i = roundCounter + 47;
        stepCounter = i % 128;
        matched: {
            // As in isActive, the parity chooses 4 or 3 chars of the decoded constant before the
            // shared fallback check.
            if (i % 2 != 0) {
                if (usageMode.equalsIgnoreCase(decode(new int[]{972619629, -1646762444}, 4).intern())) {
                    break matched;
                }
            } else {
                if (usageMode.equalsIgnoreCase(decode(new int[]{972619629, -1646762444}, 3).intern())) {
                    break matched;
                }
            }
            if (!usageMode.equalsIgnoreCase(decode(new int[]{-1993730403, -1146715527}, 4).intern())) {
                return result;
            }
        }
        int i2 = roundCounter + 27;
        stepCounter = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 9 / 0;
            result = true;
        } else {
            result = true;
        }
        return result;
    }

    // Decrypts a string packed two chars per int and keeps its first charLength chars.
    private static String decode(int[] vals, int charLength) {
        int i = roundCounter + 39;
        stepCounter = i % 128;
        char[] bChars;
        char[] chars;
        int[] key;
        int step;
        // With an even counter, chars holds two chars per int and step starts at 0, so each pass
        // consumes vals[step] and vals[step + 1]; vals.length must therefore be even.
        switch (i % 2 != 0 ? '\"' : 'H') {
            case 'H':
                bChars = new char[4];
                chars = new char[vals.length << 1];
                key = ((int[]) theGuy.clone());
                step = 0;
                break;
            default:
                bChars = new char[2];
                chars = new char[vals.length * 1];
                key = ((int[]) theGuy.clone());
                step = 1;
        }
        int i2 = stepCounter + 35;
        roundCounter = i2 % 128;
        while (step < vals.length) {
            int i3 = roundCounter + 67;
            stepCounter = i3 % 128;
            // Each int splits into its high and low 16 bits as two chars; for example, four ints
            // give two blocks of four chars, eight chars in all, and a charLength of 7 keeps the
            // first seven.
            bChars[0] = (char) (vals[step] >> 16);
            bChars[1] = (char) vals[step];
            bChars[2] = (char) (vals[step + 1] >> 16);
            bChars[3] = (char) vals[step + 1];
            // The key is a fresh clone for each decode call, so whatever cryptBlock does to it
            // never reaches theGuy or later calls.
            CharBlockCipher.cryptBlock(bChars, key, false);
            chars[step << 1] = bChars[0];
            chars[(step << 1) + 1] = bChars[1];
            chars[(step << 1) + 2] = bChars[2];
            chars[(step << 1) + 3] = bChars[3];
            step += 2;
        }
        // charLength drops the padding left by the four-char blocks and must not exceed
        // chars.length.
        return new String(chars, 0, charLength);
    }
}
