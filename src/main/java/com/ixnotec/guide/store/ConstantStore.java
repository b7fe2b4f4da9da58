/*
 * Holds named constants in a plain map behind the Store interface; adding under an existing key
 * replaces the earlier value, and unknown keys return null.
 */
package com.ixnotec.guide.store;

import com.ixnotec.guide.store.Interface.Store;

import java.util.HashMap;

public class ConstantStore implements Store {

    private HashMap<String, Object> constants = new HashMap<>();

    ConstantStore() {}

    @Override
    public void addToStore(String key, Object val) {
        constants.put(key, val);
    }

    @Override
    public Object getFromStore(String key) {

        return constants.get(key);
    }

    @Override
    public void clearValues() {
        constants.clear();
    }

}
