/*
 * Extends the heading properties with one extra string, an action type, kept by a plain getter and
 * setter.
 */
package com.ixnotec.richengine.store.nodestore.controls;

public class AlertProps extends HeadingProps {

    private String actionType;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }
}
