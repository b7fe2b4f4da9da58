package com.ixnotec.richengine.store;

import com.ixnotec.richengine.store.Interface.Store;

/**
 * Hands out the engine's stores. Each call for a node, transition or constant store gives a new
 * one, so every engine holds its own; the runtime variable store (DVS) is one, shared by all.
 */
public class StoreFactory {
    private static final DynamicVariableStore dynamicVariableStore = new DynamicVariableStore();

    public static Store getStoreInstanceFromFactory(Type storeType) {
        switch (storeType) {
            case NS:
                return new NodeStore();
            case CS:
                return new ConstantStore();
            case TS:
                return new TransitionStore();
            default:
                return dynamicVariableStore;
        }
    }

    public enum Type {
        NS, CS, DVS, TS
    }
}
