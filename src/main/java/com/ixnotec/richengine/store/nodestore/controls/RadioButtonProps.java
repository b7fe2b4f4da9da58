/*
 * Holds radio button values with optional display texts, layout settings, and the selected and
 * default indexes. The selected option's text is the output, the selected index goes to the
 * validator, and reset returns to the default.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;
import java.util.ArrayList;

/**
 * Radio buttons: values, with options as their texts when given; layout and buttonLayout choose stacked or inline.
 */
public class RadioButtonProps extends PropsBase {
    private ArrayList<String> values = new ArrayList<>();
    /**
     * Null until setOption is first called; null means the values themselves are shown and output.
     */
    private ArrayList<String> options;
    private String layout = "vertical";
    private String buttonLayout = "vertical";
    private String helpText;
    /**
     * -1 means nothing is chosen; setDefault and reset set it to defaultSelected.
     */
    private int selectedIndex = -1;
    private int defaultSelected = -1;

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getButtonLayout() {
        return buttonLayout;
    }

    public void setButtonLayout(String buttonLayout) {
        this.buttonLayout = buttonLayout;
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

    public void setDefaultSelected(int defaultSelected) {
        this.defaultSelected = defaultSelected;
    }

    /**
     * Appends one value; setValues replaces the whole list.
     */
    public void setValue(String value) {
        values.add(value);
    }

    public void setOption(String option) {
        // Created on first use, so a control given no options keeps options null.
        if (options == null) {
            options = new ArrayList<>();
        }
        options.add(option);
    }

    public void setDefault(int defaultSelected) {
        this.defaultSelected = defaultSelected;
        // Also selects the default, so it is chosen before the user picks.
        this.selectedIndex = defaultSelected;
    }

    /**
     * The chosen option's text, or its value when there are no options.
     */
    public String getSelectedText() {
        if (selectedIndex < 0) {
            return null;
        }
        // Falls back per index: with values a, b and only option A, index 0 gives "A" and index 1
        // gives "b".
        return options != null && selectedIndex < options.size() ? options.get(selectedIndex) : values.get(selectedIndex);
    }

    @Override
    public ValidationResult executeValidation() {
        // With nothing chosen the validator receives -1.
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
