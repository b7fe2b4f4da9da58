/*
 * Keeps a list of checkable items for a checkbox control, clears them on reset, joins the checked
 * values into the output text, and passes the whole list to the attached validation.
 */
package com.ixnotec.guide.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

import java.util.ArrayList;

public class CheckboxProps extends PropsBase {


    private ArrayList<Item> items;

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    @Override
    public void reset() {
        for(Item item:items) {
            item.isChecked = false;
        }
    }

    public String getCheckedItemsText(){
        // Comma-separates checked values in list order: with items a, b and c where only a and c
        // are checked, the result is "a,c", and with none checked it is empty.
        StringBuilder b = new StringBuilder();
        int count = 0;
        for(Item item:items) {
            if(item.isChecked) {
                if (count > 0)
                    b.append(",");
                b.append(item.value);
                count++;
            }
        }
        return b.toString();
    }
    public class Item{
        public String value;
        public Boolean isChecked;

        public Item( String value){
            this.value = value;
            isChecked = false;
        }
    }

    @Override
    public ValidationResult executeValidation() {
        // With no validation attached the result is null, not a ValidationResult.
        return getValidation()==null ? null :  getValidation().runValidation(items);
    }

    @Override
    public String getOutputText() {
        return getCheckedItemsText();
    }
}
