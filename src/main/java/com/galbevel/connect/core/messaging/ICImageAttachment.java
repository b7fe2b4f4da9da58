/*
 * Image attachment that adds a preview bitmap to the media attachment, carried in JSON as a string
 * produced and read by BitmapCodec under a decoded key. The constructor decodes the preview from
 * that key, and toJSON encodes it back on top of the parent's output.
 */
package com.galbevel.connect.core.messaging;

import android.graphics.Bitmap;

import com.galbevel.connect.core.internal.crypto.BitmapCodec;

import org.json.JSONException;
import org.json.JSONObject;

public class ICImageAttachment extends ICMediaAttachment {
    private Bitmap previewImage;

    public Bitmap getPreviewImage() {
        return this.previewImage;
    }

    public void setPreviewImage(Bitmap previewImage) {
        this.previewImage = previewImage;
    }

    public ICImageAttachment(JSONObject json) {
        super(json);
        setPreviewImage(BitmapCodec.decodeBitmap(json.optString(decodeString("").intern())));
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject output = super.toJSON();
        String decodeString = decodeString("").intern();
        // With no preview this is null, and org.json's put with a null value removes the key, so
        // the output then has no preview entry.
        String encodeBitmap = this.previewImage != null ? BitmapCodec.encodeBitmap(this.previewImage) : null;
        output.put(decodeString, encodeBitmap);
        return output;
    }

    public static ICImageAttachment fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new ICImageAttachment(json);
    }

    public ICImageAttachment() {
    }

    // Shifts, rotates and reverses the seven encoded characters
    private static String decodeString(String input) {
        // The input needs at least seven characters; only the first seven are read.
        char[] teor = input.toCharArray();
        char[] res = new char[7];
        for (int j = 0; j < 7; j++) {
            // The two steps together add 110 to each character (172 - 62).
            res[j] = (char) (teor[j] + 172);
            res[j] = (char) (res[j] - 62);
        }
        char[] tmp = new char[7];
        System.arraycopy(res, 0, tmp, 0, 7);
        // Rotates right by one, moving the last character to the front; for example, ABCDEFG
        // becomes GABCDEF, and the reversal below turns that into FEDCBAG.
        System.arraycopy(tmp, 0, res, 1, 6);
        System.arraycopy(tmp, 6, res, 0, 1);
        char[] reversed = new char[7];
        for (int i = 0; i < 7; i++) {
            reversed[i] = res[7 - i - 1];
        }
        return new String(reversed);
    }
}
