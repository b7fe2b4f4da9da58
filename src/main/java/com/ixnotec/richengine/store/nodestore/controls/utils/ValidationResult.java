package com.ixnotec.richengine.store.nodestore.controls.utils;

/**
 * Outcome of a validation: true until a rule fails, then the rule's error text.
 */
public class ValidationResult {
    private Boolean result = true;
    private String errorText;

    public Boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }
}
