/*
 * Holds a custom variable of a data-collection event: its name, value, action and persistence. All
 * four are strings, with no checks or defaults.
 */
package com.ixnotec.profile.dcapi;

/**
 * A custom variable of a data-collection event.
 */
public class CustomVariable {

    private String name;

    private String value;

    private String action;

    private String persistence;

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

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPersistence() {
        return persistence;
    }

    public void setPersistence(String persistence) {
        this.persistence = persistence;
    }
}
