/*
 * Notifies callbacks when a guide event with a matching name arrives, and force-disables every
 * registered callback when a custom action event arrives. Listeners registered by name go into
 * both a per-name map and a flat list; submit listeners go only into the flat list. A custom
 * action event calls onForceDisable on each flat-list entry and then empties both collections, so
 * listeners must be registered again afterwards.
 */
package com.ixnotec.richengine.render.util;

import com.ixnotec.richengine.event.CustomActionEvent;
import com.ixnotec.richengine.event.GuideEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EnableStateHandler implements Serializable {

    private static volatile EnableStateHandler nInstance;

    HashMap<String, ArrayList<OnEnabledStateListener>> listenerHashMap = new HashMap<>();
    ArrayList<OnEnabledStateListener> controlList = new ArrayList<>();

    public void setOnEnabledStateListener(String refString, OnEnabledStateListener onEnabledStateListener) {

        if (listenerHashMap.get(refString) == null) {
            listenerHashMap.put(refString, new ArrayList<>());
        }
        // Registering the same listener twice under one name keeps both entries, so it is notified
        // twice.
        listenerHashMap.get(refString).add(onEnabledStateListener);

        controlList.add(onEnabledStateListener);

    }

    public void setOnSubmitEvent(OnEnabledStateListener onEnabledStateListener) {
        controlList.add(onEnabledStateListener);
    }

    public void onEvent(GuideEvent event) {

        for (Map.Entry<String, ArrayList<OnEnabledStateListener>> entry :
                listenerHashMap.entrySet()) {
            // Map keys are unique, so at most one list can match, and the break ends the scan
            // after it.
            if (entry.getKey().equals(event.getName())) {
                for (OnEnabledStateListener var : entry.getValue()) {
                    var.onEnabledState();
                }
                break;
            }
        }

    }

    public void onEvent(CustomActionEvent event) {
        for (OnEnabledStateListener predict : controlList) {
            predict.onForceDisable();
        }
        // Clearing after the loop rather than inside it avoids modifying the list while iterating
        // over it.
        clear();
    }

    public void clear() {
        listenerHashMap.clear();
        controlList.clear();
    }

    public interface OnEnabledStateListener {
        public void onEnabledState();

        public void onForceDisable();
    }


}
