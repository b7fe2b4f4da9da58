package com.ixnotec.guide.event;

/**
 * A widget event of the guide: its name (the transition it starts) and when it fires.
 */
public class GuideEvent {
    private String name;
    private String when;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWhen() {
        return when;
    }

    public void setWhen(String when) {
        this.when = when;
    }
}
