package com.ixnotec.guide.store.transitionstore;

/**
 * A transition of the guide, started by the event of its name, from one node to another.
 */
public class Transition {
    private String name;
    private String from;
    private To to;

    public void setName(String name) {
        this.name = name;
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
}
