/*
 * Holds one row's nested control; the row has no value of its own, so validation and output are
 * null and reset passes on to the nested control.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.Control;
import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

/**
 * One row of a row set: its controls.
 */
public class RowProps extends PropsBase {
    private Control control;

    public Control getControl() {
        return control;
    }

    public void setControl(Control control) {
        this.control = control;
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
