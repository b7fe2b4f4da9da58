/*
 * Turns a JSON attachment object into one of five ICAttachment subclasses, chosen by a type field.
 * The type text is cut at a separator, then matched with a switch on its hashCode followed by
 * equals. That yields an index from 0 to 4, and a second switch maps the index to a constructor.
 * Unknown, missing or empty types give null. Field names and type names are decoded by unscramble,
 * which deciphers chars two at a time with CharTeaDecipher and four static key chars.
 */
package com.galbevel.connect.core.internal.attachments;

import android.text.TextUtils;

import com.d.c.CharTeaDecipher;
import com.galbevel.connect.core.messaging.ICAttachment;
import com.galbevel.connect.core.messaging.ICAudioAttachment;
import com.galbevel.connect.core.messaging.ICImageAttachment;
import com.galbevel.connect.core.messaging.ICLocationAttachment;
import com.galbevel.connect.core.messaging.ICMediaAttachment;
import com.galbevel.connect.core.messaging.ICVideoAttachment;

import org.json.JSONObject;

public final class AttachmentFactory {
    private static int baseCounter = 0;
    private static int nextCounter = 1;
    /**
     * These four chars form the key for decryptBlock and are passed in the order param4, param1,
     * param3, param2.
     */
    private static char param1 = '\u6a83';
    private static char param2 = '\ued54';
    private static char param3 = '\u6de4';
    private static char param4 = '\u4de7';

    public static ICAttachment createAttachment(JSONObject object) {
        int typeIndex;
        int i = baseCounter + 25;
        nextCounter = i % 128;
        // optString yields an empty string when the field is absent, so a missing type falls into
        // the empty branch.
        String str = object.optString(unscramble("").intern());
        if (TextUtils.isEmpty(str)) {
            str = "";
        } else {
            // keep only the part before the separator
            int index = str.indexOf(unscramble("").intern());
            // Only the part before the first separator decides the type. Without a separator the
            // whole text is used.
            if (index != -1) {
                str = str.substring(0, index);
            }
        }
        // Different strings can share a hash, so each case still checks equals. An empty type
        // hashes to 0, reaches default and ends as null.
        switch (str.hashCode()) {
            case 3143036:
                typeIndex = str.equals(unscramble("").intern()) ? 2 : -1;
                break;
            case 93166550:
                typeIndex = str.equals(unscramble("").intern()) ? 4 : -1;
                break;
            case 100313435:
                if (str.equals(unscramble("").intern())) {
                    int i2 = baseCounter + 45;
                    nextCounter = i2 % 128;
                    typeIndex = 0;
                    break;
                }
                typeIndex = -1;
                break;
            case 112202875:
                typeIndex = str.equals(unscramble("").intern()) ? 1 : -1;
                break;
            case 1901043637:
                if (str.equals(unscramble("").intern())) {
                    int i3 = nextCounter + 77;
                    baseCounter = i3 % 128;
                    typeIndex = 3;
                    break;
                }
                typeIndex = -1;
                break;
            default:
                typeIndex = -1;
                break;
        }
        // Index 0 is image, 1 video, 2 media, 3 location and 4 audio. Each constructor is handed
        // the whole JSON object.
        switch (typeIndex) {
            case 0:
                return new ICImageAttachment(object);
            case 1:
                return new ICVideoAttachment(object);
            case 2:
                return new ICMediaAttachment(object);
            case 3:
                return new ICLocationAttachment(object);
            case 4:
                return new ICAudioAttachment(object);
            default:
                // Callers must handle null for any type that was not recognised.
                return null;
        }
    }

    /**
     * Deciphers input in two-char blocks with the static key. The first deciphered char is the
     * length of the text that follows it.
     */
    private static String unscramble(String input) {
        int i = nextCounter + 19;
        baseCounter = i % 128;
        int i2 = i % 2;
        char[] charArray = input.toCharArray();
        char[] param = new char[charArray.length];
        int i3 = 0;
        char[] block = new char[2];
        while (i3 < charArray.length) {
            int i4 = nextCounter + 99;
            baseCounter = i4 % 128;
            int i5 = i4 % 2;
            block[0] = charArray[i3];
            // Reads the pair partner, so input must have an even length.
            block[1] = charArray[i3 + 1];
            CharTeaDecipher.decryptBlock(block, param4, param1, param3, param2);
            param[i3] = block[0];
            param[i3 + 1] = block[1];
            i3 += 2;
            int i6 = nextCounter + 27;
            baseCounter = i6 % 128;
        }
        // the first decoded char holds the length of the text
        char size = param[0];
        // size must be at most the deciphered length minus one, or the String constructor throws.
        return new String(param, 1, size);
    }
}
