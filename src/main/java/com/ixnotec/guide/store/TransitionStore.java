/*
 * Keeps Transition objects by key in insertion order behind the Store interface; values of any
 * other type make addToStore throw ClassCastException, and unknown keys return null.
 */
package com.ixnotec.guide.store;

import com.ixnotec.guide.store.Interface.Store;
import com.ixnotec.richengine.store.transitionstore.Transition;

import java.util.LinkedHashMap;

public class TransitionStore implements Store {

    private LinkedHashMap<String,Transition> trans = new LinkedHashMap<>();
    @Override
    public void addToStore(String key, Object val) {
        trans.put(key, (Transition)val);
    }

    @Override
    public Object getFromStore(String key) {
        return trans.get(key);
    }

    @Override
    public void clearValues() {
        trans.clear();
    }
}
