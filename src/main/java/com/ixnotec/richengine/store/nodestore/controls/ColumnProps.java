/*
 * Holds one column's nested control and its width; the column has no value, so validation and
 * output are null and reset passes on to the nested control.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.Control;
import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

/**
 * One column of a column set: its controls and its width in twelfths of the set.
 */
public class ColumnProps extends PropsBase {
    private Control control;
    /**
     * 12 twelfths, so by default a column spans the whole set.
     */
    private int width = 12;

    public Control getControl() {
        return control;
    }

    public void setControl(Control control) {
        this.control = control;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public ValidationResult executeValidation() {
        return null;
    }

    @Override
    public void reset() {
        // Skips the call when no nested control is set.
        if (control != null) control.reset();
    }

    @Override
    public String getOutputText() {
        return null;
    }
}
