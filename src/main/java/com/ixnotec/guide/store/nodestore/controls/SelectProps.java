/*
 * Same shape as the radio control but with a list named items. The selected index starts at the
 * default, reset restores it, the output is the selected item's text, and validation receives the
 * index.
 */
package com.ixnotec.guide.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

import java.util.ArrayList;

public class SelectProps extends PropsBase {
    private int defaultSelected;
    private ArrayList<String> items;
    private int selectedIndex;

    public SelectProps() {
        defaultSelected = 0;
        selectedIndex = 0;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public int getDefaultSelected() {
        return defaultSelected;
    }

    public void setDefaultSelected(int defaultSelected) {
        this.defaultSelected = defaultSelected;
        // Keeps the current selection in step with a new default: for example, 1 selects item 1
        // until setSelectedIndex changes it.
        selectedIndex = defaultSelected;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public String getValue() {
        return items != null ? items.get(selectedIndex) : null;
    }

    @Override
    public void reset() {
        selectedIndex = getDefaultSelected();
    }

    public String getSelectedText() {
        return getItems().get(selectedIndex);
    }

    @Override
    public ValidationResult executeValidation() {
        // Returns null when no validation is attached; the int overload turns the index into its
        // decimal string first.
        return getValidation() == null ? null : getValidation().runValidation(selectedIndex);
    }

    @Override
    public String getOutputText() {
        return getSelectedText();
    }
}
