/*
 * Holds a minimum-length rule, a required count plus its error message, and checks a supplied
 * length against that count.
 */
package com.ixnotec.richengine.store.nodestore.controls.utils;

public class MinLength {
    /**
     * Defaults to 0 until set, so validate then accepts any non-negative value.
     */
    private int count;
    private String errorText;

    public void  setCount(int count) {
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
    /**
     * The bound is inclusive: with count 3, length 3 passes and 2 fails.
     */
    public boolean validate(int value){
        return value >= count;
    }
}
