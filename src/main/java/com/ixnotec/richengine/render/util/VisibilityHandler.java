/*
 * Maps reference names to visibility callbacks and, when a guide event arrives, calls each
 * callback registered under that event's name in the order added. Dispatch removes nothing; clear
 * drops every registration.
 */
package com.ixnotec.richengine.render.util;

import com.ixnotec.richengine.event.GuideEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VisibilityHandler implements Serializable {

    private static volatile VisibilityHandler nInstance;

    HashMap<String, ArrayList<OnVisibilityChangeListener>> listenerHashMap = new HashMap<>();

    public void setOnVisibilityChangeListener(String refString,
                                              OnVisibilityChangeListener onEnabledStateListener) {

        if (listenerHashMap.get(refString) == null) {
            listenerHashMap.put(refString, new ArrayList<>());
        }
        // A name not yet seen gets a new list first, so later registrations under that name append
        // to it.
        listenerHashMap.get(refString).add(onEnabledStateListener);

    }

    public void onEvent(GuideEvent event) {

        for (Map.Entry<String, ArrayList<OnVisibilityChangeListener>> entry :
                listenerHashMap.entrySet()) {
            // For example, with lists under "a" and "b", an event named "b" calls only the
            // callbacks registered under "b".
            if (entry.getKey().equals(event.getName())) {
                for (OnVisibilityChangeListener var : entry.getValue()) {
                    var.onVisibilityChange();
                }
                break;
            }
        }

    }

    public void clear() {
        listenerHashMap.clear();
    }

    public interface OnVisibilityChangeListener {
        public void onVisibilityChange();
    }


}
