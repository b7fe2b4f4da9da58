/*
 * Keeps one process-wide instance that maps event names to lists of listeners, and calls
 * onEnabledState on each listener stored under a GuideEvent's exact name when that event arrives
 * on the global bus. The bus registration happens once, in the private constructor, so events are
 * only delivered after the first getInstance call. clear drops all listeners but leaves the
 * instance registered on the bus.
 */
package com.ixnotec.guide.render.util;

import com.ixnotec.guide.event.GlobalBus;
import com.ixnotec.richengine.event.GuideEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class EnableStateHandler implements Serializable {
   /**
    * volatile lets the double-checked locking in getInstance publish a fully constructed instance.
    */
   private static volatile EnableStateHandler nInstance = null;
    HashMap<String, ArrayList<OnEnabledStateListener>> listenerHashMap = new HashMap<>();

    private EnableStateHandler() {
        GlobalBus.getBus().register(this);
    }

    public static EnableStateHandler getInstance() {
        if (nInstance == null) {
            synchronized (EnableStateHandler.class) {
                if (nInstance == null) {
                    nInstance = new EnableStateHandler();
                }
            }
        }

        return nInstance;
    }

    protected EnableStateHandler readResolve() {
        // instead of the object we're on,
        // return the singleton instance
        return getInstance();
    }


    /**
     * The list is created on the first use of a name. Duplicates are kept, so a listener added
     * twice fires twice per event.
     */
    public void setOnEnabledStateListener(String name, final OnEnabledStateListener control) {

        if (listenerHashMap.get(name) == null) {
            listenerHashMap.put(name, new ArrayList<OnEnabledStateListener>());
        }
        listenerHashMap.get(name).add(control);
    }

    @Subscribe
    public void onEvent(GuideEvent event) {
        // Map keys are unique, so at most one entry can match, and the break stops there. An event
        // name with no listeners does nothing.
        for (Map.Entry<String, ArrayList<OnEnabledStateListener>> pair : listenerHashMap.entrySet()) {

            if (pair.getKey().equals(event.getName())) {
                for (OnEnabledStateListener aOnEnabledStateListener : pair.getValue()) {
                    aOnEnabledStateListener.onEnabledState();
                }
                break;
            }
        }
    }

    public void clear() {
        listenerHashMap.clear();
    }


    public interface OnEnabledStateListener {
        void onEnabledState();
    }

}
