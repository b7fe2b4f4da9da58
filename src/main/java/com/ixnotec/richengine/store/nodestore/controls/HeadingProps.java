/*
 * Holds a heading's text and level for display; it has no user value, so validation and output are
 * null and reset does nothing.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

/**
 * A heading: its text (a {#...} template) and level, 1 (largest) to 6.
 */
public class HeadingProps extends PropsBase {
    private String text;
    /**
     * Kept as given; no check holds it to the 1 to 6 range.
     */
    private int level = 1;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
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
