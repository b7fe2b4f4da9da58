package com.ixnotec.guide.store.nodestore.controls;

/**
 * An alert: its type (info, warning, ...) and text.
 */
public class AlertProps extends PropsBase {
    private String type;
    private String text;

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
}
