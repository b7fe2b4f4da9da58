/*
 * Audio attachment that adds a duration to the media attachment's JSON form. The constructor reads
 * the duration under a decoded key, and toJSON writes it back under the same key on top of the
 * parent's output, so the two round trip. fromJSON returns null for null input instead of
 * throwing.
 */
package com.galbevel.connect.core.messaging;

import org.json.JSONException;
import org.json.JSONObject;

public class ICAudioAttachment extends ICMediaAttachment {
    /**
     * These four fields feed decodeString, the only source of the duration key.
     */
    private static int lengthBase = 101;
    private static int tableOffset = -1356856402;
    private static byte[] decodeTable = {};
    private static int charBase = 1888104926;
    private long duration;

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public ICAudioAttachment(JSONObject json) {
        super(json);
        // optLong yields 0 when the key is absent or not a number, so a missing duration reads as
        // 0.
        setDuration(json.optLong(decodeString().intern()));
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject output = super.toJSON();
        output.put(decodeString().intern(), this.duration);
        return output;
    }

    public static ICAudioAttachment fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new ICAudioAttachment(json);
    }

    public ICAudioAttachment() {
    }

    // Rebuilds a string from the encoded byte table
    private static String decodeString() {
        StringBuilder sb = new StringBuilder();
        // With lengthBase 101 this gives 101 - 102 = -1, so fromTable is true and the length is
        // read from the table.
        int length = lengthBase - 102;
        boolean fromTable = length == -1;
        if (fromTable) {
            if (decodeTable != null) {
                // tableOffset + 1356856402 is -1356856402 + 1356856402 = 0, so the length comes
                // from the first table entry.
                length = (byte) (decodeTable[tableOffset + 1356856402] + lengthBase);
            } else {
                length = (short) (((short[]) null)[tableOffset + 1356856402] + lengthBase);
            }
        }
        if (length > 0) {
            // Reading starts at the last character slot and moves backward, one past the length
            // entry.
            int index = length + 1356856402 - 2 + tableOffset + (fromTable ? 1 : 0);
            char c = (char) (-1888104826 + charBase);
            sb.append(c);
            for (int count = 1; count < length; count++) {
                if (decodeTable != null) {
                    // Each later character is the previous one plus the table entry minus 62,
                    // XORed with 6.
                    c = (char) (((byte) (decodeTable[index] - 62) ^ 6) + c);
                } else {
                    c = (char) (((short) (((short[]) null)[index] - 62) ^ 6) + c);
                }
                index--;
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
