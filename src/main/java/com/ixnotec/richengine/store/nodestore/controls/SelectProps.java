/*
 * Holds drop-down items with a header, help text and the selected and default indexes. The
 * selected item's text is the output, the index goes to the validator, and reset returns to the
 * default.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;
import java.util.ArrayList;

/**
 * A drop-down of items; selectedIndex is the chosen item (-1: none).
 */
public class SelectProps extends PropsBase {
    private ArrayList<String> items = new ArrayList<>();
    private String header;
    private String helpText;
    private int selectedIndex = -1;
    /**
     * -1 means no default, so reset leaves nothing selected.
     */
    private int defaultSelected = -1;

    public ArrayList<String> getItems() {
        return items;
    }

    /**
     * Replaces the whole list; setItem appends one item.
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

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getDefaultSelected() {
        return defaultSelected;
    }

    /**
     * Changes only the default; the current selection stays until reset or setDefault.
     */
    public void setDefaultSelected(int defaultSelected) {
        this.defaultSelected = defaultSelected;
    }

    public void setItem(String item) {
        items.add(item);
    }

    /**
     * The default selection is also the current one until the user picks.
     */
    public void setDefault(int defaultSelected) {
        this.defaultSelected = defaultSelected;
        this.selectedIndex = defaultSelected;
    }

    public String getSelectedText() {
        // An index of -1 or past the end gives null; with items a, b and index 1 the text is "b".
        return selectedIndex >= 0 && selectedIndex < items.size() ? items.get(selectedIndex) : null;
    }

    @Override
    public ValidationResult executeValidation() {
        // With nothing selected the validator receives -1.
        return getValidator() == null ? null : getValidator().runValidationSelect(selectedIndex);
    }

    @Override
    public void reset() {
        selectedIndex = defaultSelected;
    }

    @Override
    public String getOutputText() {
        return getSelectedText();
    }
}
