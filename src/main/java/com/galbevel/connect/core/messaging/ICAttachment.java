package com.galbevel.connect.core.messaging;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ICAttachment {
    private static char[] decodeTable = {};
    private String contentType;

    public String getContentType() {
        return this.contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public ICAttachment(JSONObject json) {
        setContentType(json.optString(decodeField(new int[]{}, "").intern()));
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject output = new JSONObject();
        output.put(decodeField(new int[]{}, "").intern(), this.contentType);
        return output;
    }

    public static ICAttachment fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new ICAttachment(json);
    }

    public ICAttachment() {
    }

    // Rebuilds a string from a slice of the encoded char table
    private static String decodeField(int[] values, String input) {
        byte[] remap;
        try {
            remap = input.getBytes("");
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
        int length = values[0];
        int shift = values[1];
        int offset = values[2];
        int xor = values[3];
        char[] field = new char[shift];
        System.arraycopy(decodeTable, length, field, 0, shift);
        char[] output;
        if (remap != null) {
            output = new char[shift];
            char mask = '\u0000';
            for (int i = 0; i < shift; i++) {
                if (remap[i] == (byte) 1) {
                    output[i] = (char) (((field[i] << 1) + 1) - mask);
                } else {
                    output[i] = (char) ((field[i] << 1) - mask);
                }
                mask = output[i];
            }
        } else {
            output = field;
        }
        if (xor > 0) {
            char[] copy = new char[shift];
            System.arraycopy(output, 0, copy, 0, shift);
            System.arraycopy(copy, 0, output, shift - xor, xor);
            System.arraycopy(copy, xor, output, 0, shift - xor);
        }
        char[] reversed = new char[shift];
        for (int i = 0; i < shift; i++) {
            reversed[i] = output[(shift - i) - 1];
        }
        if (offset > 0) {
            for (int i = 0; i < shift; i++) {
                reversed[i] -= values[2];
            }
        }
        return new String(reversed);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
