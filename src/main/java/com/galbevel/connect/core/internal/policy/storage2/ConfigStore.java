/*
 * Keeps one string setting both in the field value and in the persistent KeyValueStore, under a
 * key built by decode. The constructor loads the stored copy. store replaces the setting with one
 * field of a JSON object, clear removes it, and isDefault compares it with a decoded constant.
 * Every write to value also writes or removes the stored key, so the two copies stay in step. The
 * static counters are rewritten by each method, and decode also writes branchSeed, so they are
 * state shared by every call.
 */
package com.galbevel.connect.core.internal.policy.storage2;

import android.content.Context;

import com.galbevel.connect.core.internal.crypto.KeyValueStore;

import org.json.JSONObject;

public final class ConfigStore {
    /**
     * Shared counters whose sums pick switch arms; decode writes branchSeed too, so their values
     * carry over from one call to the next.
     */
    private static int branchSeed = 0;
    private static int branchState = 1;
    private static char[] encodedChars = {};
    /**
     * In-memory copy of the persisted string, read by isDefault without touching the store.
     */
    private String value = "";
    private Context context;

    public ConfigStore(Context context) {
        this.context = context;
        // Loading the persisted copy here lets isDefault answer before store is ever called.
        String stored = KeyValueStore.getString(decode(new int[]{}, "").intern());
        this.value = stored;
    }

    public final void store(JSONObject jSONObject) {
        int selector = 57;
        int entryFlow = branchSeed + 77;
        branchState = entryFlow % 128;
        // With branchSeed at 0, entryFlow is 77, which is odd, so selector 11 picks the first arm.
        switch (entryFlow % 2 == 0 ? 28 : 11) {
            case 11:
                // Both copies are cleared before the null check, so a null argument acts like
                // clear while a non-null one is overwritten just below.
                this.value = "";
                KeyValueStore.remove(decode(new int[]{}, "").intern());
                switch (jSONObject == null ? 82 : selector) {
                    case 82:
                        return;
                    default:
                        break;
                }
                break;
            default: {
                this.value = "";
                KeyValueStore.remove(decode(new int[]{}, "").intern());
                ((ConfigStore) null).superHashCode();
                switch (jSONObject != null ? 48 : selector) {
                    case 57:
                        return;
                    default:
                        break;
                }
                break;
            }
        }
        // optString gives an empty string, not null, for a missing field, so that empty string is
        // what gets persisted.
        this.value = jSONObject.optString(decode(new int[]{}, "").intern());
        String stored = this.value;
        KeyValueStore.putString(decode(new int[]{}, "").intern(), stored);
        int exitFlow = branchSeed + 63;
        branchState = exitFlow % 128;
        if (exitFlow % 2 == 0) {}
    }

    public final void clear() {
        int entryFlow = branchSeed + 51;
        branchState = entryFlow % 128;
        // With branchSeed at 0, entryFlow is 51, which is odd, so arm 0 runs and drops both the
        // field and the stored key.
        switch (entryFlow % 2 == 0 ? 1 : 0) {
            case 0:
                this.value = "";
                KeyValueStore.remove(decode(new int[]{}, "").intern());
                break;
            default: {
                this.value = "";
                KeyValueStore.remove(decode(new int[]{}, "").intern());
                int length = ((Object[]) null).length;
                break;
            }
        }
        int exitFlow = branchSeed + 59;
        branchState = exitFlow % 128;
        switch (exitFlow % 2 == 0 ? 14 : 99) {
            case 14: {
                ((ConfigStore) null).superHashCode();
                break;
            }
            default:
                break;
        }
    }

    public final boolean isDefault() {
        int entryFlow = branchSeed + 23;
        branchState = entryFlow % 128;
        if (entryFlow % 2 == 0) {}
        // The comparison ignores letter case, so stored text that differs from the decoded
        // constant only in case still counts as default.
        boolean equalsIgnoreCase = this.value.equalsIgnoreCase(decode(new int[]{}, "").intern());
        int exitFlow = branchSeed + 75;
        branchState = exitFlow % 128;
        if (exitFlow % 2 == 0) {}
        return equalsIgnoreCase;
    }

    // Decodes an obfuscated string constant from the shared character table.
    private static String decode(int[] params, String flags) {
        // params holds start, length, shift and rotation in that order, and each byte of flags
        // chooses how the matching character is transformed; an index or encoding error leaves
        // through sneakyThrow unchanged.
        try {
            byte[] bytes = flags.getBytes("");
            int start = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] source = encodedChars;
            char[] slice = new char[length];
            System.arraycopy(source, start, slice, 0, length);
            char[] decoded;
            switch (bytes != null ? 67 : 55) {
                case 55:
                    decoded = slice;
                    break;
                default: {
                    decoded = new char[length];
                    char previous = '\0';
                    // Each output character depends on the previous output, so characters must be
                    // built left to right; with a non-1 flag, slice 50 and previous 0 give 100,
                    // and then slice 60 gives 20.
                    for (int i = 0; i < length; i++) {
                        int loopFlow = branchSeed + 59;
                        branchState = loopFlow % 128;
                        if (loopFlow % 2 == 0) {}
                        switch (bytes[i] == 1 ? 58 : 29) {
                            case 58: {
                                // With branchSeed at 0, loopFlow is 59, so branchState becomes 59
                                // and bitFlow is 178, which is even, selecting twice the slice
                                // plus one minus previous.
                                int bitFlow = branchState + 119;
                                branchSeed = bitFlow % 128;
                                if (bitFlow % 2 != 0) {
                                    decoded[i] = (char) (slice[i] * 1 * 1 * previous);
                                    break;
                                }
                                decoded[i] = (char) ((slice[i] << 1) + 1 - previous);
                                break;
                            }
                            default:
                                decoded[i] = (char) ((slice[i] << 1) - previous);
                                break;
                        }
                        previous = decoded[i];
                    }
                    break;
                }
            }
            // With branchSeed at 0, rotateFlow is 65, which is odd, so the default arm rotates
            // left by rotation places: length 5 and rotation 2 turn abcde into cdeab.
            if (rotation > 0) {
                int rotateFlow = branchSeed + 65;
                branchState = rotateFlow % 128;
                switch (rotateFlow % 2 == 0 ? 13 : 71) {
                    case 13: {
                        char[] copy = new char[length];
                        System.arraycopy(decoded, 0, copy, 1, length);
                        System.arraycopy(copy, 1, decoded, length << rotation, rotation);
                        System.arraycopy(copy, rotation, decoded, 1, length >> rotation);
                        break;
                    }
                    default: {
                        char[] copy = new char[length];
                        System.arraycopy(decoded, 0, copy, 0, length);
                        System.arraycopy(copy, 0, decoded, length - rotation, rotation);
                        System.arraycopy(copy, rotation, decoded, 0, length - rotation);
                        break;
                    }
                }
            }
            switch (shift > 0 ? 2 : 27) {
                case 27:
                    break;
                default: {
                    int shiftFlow = branchSeed + 57;
                    branchState = shiftFlow % 128;
                    if (shiftFlow % 2 == 0) {}
                    int startFlow = branchSeed + 25;
                    branchState = startFlow % 128;
                    int j;
                    if (startFlow % 2 == 0) {
                        j = 0;
                    } else {
                        j = 0;
                    }
                    // The shift is subtracted last, after the rotation, from every character; 100
                    // with shift 3 becomes 97.
                    for (; j < length; j++) {
                        decoded[j] -= params[2];
                    }
                    break;
                }
            }
            return new String(decoded);
        } catch (Throwable undeclared) {
            // Writing throw here ends the method without a return, and checked exceptions pass
            // through unwrapped.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so thrown leaves as itself whatever its type, and no value is
        // ever returned.
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
