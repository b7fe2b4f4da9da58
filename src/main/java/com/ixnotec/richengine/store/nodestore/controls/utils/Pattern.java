/*
 * Validation rule whose check passes only when the entire value matches the regular expression.
 */
package com.ixnotec.richengine.store.nodestore.controls.utils;

/**
 * A regular expression the whole value must match.
 */
public class Pattern extends Validation {
    private String pattern;

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public boolean validate(String value) {
        // A null value fails before reaching String.matches.
        return value != null && value.matches(pattern);
    }
}
