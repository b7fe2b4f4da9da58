package com.ixnotec.richengine.store.transitionstore;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Leads from the node named by from, when its trigger event fires, to one target or several.
 */
public class Transition implements Serializable {
    private String trigger;
    private String from;
    private To to;
    private ArrayList<To> tos;

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public To getTo() {
        return to;
    }

    public void setTo(To to) {
        this.to = to;
    }

    public ArrayList<To> getTos() {
        return tos;
    }

    public void setTos(ArrayList<To> tos) {
        this.tos = tos;
    }
}
