/*
 * Stores a control's named style values in one map, filled from JSON one value at a time.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

/**
 * A control's context: named style values (numbers as Integer, text as String, flags as Boolean).
 */
public class BaseContext implements Serializable {
    public static final String TEXT_ALIGNMENT = "textAlignment";
    public static final String TEXT_COLOR = "textColor";
    public static final String TEXT_SIZE = "textSize";
    public static final String TEXT_STYLE = "textStyle";
    public static final String MARGIN_LEFT = "marginLeft";

    /**
     * A repeated name overwrites the earlier value, and a stored null still counts for
     * hasProperty.
     */
    private final HashMap<String, Object> properties = new HashMap<>();

    /**
     * A JsonReader value is read from the reader: its next number, string or boolean.
     */
    public void setProperty(String name, Object value) {
        if (value instanceof JsonReader) {
            value = readValue((JsonReader) value);
        }
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public boolean hasProperty(String name) {
        return properties.containsKey(name);
    }

    public void removeProperty(String name) {
        properties.remove(name);
    }

    static Object readValue(JsonReader reader) {
        try {
            JsonToken token = reader.peek();
            if (token == JsonToken.NUMBER) {
                // Numbers are read as int only, so 1.5 makes nextInt throw NumberFormatException,
                // which is rethrown below as IllegalStateException.
                return reader.nextInt();
            } else if (token == JsonToken.BOOLEAN) {
                return reader.nextBoolean();
            } else if (token == JsonToken.NULL) {
                // The null token is consumed so the reader moves on, and null is stored under the
                // name.
                reader.nextNull();
                return null;
            } else if (token == JsonToken.STRING) {
                return reader.nextString();
            }
            // Objects and arrays are skipped whole and give null.
            reader.skipValue();
        } catch (IOException | NumberFormatException e) {
            // Errors are wrapped as unchecked IllegalStateException, as setProperty declares no
            // checked exceptions.
            throw new IllegalStateException(e);
        }
        return null;
    }
}
