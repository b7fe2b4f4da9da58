/*
 * Pairs the id of a control with the error text of its failed validation; both are plain strings
 * set by the caller.
 */
package com.ixnotec.richengine.event;

/**
 * A failed validation of one control.
 */
public class ErrorEvent {
    private String controlID;
    private String errorText;

    public String getControlID() {
        return controlID;
    }

    public void setControlID(String controlID) {
        this.controlID = controlID;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }
}
