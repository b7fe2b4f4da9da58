/*
 * Holds one custom variable: its name and value, a persistence string, and a last-updated time
 * held as a long.
 */
package com.ixnotec.profile.profilepojo;

/**
 * A custom variable of the visitor profile.
 */
public class CustomVariable {

    private String name;

    private String value;

    private String persistence;

    /**
     * Stored exactly as passed to setLastUpdatedDate, with no unit conversion; stays 0 until set.
     */
    private long lastUpdatedDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setPersistence(String persistence) {
        this.persistence = persistence;
    }

    public void setLastUpdatedDate(long lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }
}
