/*
 * Keeps string values by string key in a synchronized map, where putIfAbsent stores a value only
 * when the key currently holds null.
 */
package com.galbevel.connect.core.internal.filemanager.store;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class KeyValueStore {

    private final Map<String, String> store = Collections.synchronizedMap(new HashMap<String, String>());

    public String get(String key) {
        return store.get(key);
    }

    public synchronized boolean putIfAbsent(String key, String value) {
        // A key mapped to null counts as absent, so a stored null can be overwritten later.
        if (store.get(key) != null) {
            return false;
        }
        store.put(key, value);
        return true;
    }

    public boolean remove(String key) {
        return store.remove(key) != null;
    }
}
