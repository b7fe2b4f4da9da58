/*
 * Bundles optional required, length and pattern rules with a fallback error message, and applies
 * them to a text value, an int or a checkbox item list, returning a ValidationResult. Text rules
 * run in a fixed order, and each later rule runs only while the result still reports success, so
 * the first failure's error text is the one kept.
 */
package com.ixnotec.guide.store.nodestore.controls.utils;

import com.ixnotec.guide.store.nodestore.controls.CheckboxProps;
import com.ixnotec.richengine.store.nodestore.controls.utils.MinLength;
import com.ixnotec.richengine.store.nodestore.controls.utils.Pattern;
import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

import java.util.ArrayList;

public class Validation {
    private Required required;
    private MinLength minLength;
    private MaxLength maxLength;
    private Pattern pattern;

    private String defaultErrorText;

    public Required getRequired() {
        return required;
    }

    public void setRequired(Required required) {
        this.required = required;
    }

    public MinLength getMinLength() {
        return minLength;
    }

    public void setMinLength(MinLength minLength) {
        this.minLength = minLength;
    }

    public MaxLength getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(MaxLength maxLength) {
        this.maxLength = maxLength;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public void setPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    public String getDefaultErrorText() {
        return defaultErrorText;
    }

    public void setDefaultErrorText(String defaultErrorText) {
        this.defaultErrorText = defaultErrorText;
    }

    public ValidationResult runValidation(String value){
        ValidationResult result = new ValidationResult();
        if(required!= null && required.isRequired()) {
            result.setResult(required.validate(value));
            if(!result.getResult()){
                result.setErrorText(required.getErrorText());
            }
        }
        // Length checks skip a null value; the pattern check below has no such guard and receives
        // the value as is.
        if(minLength != null && value != null && result.getResult()){
            result.setResult(minLength.validate(value.length()));
            if(!result.getResult()){
                result.setErrorText(minLength.getErrorText());
            }
        }
        if(maxLength != null && value != null && result.getResult()){
            result.setResult(maxLength.validate(value.length()));
            if(!result.getResult()){
                result.setErrorText(maxLength.getErrorText());
            }
        }
        if(pattern != null && result.getResult()){
            result.setResult(pattern.validate(value));
            if(!result.getResult()){
                result.setErrorText(pattern.getErrorText());
            }
        }
        // A failing rule that set no error text of its own falls back to the default message.
        if(!result.getResult() && result.getErrorText() == null){
            result.setErrorText(defaultErrorText);
        }
        return result;
    }

    public ValidationResult runValidation(ArrayList<CheckboxProps.Item> items) {
        ValidationResult result = new ValidationResult();
        if(required!= null && required.isRequired()) {
            int count = 0;
            // Stops at the first checked item, since one checked box is enough to satisfy the
            // required rule.
            for(CheckboxProps.Item item : items){
                if(item.isChecked){
                    count++;
                    result.setResult(true);
                    break;
                }
            }
            if(count == 0) {
                result.setResult(false);
                // Uses the required rule's own text when present, otherwise the default message.
                result.setErrorText(required.getErrorText()!=null?required.getErrorText():defaultErrorText);
            }

        }
        // Without an active required rule, the new result is returned without any check being run.
        return result;
    }

    public ValidationResult runValidation(int value){
        // Turns the number into its decimal string, so length rules count digits: 123 becomes
        // "123", with length 3.
        return runValidation(String.valueOf(value));
    }


}
