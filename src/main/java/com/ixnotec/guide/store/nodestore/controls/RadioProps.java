/*
 * Tracks which radio option is selected as an index into the option list, restores the configured
 * default on reset, and reports the chosen option's text as output. Validation receives the index,
 * not the text.
 */
package com.ixnotec.guide.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

import java.util.ArrayList;

public class RadioProps extends PropsBase {
    private int defaultSelected = 0;
    private ArrayList<String> options;
    private int selectedIndex = 0;

    public int getDefaultSelected() {
        return defaultSelected;
    }

    public void setDefaultSelected(int defaultSelected) {
        this.defaultSelected = defaultSelected;
        // Setting the default also moves the current selection, so a default of 2 starts with
        // option 2 selected, and reset returns there.
        selectedIndex = defaultSelected;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
    public String getSelectedText() {
        return getOptions().get(selectedIndex);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
    public String getValue(){
        // Unlike getSelectedText, this returns null when no options are set.
        return options!=null?options.get(selectedIndex):null;
    }

    @Override
    public void reset() {
        selectedIndex = getDefaultSelected();
    }

    @Override
    public ValidationResult executeValidation() {
        return getValidation()==null ? null :  getValidation().runValidation(selectedIndex);
    }

    @Override
    public String getOutputText() {
        return getSelectedText();
    }
}
