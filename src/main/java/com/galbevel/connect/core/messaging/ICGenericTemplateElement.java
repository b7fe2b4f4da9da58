/*
 * Holds one element of a generic message template (a title, a subtitle, image URLs and buttons)
 * and converts it to and from a JSONObject. toJSON writes each field only when it is non-empty and
 * hands each non-null button to ICButton.toJSON. fromJSON returns null for null input and
 * otherwise runs the private constructor, which reads the fields back, dropping blank or
 * unparseable image URLs. Every JSON key and log tag is built at run time by the private decode
 * helper and interned.
 */
package com.galbevel.connect.core.messaging;

import android.graphics.Color;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.cache.FileLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ICGenericTemplateElement {

    private String title;
    private String subtitle;
    /**
     * Starts empty so the constructor can append to it; the setter may still replace it with null,
     * which toJSON tolerates.
     */
    private List<URL> imageURLs = new ArrayList<>();
    private List<ICButton> buttons = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public List<URL> getImageURLs() {
        // Returns the live list, so a caller's changes show up in later toJSON output.
        return imageURLs;
    }

    public void setImageURLs(List<URL> imageURLs) {
        this.imageURLs = imageURLs;
    }

    public List<ICButton> getButtons() {
        return buttons;
    }

    public void setButtons(List<ICButton> buttons) {
        this.buttons = buttons;
    }

    /**
     * Converts the current object to its JSON representation
     *
     * @return A {@link JSONObject} representation of this object
     * @throws JSONException
     */

    public JSONObject toJSON() throws JSONException {

        JSONObject jsonObject = new JSONObject();

        // TextUtils.isEmpty is true for null and for an empty string, so the key is left out
        // rather than written with an empty value.
        if (!TextUtils.isEmpty(title)) {
            jsonObject.put(decode("", -1119628814 - Long.signum(ExpandableListView.getPackedPositionForGroup(0)), (char) (32112 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)),  "",  "").intern(), title);
        }

        if (!TextUtils.isEmpty(subtitle)) {
            jsonObject.put(decode("", TextUtils.getOffsetAfter("", 0), (char) (Long.signum(android.os.Process.getElapsedCpuTime()) - 1),  "",  "").intern(), subtitle);
        }

        if (imageURLs != null && imageURLs.size() > 0) {

            JSONArray imageUrlArray = new JSONArray();

            for (URL imageURL: imageURLs) {
                imageUrlArray.put(imageURL);
            }

            jsonObject.put(decode("",  Color.red(0) - 659153156, (char) Color.argb(0, 0, 0, 0), "", "").intern(), imageUrlArray);
        }

        if (buttons != null && buttons.size() > 0) {

            JSONArray buttonsArray = new JSONArray();

            // Null entries are skipped, but the size check above counts them, so a list holding
            // only nulls still puts an empty array into the object.
            for (ICButton button: buttons) {

                if (button != null) {
                    buttonsArray.put(button.toJSON());
                }
            }

            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            // The three-way comparison turns the float into -1, 0 or 1, which is subtracted from
            // the constant to form the decode offset.
            jsonObject.put(decode("",  -240413018 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1), (char) (ViewConfiguration.getJumpTapTimeout() >> 16), "", "").intern(), buttonsArray);
        }

        return jsonObject;
    }

    /**
     * Returns a {@link ICGenericTemplateElement} object that represents the specified JSON object
     *
     * @param jsonObject
     * @return A fully instantiate {@link ICGenericTemplateElement} object
     */

    public static ICGenericTemplateElement fromJSON(JSONObject jsonObject) {
        return (jsonObject != null) ? new ICGenericTemplateElement(jsonObject) : null;
    }

    /**
     * Private constructor that converts a JSON object into an {@link ICGenericTemplateElement} object
     *
     * @param jsonObject
     */

    private ICGenericTemplateElement(JSONObject jsonObject) {

        // optString returns an empty string for an absent key, so title and subtitle become empty
        // rather than null, and toJSON omits them again.
        this.setTitle(jsonObject.optString(decode("",  PhoneNumberUtils.toaFromString("") - 1119628943, (char) (32111 - TextUtils.indexOf("", '0')),  "",  "").intern()));
        this.setSubtitle(jsonObject.optString(decode("",  TextUtils.lastIndexOf("", '0', 0, 0) + 1, (char) (ViewConfiguration.getScrollDefaultDelay() >> 16),  "",  "").intern()));

        JSONArray imageArray = jsonObject.optJSONArray(decode("",  TextUtils.indexOf("", "") - 659153156, (char) (-1 - Long.signum(ExpandableListView.getPackedPositionForChild(0, 0))), "", "").intern());

        if (imageArray != null) {

            int arrayLength = imageArray.length();

            if (arrayLength > 0) {

                for (int i=0; i<arrayLength; i++) {

                    try {

                        // Each entry is parsed in its own try, so a malformed entry is logged and
                        // skipped while later ones are still read; one malformed and one valid URL
                        // string yield a one-element list.
                        String urlString = imageArray.optString(i);

                        if (!TextUtils.isEmpty(urlString)) {
                            URL url = new URL(urlString);
                            imageURLs.add(url);

                        }
                    } catch (MalformedURLException e) {
                        if (FileLogger.isLoggable(LogCategory.DEBUG)) {
                            FileLogger.log(LogCategory.DEBUG, decode("",  -1198627665 - Color.green(0), (char) (13289 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)), "", "").intern(), e.toString());
                        }
                    }
                }

                this.setImageURLs(imageURLs);
            }
        }

        JSONArray buttonsArray = jsonObject.optJSONArray(decode("",  -240413019 - ExpandableListView.getPackedPositionChild(0L), (char) TextUtils.indexOf("", ""), "", "").intern());

        if (buttonsArray != null) {

            int arrayLength = buttonsArray.length();

            if (arrayLength > 0) {

                for (int i=0; i<arrayLength; i++) {
                    // optJSONObject gives null for an entry that is not an object; whatever
                    // ICButton.fromJSON returns is appended as is, and toJSON later skips null
                    // buttons.
                    buttons.add(ICButton.fromJSON(buttonsArray.optJSONObject(i)));
                }

                this.setButtons(buttons);
            }
        }
    }
    /**
     * XORed into every decoded character together with keyMaskA and keyMaskChar.
     */
    private static long keyMaskLong=(-4489641816855001575L );
    private static int keyMaskA;
    private static char keyMaskChar;

    // Decodes an obfuscated string constant
    private static String decode(String state, int offset, char seed, String cipherText, String key) {
        char[] keyChars = key != null ? key.toCharArray() : null;
        char[] cipherChars = cipherText != null ? cipherText.toCharArray() : null;
        char[] stateChars = state != null ? state.toCharArray() : null;
        // Cloning keeps the in-place seeding and mixing below from altering the caller's arrays.
        char[] stateCopy = stateChars.clone();
        char[] keyCopy = keyChars.clone();
        stateCopy[0] = (char) (seed ^ stateCopy[0]);
        keyCopy[2] += (char) offset;
        int length = cipherChars.length;
        char[] cArr = new char[length];
        for (int i = 0; i < length; i++) {
            // advances the cipher state for the next character
            com.d.c.ModularMixer.mixStep(stateCopy, keyCopy, i);
            // The index (i + 3) % 4 cycles 3, 0, 1, 2, so character 0 uses stateCopy[3] and
            // character 1 uses stateCopy[0], each read after mixStep has run for that position.
            cArr[i] = (char) (int) (cipherChars[i] ^ stateCopy[(i + 3) % 4] ^ keyMaskLong ^ keyMaskA ^ keyMaskChar);
        }
        return new String(cArr);
    }

}
