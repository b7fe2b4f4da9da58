package com.ixnotec.guide.store.nodestore.controls;

/**
 * An alert: its type (info, warning, ...) and, as a heading's, its text (GuideAlertView shows it).
 */
public class AlertProps extends HeadingProps {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
