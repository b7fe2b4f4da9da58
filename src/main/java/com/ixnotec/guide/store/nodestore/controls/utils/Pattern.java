package com.ixnotec.guide.store.nodestore.controls.utils;

/**
 * A regular expression the answer must match, and the error shown when it does not.
 */
public class Pattern {
    private String pattern;
    private String errorText;

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public boolean validate(String value) {
        return pattern == null || (value != null && value.matches(pattern));
    }
}
