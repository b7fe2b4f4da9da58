/*
 * Holds named variables in a HashMap behind the Store interface, with the same put, get and clear
 * behaviour as ConstantStore but no existence check.
 */
package com.ixnotec.richengine.store;

import com.ixnotec.richengine.RenderingEngine;
import com.ixnotec.richengine.store.Interface.Store;

import java.util.HashMap;

public class DynamicVariableStore implements Store {

    private HashMap<String, Object> variables;

    DynamicVariableStore() {
        this.variables = new HashMap<>();
    }

    @Override
    public void addToStore(String key, Object val, RenderingEngine renderingEngine) {
        this.variables.put(key, val);
    }

    @Override
    public Object getFromStore(String key) {
        // Returns null when the key is absent and also when the key was stored with a null value.
        return this.variables.get(key);
    }

    @Override
    public void clearValues() {
        this.variables.clear();
    }
}
