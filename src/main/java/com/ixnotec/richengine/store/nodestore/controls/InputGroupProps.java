/*
 * Adds the text shown before the input to the InputProps settings, and keeps InputProps' value,
 * validation and reset behaviour unchanged.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

/**
 * An input with a text shown before it.
 */
public class InputGroupProps extends InputProps {
    private String inputGroupText;

    public String getInputGroupText() {
        return inputGroupText;
    }

    public void setInputGroupText(String inputGroupText) {
        this.inputGroupText = inputGroupText;
    }

}
