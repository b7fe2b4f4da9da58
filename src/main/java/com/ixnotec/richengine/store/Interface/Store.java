package com.ixnotec.richengine.store.Interface;

import com.ixnotec.richengine.RenderingEngine;

/**
 * A keyed store of the engine's data (nodes, transitions, constants, runtime variables).
 */
public interface Store {
    void addToStore(String key, Object val, RenderingEngine renderingEngine);

    Object getFromStore(String key);

    void clearValues();
}
