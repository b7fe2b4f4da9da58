/*
 * Base of the validation rules, holding the error text a failed rule reports.
 */
package com.ixnotec.richengine.store.nodestore.controls.utils;

/**
 * A validation rule's error text.
 */
public class Validation {
    private String errorText;

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }
}
