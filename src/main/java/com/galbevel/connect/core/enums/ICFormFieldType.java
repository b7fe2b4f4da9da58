package com.galbevel.connect.core.enums;

/**
 * Kind of a form template field. Its string id (sent and read in JSON) is the constant's name.
 */
public enum ICFormFieldType {
    Text,
    Number,
    Date,
    Email,
    Phone,
    Option;

    public String toStringId() {
        return name();
    }

    public static ICFormFieldType fromStringId(String id) {
        for (ICFormFieldType value : values()) {
            if (value.name().equalsIgnoreCase(id)) {
                return value;
            }
        }
        return Text;
    }
}
