/*
 * Holds list items and the index of the clicked one. The selected item's text is the output, the
 * raw index goes to the validator, and reset clears the selection.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;
import java.util.ArrayList;

/**
 * A list of items; a click selects one (-1: none).
 */
public class ListProps extends PropsBase {
    private ArrayList<String> items = new ArrayList<>();
    private String header;
    private int selectedIndex = -1;

    public ArrayList<String> getItems() {
        return items;
    }

    /**
     * Replaces the whole list; setItem instead appends one item.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setItem(String item) {
        items.add(item);
    }

    public String getSelectedText() {
        // An index of -1 or past the end gives null; with items a, b and index 1 the text is "b".
        return selectedIndex >= 0 && selectedIndex < items.size() ? items.get(selectedIndex) : null;
    }

    @Override
    public ValidationResult executeValidation() {
        // The index is passed as is, so with nothing selected the validator receives -1.
        return getValidator() == null ? null : getValidator().runValidationSelect(selectedIndex);
    }

    @Override
    public void reset() {
        selectedIndex = -1;
    }

    @Override
    public String getOutputText() {
        return getSelectedText();
    }
}
