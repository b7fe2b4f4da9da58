/*
 * Keeps Transition objects by key in a LinkedHashMap, so iterating getTranstions yields them in
 * the order their keys were first added. Putting an existing key again replaces its value but
 * keeps its original position.
 */
package com.ixnotec.richengine.store;

import com.ixnotec.richengine.RenderingEngine;
import com.ixnotec.richengine.store.Interface.Store;
import com.ixnotec.richengine.store.transitionstore.Transition;

import java.util.LinkedHashMap;
import java.util.Map;

public class TransitionStore implements Store {
    private LinkedHashMap<String, Transition> trans;


    public TransitionStore() {
        trans = new LinkedHashMap<>();
    }

    @Override
    public void addToStore(String key, Object val, RenderingEngine renderingEngine) {
        // The cast throws ClassCastException for any non-null value that is not a Transition.
        trans.put(key, (Transition) val);
    }

    @Override
    public Object getFromStore(String key) {
        return trans.get(key);
    }

    @Override
    public void clearValues() {
        trans.clear();
    }


    /**
     * Returns the live map, so changes made through it change the store.
     */
    public LinkedHashMap<String, Transition> getTranstions() {
        return trans;
    }

    /**
     * Copies the entries into the existing map instead of keeping the caller's map. Later changes
     * to the argument therefore do not reach the store, and maps obtained earlier from
     * getTranstions stay current.
     */
    public void setTrans(LinkedHashMap<String, Transition> trans) {
        this.trans.clear();
        for (Map.Entry<String, Transition> entry : trans.entrySet()) {
            this.trans.put(entry.getKey(), entry.getValue());
        }
    }

}
