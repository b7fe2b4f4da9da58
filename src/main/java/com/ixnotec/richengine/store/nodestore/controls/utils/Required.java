/*
 * Checks required input: a string passes only when non-null and non-empty, and an integer position
 * passes only when zero or greater.
 */
package com.ixnotec.richengine.store.nodestore.controls.utils;

public class Required extends Validation {
    private boolean isRequired;

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }


    public boolean validate(String value) {
        return value != null
                && !value.isEmpty();
    }

    public boolean validate(int position) {
        return position >= 0;
    }
}
