package com.ixnotec.guide.store.nodestore.controls.utils;

/**
 * Outcome of a validation: passed (the default) or failed with an error text.
 */
public class ValidationResult {
    private Boolean result = true;
    private String errorText;

    public Boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }
}
