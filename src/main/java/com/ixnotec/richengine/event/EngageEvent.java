package com.ixnotec.richengine.event;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An event a transition leads to instead of a node; eventData carries its values.
 */
public class EngageEvent implements Serializable {
    private HashMap<String, String> eventData;

    public HashMap<String, String> getEventData() {
        return eventData;
    }

    public void setEventData(HashMap<String, String> eventData) {
        this.eventData = eventData;
    }
}
