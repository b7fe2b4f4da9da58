/*
 * Holds an inclusive upper length bound with its error message: with count 5, a length of 5 passes
 * and 6 fails.
 */
package com.ixnotec.guide.store.nodestore.controls.utils;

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

    public boolean validate(int value){
        return value <= count;
    }
}
