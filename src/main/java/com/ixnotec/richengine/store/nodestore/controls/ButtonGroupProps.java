/*
 * Holds the settings of a button group for rendering: the nested control holding its buttons, the
 * layout string and three separator flags. The group has no value of its own, so validation and
 * output are both null and reset only passes on to the nested control.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.Control;
import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

/**
 * Buttons joined in one group, laid out "horizontal" or "vertical", with separator lines.
 */
public class ButtonGroupProps extends PropsBase {
    /**
     * The nested control; null until set, which reset tolerates.
     */
    private Control control;
    /**
     * Kept as given; no check limits it to the two layouts.
     */
    private String layout = "horizontal";
    private boolean topSeparator;
    private boolean horizontalSeparator;
    private boolean verticalSeparator;

    public Control getControl() {
        return control;
    }

    public void setControl(Control control) {
        this.control = control;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public boolean getTopSeparator() {
        return topSeparator;
    }

    public void setTopSeparator(boolean topSeparator) {
        this.topSeparator = topSeparator;
    }

    public boolean getHorizontalSeparator() {
        return horizontalSeparator;
    }

    public void setHorizontalSeparator(boolean horizontalSeparator) {
        this.horizontalSeparator = horizontalSeparator;
    }

    public boolean getVerticalSeparator() {
        return verticalSeparator;
    }

    public void setVerticalSeparator(boolean verticalSeparator) {
        this.verticalSeparator = verticalSeparator;
    }

    @Override
    public ValidationResult executeValidation() {
        // Null means there is nothing to check for this control.
        return null;
    }

    @Override
    public void reset() {
        // The null check lets a group with no nested control reset without error.
        if (control != null) control.reset();
    }

    @Override
    public String getOutputText() {
        return null;
    }
}
