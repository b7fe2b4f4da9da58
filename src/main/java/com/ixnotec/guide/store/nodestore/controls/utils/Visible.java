package com.ixnotec.guide.store.nodestore.controls.utils;

import com.ixnotec.guide.GuideManager;

/**
 * When a control is shown: the event that triggers the check and the condition (guard).
 */
public class Visible {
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

    /**
     * Whether the guard holds now; a control without a guard is visible.
     */
    public boolean isVisible() {
        return guard == null || GuideManager.getInstance().checkCondition(guard);
    }
}
