/*
 * Keeps a guide list's items, the index chosen and a default index that reset restores; the
 * control's answer is the text of the chosen item.
 */
package com.ixnotec.guide.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

import java.util.ArrayList;

/**
 * A list: its items and the selected one (-1 for none).
 */
public class ListProps extends PropsBase {
    private ArrayList<String> items;
    private int defaultSelected = -1;
    private int selectedIndex = -1;

    public ArrayList<String> getItems() {
        return items;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public void setDefaultSelected(int defaultSelected) {
        this.defaultSelected = defaultSelected;
        // Setting the default also selects it, so it stays chosen until another is picked.
        selectedIndex = defaultSelected;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public String getSelectedText() {
        // An out-of-range index or no items gives an empty string: index 2 in a two-item list
        // yields "".
        return selectedIndex >= 0 && items != null && selectedIndex < items.size() ? items.get(selectedIndex) : "";
    }

    @Override
    public void reset() {
        selectedIndex = defaultSelected;
    }

    @Override
    public ValidationResult executeValidation() {
        // Produces the same result as the base check, since the answer here is the selected text.
        return getValidation() == null ? null : getValidation().runValidation(getSelectedText());
    }

    @Override
    public String getOutputText() {
        return getSelectedText();
    }
}
