package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

/**
 * A list group whose selection stays marked; reset returns to the default selection.
 */
public class ListSelectableGroupProps extends ListGroupProps {
    private int defaultSelected = -1;

    public int getDefaultSelected() {
        return defaultSelected;
    }

    public void setDefaultSelected(int defaultSelected) {
        this.defaultSelected = defaultSelected;
    }

    @Override
    public void reset() {
        setSelectedIndex(defaultSelected);
    }

}
