package com.ixnotec.richengine.event;

import java.io.Serializable;

/**
 * A named widget event; when is the widget trigger that fires it (see GlobalBus.TYPE).
 */
public class GuideEvent implements Serializable {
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
