/*
 * Runs a set of optional checks over a form value and reports the first one that fails. The text
 * overload applies required, minimum length, maximum length and pattern in that order. Each later
 * check runs only while the result still passes, so the earliest failing rule supplies the error
 * text, and defaultErrorText is used when that rule has none. The checkbox overload tests only the
 * required rule. The integer overloads turn a position into text and then run the text chain.
 */
package com.ixnotec.richengine.store.nodestore.controls.utils;

import com.ixnotec.richengine.store.nodestore.controls.CheckBoxProps;

import java.util.ArrayList;

public class Validator {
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

    public ValidationResult runValidation(String text) {
        ValidationResult validationResult = new ValidationResult();

        if (required != null && required.isRequired()) {
            validationResult.setResult(required.validate(text));

            if (!validationResult.getResult()) {
                validationResult.setErrorText(required.getErrorText());
            }
        }

        // This check and the ones after it are skipped once a failure is recorded; if they ran,
        // setResult could overwrite the earlier failure and its message would be lost.
        if (minLength != null && validationResult.getResult()) {
            validationResult.setResult(minLength.validate(text.length()));

            if (!validationResult.getResult()) {
                validationResult.setErrorText(minLength.getErrorText());
            }
        }

        if (maxLength != null && validationResult.getResult()) {
            validationResult.setResult(maxLength.validate(text.length()));

            if (!validationResult.getResult()) {
                validationResult.setErrorText(maxLength.getErrorText());
            }
        }

        if (pattern != null && validationResult.getResult()) {
            validationResult.setResult(pattern.validate(text));

            if (!validationResult.getResult()) {
                validationResult.setErrorText(pattern.getErrorText());
            }
        }

        // This is reached when the failing rule's own errorText is null, so the configured default
        // message is used instead.
        if (!validationResult.getResult() && validationResult.getErrorText() == null) {
            validationResult.setErrorText(defaultErrorText);
        }

        return validationResult;
    }

    /**
     * A list passes the required rule when at least one item is checked; without an active
     * required rule the result is returned untouched.
     */
    public ValidationResult runValidation(ArrayList<CheckBoxProps.Item> checkboxes) {
        ValidationResult validationResult = new ValidationResult();
        if (required != null && required.isRequired()) {
            for (CheckBoxProps.Item checkbox : checkboxes) {
                if (checkbox.isChecked) {
                    validationResult.setResult(true);

                    return validationResult;
                }
            }

            // The loop returns on the first checked item, so reaching here means none is checked,
            // which includes an empty list.
            validationResult.setResult(false);
           validationResult.setErrorText(required.getErrorText() != null ? required.getErrorText() : defaultErrorText);
        }

        return validationResult;
    }

    /**
     * Unlike runValidationSelect, a negative position is kept as text such as "-1", which is
     * non-empty and so passes the required check.
     */
    public ValidationResult runValidation(int position) {
        return runValidation(String.valueOf(position));
    }
    public ValidationResult runValidationSelect(int position) {
        // A negative position becomes an empty string so the required rule rejects it; for example
        // -1 gives "" and fails, while 2 gives "2".
        String text = position >= 0 ? String.valueOf(position) : "";
        return runValidation(text);
    }
}
