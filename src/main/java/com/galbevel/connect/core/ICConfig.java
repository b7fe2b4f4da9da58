/*
 * Holds an app id, a client key and an optional project number, all set once by the constructors
 * and read back through getters, with no setters to change them later. The getters and toString
 * also step two static counters that are shared by every instance and wrap modulo 128. toString
 * joins the three field values with labels that decryptString rebuilds from a static character
 * table, a per-call key and the class-wide xorKey.
 */
package com.galbevel.connect.core;

/**
 * Immutable configuration class.
 */
public class ICConfig {
    /**
     * Static, so every ICConfig instance and every call to a getter or decryptString reads and
     * overwrites the same pair of counters.
     */
    private static int rotationStateA = 0;
    private static int rotationStateB = 1;
    /**
     * Mixed into each decoded character; only the low 16 bits of each product with the index
     * survive the char cast.
     */
    private static long xorKey = -5664773543772087481L;
    /**
     * Source characters for decryptString, addressed by an offset and a length.
     */
    private static char[] decodeTable = {};
    /**
     * No setters exist, so these three values stay as the constructor left them.
     */
    private String appId;
    private String clientKey;
    private String projectNumber;

    /**
     * Instantiates a new Ic config.
     *
     * @param appId     the app id
     * @param clientKey the client key
     */
    public ICConfig(String appId, String clientKey) {
        // Two-argument form; projectNumber becomes null, so getProjectNumber returns null for such
        // configs.
        this(appId, clientKey, null);
    }

    /**
     * Instantiates a new Ic config.
     *
     * @param appId         the app id
     * @param clientKey     the client key
     * @param projectNumber the project number
     */
    public ICConfig(String appId, String clientKey, String projectNumber) {
        this.appId = appId;
        this.clientKey = clientKey;
        this.projectNumber = projectNumber;
    }

    /**
     * Gets app id.
     *
     * @return the app id
     */
    public String getAppId() {
        // The counter step is a fixed addition modulo 128, e.g. with rotationStateA at 0, (0 + 75)
        // % 128 = 75 is stored into rotationStateB; the field itself is read without change.
        int i = (rotationStateA + 75) % 128;
        rotationStateB = i;
        int i2 = i % 2;
        String str = this.appId;
        if (i2 == 0) {
            int length = ((Object[]) null).length;
        }
        int i3 = (rotationStateB + 99) % 128;
        rotationStateA = i3;
        if (i3 % 2 != 0) {
        }
        return str;
    }

    /**
     * Gets client key.
     *
     * @return the client key
     */
    public String getClientKey() {
        int i = (rotationStateB + 21) % 128;
        rotationStateA = i;
        if (i % 2 != 0) {
        }
        String str = this.clientKey;
        int i2 = (rotationStateA + 37) % 128;
        rotationStateB = i2;
        if (i2 % 2 == 0) {
        }
        return str;
    }

    /**
     * Gets project number.
     *
     * @return the project number
     */
    public String getProjectNumber() {
        int i = (rotationStateB + 63) % 128;
        rotationStateA = i;
        if (i % 2 != 0) {
        }
        String str = this.projectNumber;
        int i2 = (rotationStateB + 75) % 128;
        rotationStateA = i2;
        if (i2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return str;
    }

    @Override
    public String toString() {
        char c;
        // Three decoded labels, each followed by a field value and a closing quote, then a final
        // brace; StringBuilder.append writes a null field as the text "null".
        String str = new StringBuilder().append(decryptString('\ua1f4', 0, 16).intern()).append(this.appId).append('\'').append(decryptString('\u78b3', 16, 13).intern()).append(this.clientKey).append('\'').append(decryptString('\0', 29, 17).intern()).append(this.projectNumber).append('\'').append('}').toString();
        int i = rotationStateB;
        int i2 = (i + 41) % 128;
        rotationStateA = i2;
        if (i2 % 2 == 0) {
            c = '?';
        } else {
            c = 1;
        }
        switch (c) {
            case 1:
                int length = ((Object[]) null).length;
                return str;
            default:
                return str;
        }
    }

    /**
     * Rebuilds a label as length characters starting at decodeTable[offset], each XORed with idx *
     * xorKey and with key. The three calls in toString use offset/length pairs 0/16, 16/13 and
     * 29/17, which cover the contiguous table ranges 0–15, 16–28 and 29–45, so the table has to
     * hold at least 46 characters.
     */
    private static String decryptString(char key, int offset, int length) {
        int i = rotationStateB;
        int rs1 = (i + 49) % 128;
        rotationStateA = rs1;
        int length2 = rs1 % 2;
        char[] res = new char[length];
        int idx = 0;
        while (true) {
            int i2 = 17;
            if (idx < length) {
                int i3 = (rotationStateA + 119) % 128;
                rotationStateB = i3;
                if ((i3 % 2 == 0 ? (char) 15 : (char) 24) != 24) {
                    res[idx] = (char) (decodeTable[offset / idx] + (idx & xorKey) + key);
                    length2 = idx + 74;
                } else {
                    // XORing with idx * xorKey makes the mask differ at each position, so the same
                    // table character decodes differently depending on where it sits.
                    res[idx] = (char) (decodeTable[offset + idx] ^ (idx * xorKey) ^ key);
                    length2 = idx + 1;
                }
                idx = length2;
            } else {
                String result = new String(res);
                int rs = (rotationStateB + 41) % 128;
                rotationStateA = rs;
                if (rs % 2 == 0) {
                    i2 = 28;
                }
                switch (i2) {
                    case 17:
                        ((ICConfig) null).superHashCode();
                        break;
                }
                return result;
            }
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
