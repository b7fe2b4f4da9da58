/*
 * Holds one interactive button's data (type, identifier, image and action URLs, title and a JSON
 * payload) and moves it between three forms. fromJSON builds it from a JSON object, and toJSON
 * writes it back out. writeToParcel writes it to an Android Parcel, and the protected constructor
 * reads it back in the same field order. Every JSON key and log tag comes from decode at run time,
 * which runs CharTeaDecipher over two-char blocks with the four static key chars. A malformed URL
 * is logged and leaves its field null instead of aborting construction.
 */
package com.galbevel.connect.core.messaging;

import android.os.Parcel;
import android.text.TextUtils;

import com.d.c.CharTeaDecipher;
import com.galbevel.connect.core.enums.ICInteractiveDataType;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ICButton {

    private ICInteractiveDataType type;
    private String identifier;
    private URL imageUrl;
    private URL actionUrl;
    private String title;
    private JSONObject payload;

    /**
     * Values are read in exactly the order writeToParcel writes them, so changing one order
     * without the other shifts every later field. The payload arrives as a string and is
     * re-parsed, and a parse failure leaves the payload null.
     */
    protected ICButton(Parcel in) {
        type = (ICInteractiveDataType) in.readValue(ICInteractiveDataType.class.getClassLoader());
        identifier = (String) in.readValue(String.class.getClassLoader());
        imageUrl = (URL) in.readValue(String.class.getClassLoader());
        actionUrl = (URL) in.readValue(String.class.getClassLoader());
        title = (String) in.readValue(String.class.getClassLoader());
        String payloadText = (String) in.readValue(String.class.getClassLoader());
        try {
            payload = payloadText != null ? new JSONObject(payloadText) : null;
        } catch (JSONException e) {
            payload = null;
        }
    }

    /**
     * optString returns "" for a missing key, so identifier and title become "" rather than null,
     * and fromStringId receives "" when the type is absent. optJSONObject gives a null payload
     * when that key is missing or not an object.
     */
    private ICButton(JSONObject json) {
        setType(ICInteractiveDataType.fromStringId(json.optString(decode("").intern())));
        identifier = json.optString(decode("").intern());
        String localImageUrl = json.optString(decode("").intern());
        // An empty or absent URL string leaves the field null without logging. Only a non-empty
        // string that URL rejects reaches the logger.
        if (!TextUtils.isEmpty(localImageUrl)) {
            try {
                this.imageUrl = new URL(localImageUrl);
            }
            catch (MalformedURLException ex) {
                if (FileLogger.isLoggable(LogCategory.ERROR)) {
                    FileLogger.log(LogCategory.ERROR, decode("").intern(), ex.toString());
                }
            }
        }
        String localActionUrl = json.optString(decode("").intern());
        if (!TextUtils.isEmpty(localActionUrl)) {
            try {
                this.actionUrl = new URL(localActionUrl);
            }
            catch (MalformedURLException ex) {
                if (FileLogger.isLoggable(LogCategory.ERROR)) {
                    FileLogger.log(LogCategory.ERROR, decode("").intern(), ex.toString());
                }
            }
        }
        title = json.optString(decode("").intern());
        payload = json.optJSONObject(decode("").intern());
    }

    public ICInteractiveDataType getType() { return this.type; }
    public void setType(ICInteractiveDataType type) { this.type = type; }
    public String getIdentifier() { return this.identifier; }
    public URL getImageURL() { return this.imageUrl; }
    public String getTitle() { return this.title; }
    public JSONObject getPayload() { return this.payload; }
    public URL getActionURL() { return this.actionUrl; }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(type);
        dest.writeValue(identifier);
        dest.writeValue(imageUrl);
        dest.writeValue(actionUrl);
        dest.writeValue(title);
        // The JSONObject is sent as its text form, which the Parcel constructor parses back.
        dest.writeValue(payload != null ? payload.toString() : null);
    }

    /**
     * Returns 0 because no special objects such as file descriptors are written.
     */
    public int describeContents() { return 0; }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Type, identifier, title and payload are emitted only when present, but both URL keys are
        // always written, with "" for a null URL. On reading, that "" is skipped, so a null URL
        // comes back null.
        if (!(this.type == null)) {
            json.put(decode("").intern(), this.type.toStringId());
        }
        if (!TextUtils.isEmpty(identifier)) {
            json.put(decode("").intern(), identifier);
        }
        String imageKey = decode("").intern();
        String imageValue = imageUrl != null ? imageUrl.toString() : "";
        json.put(imageKey, imageValue);
        String actionKey = decode("").intern();
        String actionValue = actionUrl != null ? actionUrl.toString() : "";
        json.put(actionKey, actionValue);
        if (!TextUtils.isEmpty(title)) {
            json.put(decode("").intern(), title);
        }
        if (!(this.payload == null)) {
            json.put(decode("").intern(), this.payload);
        }
        return json;
    }

    /**
     * A null input yields null instead of throwing.
     */
    public static ICButton fromJSON(JSONObject json) { return json != null ? new ICButton(json) : null; }

    /**
     * Together, these four chars form the key passed to decryptBlock for every block.
     */
    private static char keyA = '\uc22e';
    private static char keyB = '\ua0aa';
    private static char keyC = '\u4b17';
    private static char keyD = '\u8770';

    // Decodes the string two chars at a time; the first decoded char holds the length of the result.
    private static String decode(String str){
        char[] sArray = str.toCharArray();
        char[] result = new char[sArray.length];
        char[] temp = new char[2];
        // Each step reads sArray[i + 1], so the input must have an even length.
        for (int i = 0; i < sArray.length; i += 2) {
            temp[0] = sArray[i];
            temp[1] = sArray[i + 1];
            CharTeaDecipher.decryptBlock(temp, keyA, keyB, keyC, keyD);
            result[i] = temp[0];
            result[i + 1] = temp[1];
        }
        // The first decoded char is used as a count. For example, a value of 5 returns result[1]
        // through result[5].
        return new String(result, 1, result[0]);}
}
