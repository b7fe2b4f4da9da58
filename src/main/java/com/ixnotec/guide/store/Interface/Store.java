package com.ixnotec.guide.store.Interface;

/**
 * A keyed store of the guide's automaton (nodes, transitions, constants, variables).
 */
public interface Store {

    void addToStore(String key, Object value);

    Object getFromStore(String key);

    void clearValues();
}
