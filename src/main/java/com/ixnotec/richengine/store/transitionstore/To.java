/*
 * Serializable transition target with three alternative forms: a list of guards, a custom action
 * event, or a plain target node name. Nothing here enforces that exactly one is set; deciding
 * which form applies is left to whoever reads it.
 */
package com.ixnotec.richengine.store.transitionstore;

import com.ixnotec.richengine.event.CustomActionEvent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A transition's target: guards to resolve, a custom action, or a plain node name.
 */
public class To implements Serializable {
    private ArrayList<Guard> guard;
    private CustomActionEvent custom;
    private String to;

    public ArrayList<Guard> getGuard() {
        return guard;
    }

    public void setGuard(ArrayList<Guard> guard) {
        this.guard = guard;
    }

    public CustomActionEvent getCustom() {
        return custom;
    }

    public void setCustom(CustomActionEvent custom) {
        this.custom = custom;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
