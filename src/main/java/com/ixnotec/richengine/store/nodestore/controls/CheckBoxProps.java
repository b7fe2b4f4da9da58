/*
 * Keeps a list of check box items, each with its text and checked flag. The checked texts, joined
 * by commas, are the control's output, the whole list goes to the validator, and reset unchecks
 * every item.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Check boxes, one per item; the output is the checked items' texts.
 */
public class CheckBoxProps extends PropsBase {
    private ArrayList<Item> items = new ArrayList<>();
    private String helpText;

    public ArrayList<Item> getItems() {
        return items;
    }

    /**
     * Appends a new unchecked item rather than replacing the list, so each call adds one box in
     * call order.
     */
    public void setItem(String value) {
        items.add(new Item(value));
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    /**
     * The checked items' texts joined by commas, "" when none is checked.
     */
    public String getCheckedItemsText() {
        StringBuilder text = new StringBuilder();
        for (Item item : items) {
            if (item.isChecked) {
                // The comma goes only before the second and later texts; with items a (checked), b
                // and c (checked) the result is "a,c".
                text.append(text.length() > 0 ? "," : "").append(item.value);
            }
        }
        return text.toString();
    }

    @Override
    public ValidationResult executeValidation() {
        // Without a validator there is nothing to check and null is returned.
        return getValidator() == null ? null : getValidator().runValidation(items);
    }

    @Override
    public void reset() {
        for (Item item : items) {
            item.isChecked = false;
        }
    }

    @Override
    public String getOutputText() {
        String text = getCheckedItemsText();
        // Maps the empty text to null, so null output means nothing is checked.
        return text.isEmpty() ? null : text;
    }

    /**
     * Serializable because the item list is a field of a Serializable props object.
     */
    public static class Item implements Serializable {
        public String value;
        public boolean isChecked;

        public Item(String value) {
            this.value = value;
        }
    }
}
