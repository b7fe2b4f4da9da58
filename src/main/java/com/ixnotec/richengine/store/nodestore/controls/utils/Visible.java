package com.ixnotec.richengine.store.nodestore.controls.utils;

/**
 * A visible rule: when the event named by trigger fires, guard is evaluated.
 */
public class Visible {
    private String trigger;
    private String guard;
    private boolean visible = true;

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public String getGuard() {
        return guard;
    }

    public void setGuard(String guard) {
        this.guard = guard;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
