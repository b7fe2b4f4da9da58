/*
 * Keeps variables by name behind the Store interface; the package-private constructor limits
 * creation to classes in this package, such as StoreFactory, and unknown keys return null.
 */
package com.ixnotec.guide.store;

import com.ixnotec.guide.store.Interface.Store;

import java.util.HashMap;

public class DynamicVariableStore implements Store {

    private HashMap<String, Object> variables = new HashMap<>();

    DynamicVariableStore() {}

    @Override
    public void addToStore(String key, Object val) {
        variables.put(key, val);
    }

    @Override
    public Object getFromStore(String key) {

        return variables.get(key);
    }

    @Override
    public void clearValues() {
        variables.clear();
    }

}
