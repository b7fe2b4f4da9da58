/*
 * Holds a paragraph's text for display; it has no user value, so validation and output are null
 * and reset does nothing.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

/**
 * A paragraph of text.
 */
public class ParagraphProps extends PropsBase {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public ValidationResult executeValidation() {
        return null;
    }

    @Override
    public void reset() {
        
    }

    @Override
    public String getOutputText() {
        return null;
    }
}
