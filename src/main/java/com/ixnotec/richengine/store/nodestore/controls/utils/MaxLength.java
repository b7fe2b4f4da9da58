/*
 * Holds a maximum length and its error message; validate accepts lengths up to and including
 * count, so count 5 passes 5 but fails 6.
 */
package com.ixnotec.richengine.store.nodestore.controls.utils;

public class MaxLength {
    private int count;
    private String errorText;

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public boolean validate(int length) {
        return length <= count;
    }
}
