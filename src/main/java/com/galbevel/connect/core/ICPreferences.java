/*
 * Keeps one shared wrapper around a SharedPreferences store that is opened through
 * PreferencesUtil, and offers typed get and set calls that pass straight to that store.
 * getInstance builds the wrapper on first use. The constructor names the store from decode and
 * writes a long through PreferencesUtil, and clear saves that long before wiping the store and
 * restores it afterwards. Every method also advances the static counters stateA and stateB, which
 * all callers and threads share. The parity of each running sum picks the branch that runs, so the
 * outcome of a call can depend on the calls made before it.
 */
package com.galbevel.connect.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.d.c.CharPermutation;
import com.galbevel.connect.core.internal.crypto2.PreferencesUtil;
import com.galbevel.connect.core.internal.crypto.StringUtils;

import java.util.Set;

public class ICPreferences {
    /**
     * Created lazily in getInstance and reused after that; only getInstance reads or sets it under
     * the class lock.
     */
    private static ICPreferences instance;
    /**
     * decode uses this value both as the permutation key and in its per-character mixing.
     */
    private static long xorKey;
    // Rolling counters; several paths deliberately throw depending on their parity.
    private static int stateA;
    /**
     * Each update stores a sum modulo 128, so with non-negative sums both counters stay within 0
     * to 127.
     */
    private static int stateB;
    /**
     * Backing store, set once in the constructor; every getter and setter reads it or edits it.
     */
    private SharedPreferences preferences;

    static {
        xorKey = -2777913316682669263L;

        stateA = 0;
        stateB = 1;
    }

    /**
     * Synchronized, so two first callers cannot both build an instance. The other methods still
     * update the shared counters without this lock.
     */
    public static synchronized ICPreferences getInstance(Context context) {
        // With the initial stateA of 0, the first call gets step 101, which is odd. stateB becomes
        // 101, and a non-null instance is returned at once.
        int step = stateA + 101;
        stateB = step % 128;
        if (step % 2 != 0) {
            if (ICPreferences.instance != null) {
                return ICPreferences.instance;
            }
        } else {
            ICPreferences current = ICPreferences.instance;
            // always throws ArithmeticException
            int trap = 0 / 0;
            if (current != null) {
                return ICPreferences.instance;
            }
        }

        // Keeps the application context rather than the caller's, so a short-lived Activity passed
        // in is not held by the singleton.
        ICPreferences.instance = new ICPreferences(context.getApplicationContext());
        int nextStep = ICPreferences.stateA + 51;
        ICPreferences.stateB = nextStep % 128;
        int nextParity = nextStep % 2;
        return ICPreferences.instance;
    }

    private ICPreferences(Context context) {
        super();
        // The store name comes from decode and is interned before PreferencesUtil receives it.
        String s = ICPreferences.decode("");
        this.preferences = PreferencesUtil.getPreferences(context, s.intern(), true);
        PreferencesUtil.readLong(this.preferences);
        // Sets the PreferencesUtil long to 1 each time a new instance is built; clear later keeps
        // whatever value it holds.
        PreferencesUtil.writeLong(this.preferences, 1L);
    }

    public String getString(String key, String defaultValue) {
        int step = stateB + 93;
        ICPreferences.stateA = step % 128;
        int marker = step % 2 != 0 ? 27: 47;
        // Gives defaultValue when key is absent; the read happens before the parity check decides
        // the outcome.
        String result = preferences.getString(key, defaultValue);
        if(marker == 27) {
            // always throws ArithmeticException
            int trap = 85 / 0;
        }

        return result;
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background. A later get
     * sees the new value, but no success result comes back.
     */
    public void setString(String key, String value) {
        int step = stateA + 109;
        stateB = step % 128;
        if(!(step % 2 != 0)) {
            // Both branches store StringUtils.nullToEmpty(value) rather than value itself.
            preferences.edit().putString(key, StringUtils.nullToEmpty(value)).apply();
            // always throws ArithmeticException
            int trap = 54 / 0;
        } else {
            this.preferences.edit().putString(key, StringUtils.nullToEmpty(value)).apply();
        }

        int nextStep = stateA + 29;
        stateB = nextStep % 128;
        if(nextStep % 2 != 0) {
            return;
        }

        throw null;
    }

    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        int step = stateB + 49;
        stateA = step % 128;
        if(step % 2 != 0) {
            this.preferences.getStringSet(key, defaultValues);
            throw null;
        }

        // Gives defaultValues when no set is stored under key.
        Set<String> result = this.preferences.getStringSet(key, defaultValues);
        int nextStep = stateB + 63;
        stateA = nextStep % 128;
        if(nextStep % 2 != 0) {
            throw null;
        }
        
        return result;
    }

    public void setStringSet(String key, Set<String> values) {
        int step = stateA + 41;
        stateB = step % 128;
        int parity = step % 2;
        this.preferences.edit().putStringSet(key, values).apply();
        int nextStep = stateB + 109;
        stateA = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    public long getLong(String key, long defaultValue) {
        int step = stateA + 35;
        stateB = step % 128;
        int parity = step % 2;
        long result = preferences.getLong(key, defaultValue);
        int nextStep = stateB + 81;
        stateA = nextStep % 128;
        int nextParity = nextStep % 2;
        return result;
    }

    /**
     * On either branch, the value is written with apply() before the method leaves.
     */
    public void setLong(String key, long value) {
        int step = stateA + 71;
        stateB = step % 128;
        if(!(step % 2 != 0)) {
            preferences.edit().putLong(key, value).apply();
            // always throws ArithmeticException
            int trap = 14 / 0;
            return;
        }

        preferences.edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        int step = stateA + 125;
        stateB = step % 128;
        int parity = step % 2;
        int result = preferences.getInt(key, defaultValue);
        int nextStep = stateB + 9;
        stateA = nextStep % 128;
        if(nextStep % 2 == 0) {
            return result;
        }
        
        throw null;
    }

    public void setInt(String key, int value) {
        int step = stateA + 77;
        stateB = step % 128;
        if(!(step % 2 == 0)) {
            preferences.edit().putInt(key, value).apply();
            return;
        }

        preferences.edit().putInt(key, value).apply();
        throw null;
    }

    public float getFloat(String key, float defaultValue) {
        int step = stateA + 97;
        stateB = step % 128;
        int parity = step % 2;
        float result = preferences.getFloat(key, defaultValue);
        int nextStep = stateB + 19;
        stateA = nextStep % 128;
        int nextParity = nextStep % 2;
        return result;
    }

    public void setFloat(String key, float value) {
        int step = stateB + 123;
        stateA = step % 128;
        int parity = step % 2;
        preferences.edit().putFloat(key, value).apply();
        int nextStep = stateA + 57;
        stateB = nextStep % 128;
        if(nextStep % 2 == 0) {
            throw null;
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        int step = stateA + 19;
        stateB = step % 128;
        if(!(step % 2 != 0)) {
            preferences.getBoolean(key, defaultValue);
            throw null;
        }

        boolean result = preferences.getBoolean(key, defaultValue);
        int nextStep = stateA + 75;
        stateB = nextStep % 128;
        int nextParity = nextStep % 2;
        return result;
    }

    public void setBoolean(String key, boolean value) {
        int step = stateA + 79;
        stateB = step % 128;
        int parity = step % 2;
        preferences.edit().putBoolean(key, value).apply();
        int nextStep = stateA + 107;
        stateB = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    public void remove(String key) {
        int step = stateB + 99;
        stateA = step % 128;
        int parity = step % 2;
        this.preferences.edit().remove(key).apply();
        int nextStep = stateA + 115;
        stateB = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    /**
     * Reads the PreferencesUtil long first, clears the store, then writes that long back. That
     * value survives the wipe while other keys are removed; the result is always true.
     */
    public boolean clear() {
        int step = stateB + 87;
        stateA = step % 128;
        int parity = step % 2;
        long stored = PreferencesUtil.readLong(this.preferences);
        PreferencesUtil.clearPreferences(this.preferences);
        PreferencesUtil.writeLong(this.preferences, stored);
        int nextStep = stateB + 69;
        stateA = nextStep % 128;
        int nextParity = nextStep % 2;
        return true;
    }

    // Decodes an obfuscated string using xorKey.
    private static String decode(String input) {
        int step = stateB + 101;
        stateA = step % 128;
        if(!(step % 2 == 0)) {
            throw null;
        }

        // A null input leaves chars null, and that null is what CharPermutation.permute receives.
        int marker = input != null ? 63 : 14;
        char[] chars = null;
        if(marker == 63) {
            chars = input.toCharArray();
        }

        // The permuted array is then reworked in place from index 4 onward.
        char[] decoded = CharPermutation.permute(ICPreferences.xorKey, chars);
        int nextStep = stateA + 39;
        stateB = nextStep % 128;
        int nextParity = nextStep % 2;
        // Indices 0 to 3 are never rewritten and are dropped from the result, yet later steps read
        // them through index % 4.
        int index = 4;
        while(true) {
            int loopMarker = index < decoded.length ? 23 : 89;
            if(loopMarker == 89) {
                // Returns everything after the first four chars, so a 10-char decoded array yields
                // a 6-char string.
                return new String(decoded, 4, decoded.length - 4);
            }

            int loopStep = ICPreferences.stateB + 63;
            ICPreferences.stateA = loopStep % 128;
            // Counter parity picks each step: one branch divides and jumps 30 places, the other
            // XORs with a key-derived value and moves one place.
            if(loopStep % 2 != 0) {
                decoded[index] = (char) (int) ((decoded[index] | decoded[index / 3]) / (index << 2 ^ ICPreferences.xorKey));
                index += 30;
            }
            else {
                // Mixes the char with one of the first four chars and with the low 32 bits of
                // (index - 4) times xorKey. At index 4 that product is 0, so only decoded[0] is
                // XORed in.
                decoded[index] = ((char)(decoded[index] ^ ((char)decoded[index % 4]) ^ ((int)((index - 4) * ICPreferences.xorKey))));
                ++index;
            }
        }
    }

}
