package com.ixnotec.guide.store.transitionstore;

import java.util.ArrayList;

/**
 * Where a transition goes: a node name, or the first guard whose condition holds.
 */
public class To {
    private String to;
    private ArrayList<Guard> guard;

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public ArrayList<Guard> getGuard() {
        return guard;
    }

    public void setGuard(ArrayList<Guard> guard) {
        this.guard = guard;
    }
}
