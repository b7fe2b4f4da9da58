/*
 * Holds a quick-reply payload, a reference string plus an array of buttons, and converts it to and
 * from a JSONObject. The constructor reads the reference and turns each button entry into an
 * ICButton; toJSON writes the reference and, when buttons exist, an array that skips null entries.
 * JSON keys come from the private decode helper, which maps input codes through a lookup table.
 */
package com.galbevel.connect.core.messaging;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ICQuickReplyData {

    private String reference;
    /**
     * Stays null when the JSON has no button array or an empty one, so getButtons can return null.
     */
    private ICButton[] buttons;

    public ICQuickReplyData(JSONObject jsonObject) {

        this.setReference(jsonObject.optString(decode(-16777089 - Color.rgb(0, 0, 0),  null, null, "").intern()));

        JSONArray buttonsArray = jsonObject.optJSONArray(decode(126 - ImageFormat.getBitsPerPixel(0), null, null,  "").intern());

        if (buttonsArray != null) {

            int length = buttonsArray.length();

            if (length > 0) {

                ICButton[] tempArray = new ICButton[length];

                for (int i=0; i<length; i++) {
                    tempArray[i] = ICButton.fromJSON(buttonsArray.optJSONObject(i));
                }

                // Assigned only after every slot is filled; an empty JSON array leaves the field
                // null.
                this.buttons = tempArray;
            }
        }
    }

    private static char[] alphabet = new char[] {};
    /**
     * useBytes is tested first, so while both flags are true only the byte branch runs.
     */
    private static boolean useChars = true;
    private static boolean useBytes = true;
    private static int decodeOffset = 249;

    // Decodes an obfuscated string constant from bytes, chars or ints, depending on the flags above
    private static String decode(int offset, int[] array, String base,  String toDecode) {
        byte[] bytes;
        try {
            bytes = toDecode != null ? toDecode.getBytes("") : null;
        } catch (UnsupportedEncodingException e) {
            // sneakyThrow never returns; the throw keyword satisfies the compiler, and the checked
            // exception escapes unwrapped because the cast to T is erased.
            throw sneakyThrow(e);
        }
        char[] charArray = base != null ? base.toCharArray() : null;
        char[] tempAlphabet = alphabet;
        int shift = decodeOffset;
        if (useBytes) {
            int length = bytes.length;
            char[] tempArray = new char[length];
            for (int i = 0; i < length; i++) {
                // Input is read backwards, so for length 3 output 0 comes from input 2; the offset
                // is added here but subtracted in the other branches, then decodeOffset is
                // subtracted.
                tempArray[i] = (char) (tempAlphabet[bytes[(length - 1) - i] + offset] - shift);
            }
            return new String(tempArray);
        }
        if (useChars) {
            int length2 = charArray.length;
            char[] tempArray2 = new char[length2];
            for (int i = 0; i < length2; i++) {
                tempArray2[i] = (char) (tempAlphabet[charArray[(length2 - 1) - i] - offset] - shift);
            }
            return new String(tempArray2);
        }
        int length3 = array.length;
        char[] tempArray3 = new char[length3];
        for (int i = 0; i < length3; i++) {
            tempArray3[i] = (char) (tempAlphabet[array[(length3 - 1) - i] - offset] - shift);
        }
        return new String(tempArray3);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public ICButton[] getButtons() {
        return buttons;
    }

    public JSONObject toJSON() throws JSONException {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put(decode(127 - TextUtils.getCapsMode("", 0, 0),  null, null, "").intern(), reference);

        if (buttons != null && buttons.length > 0) {

            JSONArray buttonsArray = new JSONArray();

            // Null buttons are skipped, so the written array may be shorter than the field, or
            // empty.
            for (ICButton temp : buttons) {
                if (temp != null) {
                    buttonsArray.put(temp.toJSON());
                }
            }

            jsonObject.put(decode(127 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),  null, null, "").intern(), buttonsArray);
        }

        return jsonObject;
    }

    public static ICQuickReplyData fromJSON(JSONObject jsonObject) {
        return jsonObject != null ? new ICQuickReplyData(jsonObject) : null;
    }

}
