/*
 * Keeps named constants in a HashMap behind the Store interface. A later value for the same key
 * replaces the earlier one, and clearValues empties the map.
 */
package com.ixnotec.richengine.store;

import com.ixnotec.richengine.RenderingEngine;
import com.ixnotec.richengine.store.Interface.Store;

import java.util.HashMap;

public class ConstantStore implements Store {

    private HashMap<String, Object> constants;


    ConstantStore() {
        this.constants = new HashMap<>();
    }

    @Override
    public void addToStore(String key, Object val, RenderingEngine renderingEngine) {
        // The rendering engine argument is not used by this store.
        this.constants.put(key, val);
    }

    @Override
    public Object getFromStore(String key) {
        return this.constants.get(key);
    }

    @Override
    public void clearValues() {
        constants.clear();
    }

    /**
     * getFromStore returns null both for a missing key and for a key stored with null; this check
     * tells the two cases apart.
     */
    public boolean hasConstant(String key) {
        return constants != null && constants.containsKey(key);
    }


}
