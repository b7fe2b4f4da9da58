/*
 * Holds a star count, the default and selected ratings and optional names for them. The output is
 * the rating's number, and reset returns to the default.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;
import java.util.ArrayList;

/**
 * A star rating out of fieldCount; values, when given, name each rating (1 to fieldCount).
 */
public class RatingProps extends PropsBase {
    private int fieldCount = 5;
    private int defaultRating;
    /**
     * 0 means no rating; ratings count from 1.
     */
    private int selectedRating;
    private ArrayList<String> values;

    public int getFieldCount() {
        return fieldCount;
    }

    public void setFieldCount(int fieldCount) {
        this.fieldCount = fieldCount;
    }

    public int getDefaultRating() {
        return defaultRating;
    }

    public void setDefaultRating(int defaultRating) {
        this.defaultRating = defaultRating;
    }

    public int getSelectedRating() {
        return selectedRating;
    }

    public void setSelectedRating(int selectedRating) {
        this.selectedRating = selectedRating;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    public void setValue(String value) {
        if (values == null) {
            values = new ArrayList<>();
        }
        values.add(value);
    }

    public String getSelectedText() {
        // Gives the number as text, so a rating of 3 gives "3" and 0 gives null.
        return selectedRating > 0 ? String.valueOf(selectedRating) : null;
    }

    /**
     * The rating's name from values, else its number.
     */
    public String getSelectedValue() {
        // With values Poor, Fair, Good, a rating of 2 gives "Fair" and a rating of 4 gives "4".
        return values != null && selectedRating > 0 && selectedRating <= values.size() ? values.get(selectedRating - 1) : getSelectedText();
    }

    @Override
    public ValidationResult executeValidation() {
        // Shifts to the 0-based index the list controls use, so no rating gives -1.
        return getValidator() == null ? null : getValidator().runValidationSelect(selectedRating - 1);
    }

    @Override
    public void reset() {
        selectedRating = defaultRating;
    }

    @Override
    public String getOutputText() {
        return getSelectedText();
    }
}
