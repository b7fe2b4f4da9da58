/*
 * Models one field of a form as a Parcelable value object that can be built from JSON, turned back
 * into JSON, and passed between Android components through a Parcel. Data enters by the
 * no-argument constructor plus setters, by fromJSON, which hands a non-null object to the private
 * JSON constructor, or by CREATOR reading a Parcel; it leaves by the getters, toJSON or
 * writeToParcel. The Parcel constructor must read the fields in the same order that writeToParcel
 * writes them. JSON keys are produced at run time by decryptString from decryptKey, which the
 * static block sets before any other use. Most methods also rewrite two shared static counters,
 * accessSeed and accessIndex, modulo 128 and branch on their parity.
 */
package com.galbevel.connect.core.messaging;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.d.c.CharPermutation;
import com.galbevel.connect.core.enums.ICFormFieldType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a form field for submitting in a form.
 *
 * @see ICFormFieldType
 */
public class ICFormField implements Parcelable {
    /**
     * The Android runtime uses this creator to rebuild instances: createFromParcel delegates to
     * the Parcel constructor, and newArray only allocates a typed array of the requested size.
     */
    public static final Creator<ICFormField> CREATOR = new Creator<ICFormField>() {
        @Override
        public ICFormField createFromParcel(Parcel source) {
            return new ICFormField(source);
        }

        @Override
        public ICFormField[] newArray(int size) {
            return new ICFormField[size];
        }
    };
    /**
     * Shared by every instance and method. Each update sets one counter to the other plus an odd
     * constant, reduced modulo 128, so both counters stay within 0 to 127.
     */
    private static int accessSeed;
    private static int accessIndex = 1;
    /**
     * Set only by initDecryptKey. decryptString uses it both to permute characters and in the
     * per-position XOR mask.
     */
    private static long decryptKey;

    static {
        // The key must be in place first, because every JSON key passes through decryptString.
        // With accessSeed still at its default of 0, accessIndex becomes 49, which is odd, so the
        // branch below is not taken.
        initDecryptKey();
        accessIndex = accessSeed + 49;
        accessIndex %= 128;
        if (accessIndex % 2 == 0) {
            throw new NullPointerException();
        }
    }

    /**
     * the form field content type
     */
    private ICFormFieldType type;
    /**
     * the form field name
     */
    private String name;
    /**
     * the form field label
     */
    private String label;
    /**
     * the form field options
     */
    private List<String> options = new ArrayList<>();
    /**
     * the form field value
     */
    private String value;
    /**
     * the form field description
     */
    private String description;
    /**
     * whether the field is mandatory
     */
    private Boolean mandatory;

    public ICFormField() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: type, name, label, options, value,
     * description, mandatory. Changing either side alone misaligns every later field. readValue
     * lets null values come back as null. readList appends to the empty list that the field
     * initializer already allocated.
     */
    protected ICFormField(Parcel in) {
        this.type = (ICFormFieldType) in.readValue(ICFormFieldType.class.getClassLoader());
        this.name = (String) in.readValue(String.class.getClassLoader());
        this.label = (String) in.readValue(String.class.getClassLoader());
        in.readList(this.options, String.class.getClassLoader());
        this.value = (String) in.readValue(String.class.getClassLoader());
        this.description = (String) in.readValue(String.class.getClassLoader());
        this.mandatory = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Missing keys fall back to an empty string from optString and to false from optBoolean, so a
     * partial object still yields a field, and mandatory is never null here. The type string is
     * mapped through ICFormFieldType.fromStringId.
     */
    private ICFormField(JSONObject json) {
        this.setType(ICFormFieldType.fromStringId(json.optString(decryptString("").intern())));
        this.setName(json.optString(decryptString("").intern()));
        this.setLabel(json.optString(decryptString("").intern()));
        // A missing entry, or one that is not an array, gives null. An empty array adds nothing.
        // In both cases options stays the preallocated empty list.
        JSONArray optionsJson = json.optJSONArray(decryptString("").intern());
        if (optionsJson != null) {
            int count = optionsJson.length();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    this.options.add(optionsJson.optString(i));
                }
                // Passes the list that was just filled back through setOptions, so the field keeps
                // that same list.
                this.setOptions(this.options);
            }
        }
        this.setValue(json.optString(decryptString("").intern()));
        this.setDescription(json.optString(decryptString("").intern()));
        this.setMandatory(json.optBoolean(decryptString("").intern()));
    }

    /**
     * the form field content type
     */
    public ICFormFieldType getType() {
        // Reads the field between two counter updates. For example, with accessSeed at 0 the sums
        // 117 and 71 are both odd, so neither parity test passes.
        accessIndex = accessSeed + 117;
        accessIndex %= 128;
        boolean bool = (accessIndex % 2 == 0);
        ICFormFieldType RETVAL = type;
        accessIndex = accessSeed + 71;
        accessIndex %= 128;
        if (accessIndex % 2 == 0) {
            throw new NullPointerException();
        }
        return RETVAL;
    }

    /**
     * The JSON constructor calls the setters in the order type, name, label, options, value,
     * description, mandatory. Each call changes the counters that the next call reads.
     */
    public void setType(ICFormFieldType type) {
        accessIndex = accessSeed + 37;
        accessIndex %= 128;
        boolean bool = (accessIndex % 2 == 0);
        this.type = type;
        if (bool) {
            throw new NullPointerException();
        }
    }

    /**
     * the form field name
     */
    public String getName() {
        accessIndex = accessSeed + 79;
        accessIndex %= 128;
        if (accessIndex % 2 == 0) {
            throw new NullPointerException();
        }
        return name;
    }

    public void setName(String name) {
        accessSeed = accessIndex + 61;
        accessSeed %= 128;
        boolean bool = (accessSeed % 2 == 0);
        this.name = name;
        if (bool) {
            accessSeed = accessIndex + 111;
            accessSeed %= 128;
            boolean bool2 = (accessSeed % 2 == 0);
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * the form field label
     */
    public String getLabel() {
        accessIndex = accessSeed + 103;
        accessIndex %= 128;
        boolean bool = (accessIndex % 2 == 0);
        String string = label;
        accessIndex = accessSeed + 17;
        accessIndex %= 128;
        if (accessIndex % 2 == 0) {
            throw new NullPointerException();
        }
        return string;
    }

    public void setLabel(String label) {
        accessIndex = accessSeed + 105;
        accessIndex %= 128;
        boolean bool = (accessIndex % 2 == 0);
        this.label = label;
        accessSeed = accessIndex + 63;
        accessSeed %= 128;
        if (!(accessSeed % 2 == 0)) {
            throw new NullPointerException();
        }
    }

    /**
     * the form field value
     */
    public String getValue() {
        accessSeed = accessIndex + 17;
        accessSeed %= 128;
        boolean bool = (accessSeed % 2 == 0);
        String string = value;
        accessSeed = accessIndex + 81;
        accessSeed %= 128;
        boolean bool2 = (accessSeed % 2 == 0);
        return string;
    }

    public void setValue(String value) {
        accessIndex = accessSeed + 119;
        accessIndex %= 128;
        boolean bool = (accessIndex % 2 == 0);
        this.value = value;
        if (bool) {
            throw new NullPointerException();
        }
        accessIndex = accessSeed + 43;
        accessIndex %= 128;
        boolean bool3 = (accessIndex % 2 == 0);
        if (bool3) {
            throw new NullPointerException();
        }
    }

    /**
     * the form field description
     */
    public String getDescription() {
        accessIndex = accessSeed + 103;
        accessIndex %= 128;
        if (accessIndex % 2 == 0) {
            int i = 79 / 0;
        }
        return description;
    }

    public void setDescription(String description) {
        accessSeed = accessIndex + 103;
        accessSeed %= 128;
        boolean bool = (accessSeed % 2 == 0);
        this.description = description;
        if (!bool) {
            throw new NullPointerException();
        }
    }

    /**
     * whether the field is mandatory
     */
    public Boolean getMandatory() {
        accessIndex = accessSeed + 93;
        accessIndex %= 128;
        boolean bool = (accessIndex % 2 == 0);
        Boolean bool2 = mandatory;
        accessIndex = accessSeed + 63;
        accessIndex %= 128;
        boolean bool3 = (accessIndex % 2 == 0);
        return bool2;
    }

    public void setMandatory(Boolean mandatory) {
        accessIndex = accessSeed + 41;
        accessIndex %= 128;
        boolean bool = (accessIndex % 2 == 0);
        this.mandatory = mandatory;
        if (bool) {
            int i = 21 / 0;
        }
    }

    /**
     * the form field options
     */
    public List<String> getOptions() {
        accessIndex = accessSeed + 59;
        accessIndex %= 128;
        boolean bool = (accessIndex % 2 == 0);
        List<String> list = options;
        accessIndex = accessSeed + 97;
        accessIndex %= 128;
        if (accessIndex % 2 == 0) {
            throw new NullPointerException();
        }
        return list;
    }

    public void setOptions(List<String> options) {
        accessSeed = accessIndex + 63;
        accessSeed %= 128;
        boolean bool = (accessSeed % 2 == 0);
        this.options = options;
        if (bool) {
            accessSeed = accessIndex + 97;
            accessSeed %= 128;
            boolean bool3 = (accessSeed % 2 == 0);
        } else {
            throw new NullPointerException();
        }
    }

    @Override
    public int describeContents() {
        accessSeed = accessIndex + 23;
        accessSeed %= 128;
        return accessSeed % 2 != 0?1:0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        accessSeed = accessIndex + 119;
        accessSeed %= 128;
        boolean bool = (accessSeed % 2 == 0);
        dest.writeValue(this.type);
        dest.writeValue(this.name);
        dest.writeValue(this.label);
        dest.writeList(this.options);
        dest.writeValue(this.value);
        dest.writeValue(this.description);
        dest.writeValue(this.mandatory);
        accessIndex = accessSeed + 13;
        accessIndex %= 128;
        boolean bool2 = (accessIndex % 2 == 0);
    }

    /**
     * Leaves out type when it is null. Leaves out name, label, value and description when they are
     * null or empty, and options when it is null or empty. fromJSON on this output therefore
     * restores those strings as empty rather than null. mandatory is put without a check;
     * JSONObject.put with a null value removes the key instead of storing it.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        if (this.type != null) {
            json.put(decryptString("").intern(), this.type.toStringId());
        }
        if (!TextUtils.isEmpty(this.name)) {
            accessIndex = accessSeed + 81;
            accessIndex %= 128;
            if(accessIndex % 2 == 0) {
                json.put(decryptString("").intern(), this.name);
                int i = 91 / 0;
            } else {
                json.put(decryptString("").intern(), this.name);
            }
        }
        if (!TextUtils.isEmpty(this.label)) {
            accessIndex = accessSeed + 13;
            accessIndex %= 128;
            if(accessIndex % 2 == 0) {
                json.put(decryptString("").intern(), this.label);
                throw new NullPointerException();
            } else {
                json.put(decryptString("").intern(), this.label);
            }
        }
        if (this.options != null) {
            accessIndex = accessSeed + 121;
            accessIndex %= 128;
            if(accessIndex % 2 == 0) {
                this.options.size();
                throw new NullPointerException();
            }
            if (this.options.size() > 0) {
                // The JSONArray is built from the list's elements in list order.
                JSONArray jsonArray = new JSONArray(this.options);
                json.put(decryptString("").intern(), jsonArray);
            }
        }
        if (!TextUtils.isEmpty(this.value)) {
            json.put(decryptString("").intern(), this.value);
        }
        if (!TextUtils.isEmpty(this.description)) {
            accessIndex = accessSeed + 47;
            accessIndex %= 128;
            boolean bool = (accessIndex % 2 == 0);
            json.put(decryptString("").intern(), this.description);
            accessSeed = accessIndex + 97;
            accessSeed %= 128;
            boolean bool2 = (accessSeed % 2 == 0);
        }
        json.put(decryptString("").intern(), this.mandatory);
        return json;
    }

    /**
     * A null argument leads to a null result when the parity branch is not taken. All parsing of a
     * non-null object happens in the private constructor.
     */
    public static ICFormField fromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            accessSeed = accessIndex + 69;
            accessSeed %= 128;
            if(accessSeed % 2 != 0) {
                throw new NullPointerException();
            }
            return null;
        } else {
            ICFormField RETVAL = new ICFormField(jsonObject);
            accessIndex = accessSeed + 49;
            accessIndex %= 128;
            boolean bool = (accessIndex % 2 == 0);
            return RETVAL;
        }
    }

    /**
     * Runs the input's characters through CharPermutation.permute with decryptKey. Then, from
     * position 4 on, it XORs each character with the character at position i mod 4 and with (i -
     * 4) times the key, narrowed to a char. For example, position 6 is masked with position 2 and
     * with 2 * decryptKey. The first four characters serve only as mask and are dropped from the
     * returned string.
     */
    private static String decryptString(String param) {
        accessSeed = accessIndex + 107;
        accessSeed %= 128;
        boolean bool = (accessSeed % 2 == 0);
        char[] carray = param!=null?param.toCharArray():null;
        char[] dec = CharPermutation.permute(decryptKey, carray);
        for (int i = 4; i < dec.length; i++) {
            dec[i] = (char) (dec[i] ^ dec[i % 4] ^ (i - 4) * decryptKey);
        }
        String RETVAL = new String(dec, 4, dec.length - 4);
        accessIndex = accessSeed + 41;
        accessIndex %= 128;
        return RETVAL;
    }

    /**
     * Initializes decryption key.
     */
    static void initDecryptKey() {
        // Called by the static initializer before any use of decryptString. Because the method is
        // package-private, code elsewhere in the package can call it again, which sets the same
        // constant.
        decryptKey = -5646326079782384336L;
    }
}
