/*
 * Holds a guide button's settings and its clicked state, which is also its answer: getOutputText
 * gives "true" or "false", and reset sets it back to "false".
 */
package com.ixnotec.guide.store.nodestore.controls;

/**
 * A button: its type, label, and whether it has been clicked.
 */
public class ButtonProps extends PropsBase {
    private String type;
    private String text;
    private boolean clicked;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    @Override
    public String getOutputText() {
        // The inherited executeValidation checks this "true" or "false" text.
        return String.valueOf(clicked);
    }

    @Override
    public void reset() {
        clicked = false;
    }
}
