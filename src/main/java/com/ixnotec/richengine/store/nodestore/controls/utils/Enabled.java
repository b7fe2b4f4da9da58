package com.ixnotec.richengine.store.nodestore.controls.utils;

/**
 * A enabled rule: when the event named by trigger fires, guard is evaluated.
 */
public class Enabled {
    private String trigger;
    private String guard;
    private boolean enabled = true;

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

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
