/*
 * Holds a guide text field's settings and the text entered, which is the control's answer: the
 * inherited validation checks it and reset clears it to empty.
 */
package com.ixnotec.guide.store.nodestore.controls;

/**
 * A text field: its type, placeholder, and the text entered.
 */
public class InputProps extends PropsBase {
    private String type;
    private String placeHolder;
    /**
     * Starts empty rather than null, so the answer and its validation get a string before any
     * input.
     */
    private String text = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getOutputText() {
        return text;
    }

    @Override
    public void reset() {
        text = "";
    }
}
