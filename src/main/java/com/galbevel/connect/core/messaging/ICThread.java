/*
 * Holds one messaging thread (id, title, creation and update dates, type, external id, category,
 * extras bundle and status) and converts it to and from an org.json JSONObject. fromJSON hands a
 * non-null object to the private constructor, which reads each field by a key built with
 * decodeString, while toJSON writes the fields back under keys built from the same offset, key and
 * length triples in its main branches. toString builds on toJSON. The getters and setters also
 * update the static counters KickAssPath and KickAssRatio, which are shared by all instances and
 * are not synchronized.
 */
package com.galbevel.connect.core.messaging;

import android.os.Bundle;
import android.text.TextUtils;

import com.bundle.json.JsonBundleConverter;
import com.galbevel.connect.core.enums.ICThreadStatus;
import com.galbevel.connect.core.enums.ICThreadType;
import com.galbevel.connect.core.internal.crypto.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO representation of a messaging thread
 */
public class ICThread {
    /**
     * Each update sets one counter to (the other counter + a constant) % 128, so both stay in
     * 0..127; for example, with KickAssRatio at its start value of 1, getTitle sets KickAssPath to
     * (1 + 55) % 128 = 56.
     */
    private static int KickAssPath = 0;
    private static int KickAssRatio = 1;
    /**
     * ballistic is the multiplier and ballisticFact the character table that decodeString reads
     * from to build the JSON keys and the text used by toString.
     */
    private static long ballistic = -3528206869488425076L;
    private static char[] ballisticFact = {};
    private String id;
    private String title;
    private Bundle extrasBundle;
    private Date createdAt;
    private Date updatedAt;
    private ICThreadType type;
    private String externalId;
    private String category;
    private ICThreadStatus status;

    /**
     * New threads start as Conversation with an empty Bundle, so getExtras is non-null until
     * setExtras replaces it, and toJSON always has a type to write.
     */
    public ICThread() {
        type = ICThreadType.Conversation;
        extrasBundle = new Bundle();
    }

    public String getId() {
        int i = KickAssPath + 41;
        KickAssRatio = i % 128;
        String str = id;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        int i4 = KickAssRatio + 125;
        KickAssPath = i4 % 128;
        return str;
    }

    public String getTitle() {
        int i = KickAssRatio + 55;
        KickAssPath = i % 128;
        String str = title;
        int i2 = KickAssRatio + 117;
        KickAssPath = i2 % 128;
        if ((i2 % 2 != 0 ? 'Z' : 'T') != 'T') {
            throw new NullPointerException();
        }
        return str;
    }

    /**
     * Called by the JSON constructor, so a title read from JSON passes through here as well as
     * through direct calls.
     */
    public void setTitle(String str) {
        int i = KickAssRatio + 31;
        KickAssPath = i % 128;
        title = str;
        int i2 = KickAssRatio + 15;
        KickAssPath = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 57 / 0;
        }
    }

    public String getCategory() {
        int i = KickAssRatio + 77;
        KickAssPath = i % 128;
        String str = category;
        int i3 = KickAssRatio + 77;
        KickAssPath = i3 % 128;
        return str;
    }

    public void setCategory(String str) {
        int i2 = KickAssPath + 37;
        KickAssRatio = i2 % 128;
        category = str;
        if (i2 % 2 == 0) {
            throw new NullPointerException();
        }
        int plus = KickAssRatio + 17;
        KickAssPath = plus % 128;
        if (plus % 2 != 0) {
            throw new NullPointerException();
        }
    }

    public String getExternalId() {
        String str;
        int i = KickAssPath + 25;
        KickAssRatio = i % 128;
        String str2 = externalId;
        int i3 = KickAssRatio + 41;
        KickAssPath = i3 % 128;
        if ((i3 % 2 != 0 ? '-' : 2) != 2) {
            int length = ((Object[]) null).length;
            str = str2;
        } else {
            str = str2;
        }
        return str;
    }

    public void setExternalId(String str) {
        int i = KickAssPath + 107;
        KickAssRatio = i % 128;
        externalId = str;
        int i2 = KickAssPath + 117;
        KickAssRatio = i2 % 128;
        if (i2 % 2 == 0) {
            int i3 = 22 / 0;
        }
    }

    public ICThreadType getType() {
        int i = KickAssRatio + 95;
        KickAssPath = i % 128;
        ICThreadType threadType = type;
        int i2 = KickAssPath + 25;
        KickAssRatio = i2 % 128;
        if ((i2 % 2 == 0 ? ',' : (char) 4) == 4) {
            return threadType;
        }
        throw new NullPointerException();
    }

    /**
     * createdAt has no setter here and is only assigned by the JSON constructor, so it stays null
     * for threads built with the public constructor.
     */
    public Date getCreatedAt() {
        int i = KickAssRatio + 113;
        KickAssPath = i % 128;
        Date date = createdAt;
        int i3 = KickAssPath + 45;
        KickAssRatio = i3 % 128;
        if (i3 % 2 != 0) {
            return date;
        }
        throw new NullPointerException();
    }

    public Date getUpdatedAt() {
        Date date;
        int i = KickAssPath + 1;
        KickAssRatio = i % 128;
        int i2 = i % 2 == 0 ? 0 : 'F';
        Date date2 = updatedAt;
        if (i2 == 'F') {
            date = date2;
        } else {
            throw new NullPointerException();
        }
        int i3 = KickAssRatio + 55;
        KickAssPath = i3 % 128;
        if ((i3 % 2 == 0 ? (char) 15 : 17) == 17) {
            int length = ((Object[]) null).length;
        }
        return date;
    }

    /**
     * Package-private and final, so only code in this package can change the update time, and
     * subclasses cannot override it.
     */
    final void setUpdatedAt(Date date) {
        int i = KickAssRatio + 9;
        KickAssPath = i % 128;
        updatedAt = date;
        if (i % 2 != 0) {
            int i2 = 24 / 0;
        }
        int i3 = KickAssRatio + 27;
        KickAssPath = i3 % 128;
    }

    /**
     * Returns the stored Bundle itself rather than a copy, so callers that change it change this
     * thread's extras.
     */
    public Bundle getExtras() {
        Bundle bundle;
        int i = KickAssRatio + 101;
        KickAssPath = i % 128;
        if (i % 2 != 0) {
            bundle = extrasBundle;
            int i2 = 6 / 0;
        } else {
            bundle = extrasBundle;
        }
        int i3 = KickAssPath + 111;
        KickAssRatio = i3 % 128;
        if (i3 % 2 == 0) {
            throw new NullPointerException();
        }
        return bundle;
    }

    public void setExtras(Bundle bundle) {
        int i2 = KickAssRatio + 113;
        KickAssPath = i2 % 128;
        extrasBundle = bundle;
        if (i2 % 2 != 0) {
            throw new NullPointerException();
        }
    }

    public ICThreadStatus getStatus() {
        ICThreadStatus threadStatus;
        int i = KickAssPath + 95;
        KickAssRatio = i % 128;
        if (i % 2 == 0) {
            threadStatus = status;
            int i2 = 13 / 0;
        } else {
            threadStatus = status;
        }
        return threadStatus;
    }

    /**
     * Package-private like setUpdatedAt, so the status is set either from JSON or by code in this
     * package.
     */
    final void setStatus(ICThreadStatus threadStatus) {
        int i = KickAssPath + 41;
        KickAssRatio = i % 128;
        status = threadStatus;
        int i2 = KickAssRatio + 51;
        KickAssPath = i2 % 128;
    }

    /**
     * org.json's optString returns an empty string for a missing key, so an absent id, title,
     * external id or category is stored as "" rather than null; optJSONObject returns null when
     * the extras key is missing or is not an object, and that null is passed to
     * JsonBundleConverter.toBundle.
     */
    private ICThread(JSONObject json) {
        id = json.optString(decodeString(0, '\u771b', 2).intern());
        setTitle(json.optString(decodeString(2, '\ue0c7', 5).intern()));
        createdAt = DateUtils.parseDate(json.optString(decodeString(7, '\u52ab', 10).intern()));
        updatedAt = DateUtils.parseDate(json.optString(decodeString(17, '\ueaf3', 10).intern()));
        type = ICThreadType.fromStringId(json.optString(decodeString(27, '\u00a8', 4).intern()));
        setExternalId(json.optString(decodeString(31, '\u478e', 10).intern()));
        setCategory(json.optString(decodeString(41, '\0', 8).intern()));
        setExtras(JsonBundleConverter.toBundle(json.optJSONObject(decodeString(49, '\0', 6).intern())));
        status = ICThreadStatus.fromStringId(json.optString(decodeString(55, '\0', 6).intern()));
    }

    /**
     * Writes only the fields that carry a value: strings are skipped when TextUtils.isEmpty is
     * true, and dates, type and status are skipped when null. For example, a new thread given only
     * the id "t1" produces two keys, the id and the type.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        if (!TextUtils.isEmpty(id)) {
            json.put(decodeString(0, '\u771b', 2).intern(), id);
        }
        if (!TextUtils.isEmpty(title)) {
            json.put(decodeString(2, '\ue0c7', 5).intern(), title);
        }
        // Dates are written as text through DateUtils.formatDate, which is the form the
        // constructor reads back with DateUtils.parseDate.
        if (createdAt != null) {
            int i2 = KickAssRatio + 91;
            KickAssPath = i2 % 128;
            json.put(decodeString(7, '\u52ab', 10).intern(), DateUtils.formatDate(createdAt));
        }
        if (updatedAt != null) {
            json.put(decodeString(17, '\ueaf3', 10).intern(), DateUtils.formatDate(updatedAt));
        }
        if (type != null) {
            int i3 = KickAssPath + 51;
            KickAssRatio = i3 % 128;
            if (i3 % 2 == 0) {
                json.put(decodeString(9, '\u00a8', 5).intern(), type.toStringId());
            } else {
                json.put(decodeString(27, '\u00a8', 4).intern(), type.toStringId());
            }
        }
        if (!TextUtils.isEmpty(externalId)) {
            json.put(decodeString(31, '\u478e', 10).intern(), externalId);
        }
        if (!TextUtils.isEmpty(category)) {
            int i5 = KickAssPath + 1;
            KickAssRatio = i5 % 128;
            if ((i5 % 2 == 0 ? 'T' : 'W') != 'W') {
                json.put(decodeString(48, '\0', 76).intern(), category);
            } else {
                json.put(decodeString(41, '\0', 8).intern(), category);
            }
        }
        if (status != null) {
            int i6 = KickAssPath + 115;
            KickAssRatio = i6 % 128;
            if (i6 % 2 == 0) {
                json.put(decodeString(110, '\0', 103).intern(), status.toStringId());
            } else {
                json.put(decodeString(55, '\0', 6).intern(), status.toStringId());
            }
        }
        // Extras are written last because the early return for an empty bundle ends the method;
        // any field written after this block would be left out whenever the extras are empty.
        if (extrasBundle != null) {
            if (extrasBundle.isEmpty()) {
                return json;
            }
            int i8 = KickAssRatio + 75;
            KickAssPath = i8 % 128;
            // JsonBundleConverter turns the Bundle into a nested JSON object, which the
            // constructor reads back with optJSONObject and toBundle.
            json.put(decodeString(49, '\0', 6).intern(), JsonBundleConverter.toJson(extrasBundle));
        }
        return json;
    }

    /**
     * Returns null for a null argument; otherwise every field is filled from the object's keys,
     * and missing keys leave empty strings or whatever the parse helpers return for "".
     */
    public static ICThread fromJSON(JSONObject json) {
        ICThread thread;
        int i = KickAssRatio + 123;
        KickAssPath = i % 128;
        if (json == null) {
            thread = null;
            int i3 = KickAssPath + 23;
            KickAssRatio = i3 % 128;
            if (i3 % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        } else {
            thread = new ICThread(json);
            int i4 = KickAssPath + 123;
            KickAssRatio = i4 % 128;
            if (i4 % 2 == 0) {
                int i5 = 28 / 0;
            }
        }
        return thread;
    }

    @Override
    public String toString() {
        // The text is a fixed prefix followed by the JSON form, so toString shows exactly the
        // fields that toJSON keeps.
        try {
            String text = new StringBuilder().append(decodeString(61, '\0', 8).intern()).append(toJSON().toString()).toString();
            int i = KickAssRatio + 35;
            KickAssPath = i % 128;
            return text;
        } catch (JSONException e) {
            e.printStackTrace();
            return decodeString(69, '\u60d2', 10).intern();
        }
    }

    // Decodes an obfuscated string stored at the given offset of the shared character table.
    private static String decodeString(int offset, char key, int length) {
        // Reads length characters starting at offset in ballisticFact; offset + length must not go
        // past the end of the table, or the array access throws ArrayIndexOutOfBoundsException.
        int i3 = KickAssRatio + 97;
        KickAssPath = i3 % 128;
        char[] cArr = new char[length];
        for (int i4 = 0; i4 < length; i4++) {
            int i5 = KickAssPath + 117;
            KickAssRatio = i5 % 128;
            // Character i4 is the table entry XOR (i4 * ballistic) XOR key, computed as a long and
            // narrowed by the char cast to its low 16 bits, so the same triple always yields the
            // same string.
            cArr[i4] = (char) (ballisticFact[offset + i4] ^ i4 * ballistic ^ key);
        }
        return new String(cArr);
    }
}
