/*
 * Hands out one shared instance of each store, chosen by a Type value and created once when the
 * class loads; repeated calls with the same Type get the same object.
 */
package com.ixnotec.guide.store;

import com.ixnotec.guide.store.Interface.Store;

public class StoreFactory {
    private static NodeStore nodeStore = new NodeStore();
    private static ConstantStore constantStore = new ConstantStore();
    private static DynamicVariableStore dynamicVariableStore = new DynamicVariableStore();
    private static TransitionStore transitionStore = new TransitionStore();

    public static Store getStoreFromFactory(Type storeType) {
        Store retStore = null;

        // A null storeType throws NullPointerException in the switch; every current Type value has
        // a case.
        switch (storeType) {
            case NS:
                retStore = nodeStore;
                break;
            case CS:
                retStore = constantStore;
                break;
            case DVS:
                retStore = dynamicVariableStore;
                break;
            case TS:
                retStore = transitionStore;
                break;
        }
        return retStore;
    }

    public enum Type {
        NS, CS, DVS, TS
    }
}
