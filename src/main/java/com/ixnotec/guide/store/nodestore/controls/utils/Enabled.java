package com.ixnotec.guide.store.nodestore.controls.utils;

/**
 * When a control is enabled: the event that triggers the check and the condition (guard).
 */
public class Enabled {
    private String trigger;
    private String guard;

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
}
