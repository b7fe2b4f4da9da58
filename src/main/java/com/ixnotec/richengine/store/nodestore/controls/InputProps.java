/*
 * Holds a text input's entered text, placeholder, help text, action type, date format and a
 * material flag, plus a style Context. The entered text is what validation checks, what
 * getOutputText returns and what reset clears to an empty string.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.Interface.PropsContext;
import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

public class InputProps extends PropsBase {

    /**
     * These empty-string defaults mean getText returns "" before setText runs.
     */
    private String placeHolder = "";
    private String actionType;
    private String text = "";
    private String helpText;
    private boolean material;
    private String dateFormat = "dd/mm/yyyy";

    /**
     * When actionType is "date", the date format replaces the placeholder; for example,
     * "dd/mm/yyyy" is returned instead of whatever setPlaceHolder stored.
     */
    public String getPlaceHolder() {
        if (this.actionType != null && this.actionType.equals("date")) {
            return dateFormat;
        }
        return this.placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public String getActionType() {
        return this.actionType;
    }

    public void setActionType(String actionType) {

        this.actionType = actionType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public ValidationResult executeValidation() {
        // With no validator the result is null; otherwise the validator receives the current text.
        if (getValidator() == null) return null;
        return getValidator().runValidation(this.text);
    }

    @Override
    public void reset() {
        this.text = "";
    }

    @Override
    public String getOutputText() {
        return this.text;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public String getHelpText() {
        return this.helpText;
    }

    public void setMaterial(boolean isMaterial) {
        this.material = isMaterial;
    }

    public boolean getMaterial() {
        return this.material;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getDateFormat() {
        return this.dateFormat;
    }

    /**
     * Style values for the input. The alignment and color setters are private, so only code inside
     * InputProps can set them, and textSize stays -1 until setTextSize is called.
     */
    public static class Context extends BaseContext implements PropsContext {

        private String textAlignment;
        private String textColor;
        private int textSize = -1;
        private String textStyle;

        public String getTextAlignment() {
            return textAlignment;
        }

        private void setTextAlignment(String textAlignment) {
            this.textAlignment = textAlignment;
        }

        public String getTextColor() {
            return textColor;
        }

        private void setTextColor(String textColor) {
            this.textColor = textColor;
        }


        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public int getTextSize() {
            return this.textSize;
        }

        /**
         * Stores the style in upper case, so "bold" becomes "BOLD"; a null argument throws
         * NullPointerException.
         */
        public void setTextStyle(String textStyle) {
            this.textStyle = textStyle.toUpperCase();
        }

        public String getTextStyle() {
            return this.textStyle;
        }
    }
}
