/*
 * Holds a required flag with its error text. validate checks the value itself regardless of the
 * flag, so callers test isRequired first.
 */
package com.ixnotec.guide.store.nodestore.controls.utils;

public class Required {
    private boolean isRequired;
    private String errorText;

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        this.isRequired = required;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public boolean validate(String value){
        return value !=null && !value.isEmpty();
    }
    public boolean validate(int value){
        // An int counts as present when it is zero or above.
        return value >=0;
    }
}
