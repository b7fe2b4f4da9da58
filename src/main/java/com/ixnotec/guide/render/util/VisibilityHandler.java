/*
 * Keeps one process-wide registry of visibility listeners by event name. When a GuideEvent arrives
 * on the global bus, every listener stored under that exact name gets onVisibilityChange. The
 * constructor registers the single instance with the bus, so delivery only starts after the first
 * getInstance call. readResolve maps a deserialized copy back to that instance.
 */
package com.ixnotec.guide.render.util;

import com.ixnotec.guide.event.GlobalBus;
import com.ixnotec.richengine.event.GuideEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class VisibilityHandler implements Serializable {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile VisibilityHandler nInstance = null;
    HashMap<String, ArrayList<OnVisibilityChangeListener>> listenerHashMap = new HashMap<>();

    private VisibilityHandler() {
        GlobalBus.getBus().register(this);
    }

    public static VisibilityHandler getInstance() {
        if (nInstance == null) {
            synchronized (VisibilityHandler.class) {
                if (nInstance == null) {
                    nInstance = new VisibilityHandler();
                }
            }
        }

        return nInstance;
    }

    protected VisibilityHandler readResolve() {
        // instead of the object we're on,
        // return the singleton instance
        return getInstance();
    }


    /**
     * The first call for a name creates its list. Later calls append, keeping duplicates and
     * registration order, which is also the order of the calls.
     */
    public void setOnVisibilityChangeListener(String name, final OnVisibilityChangeListener control){

        if(listenerHashMap.get(name) == null){
            listenerHashMap.put(name,new ArrayList<OnVisibilityChangeListener>());
        }
        listenerHashMap.get(name).add(control);
    }

    @Subscribe
    public void onEvent(GuideEvent event) {
        // Names are compared with equals, and the loop breaks after the single possible match. An
        // event with no registered name does nothing.
        for (Map.Entry<String, ArrayList<OnVisibilityChangeListener>> pair : listenerHashMap.entrySet()) {
            
            if (pair.getKey().equals(event.getName())) {
                for(OnVisibilityChangeListener aOnVisibilityChangeListener : pair.getValue()){
                    aOnVisibilityChangeListener.onVisibilityChange();
                }
                break;
            }
        }
    }

    /**
     * Removes every listener, but the instance stays registered on the bus.
     */
    public void clear(){
        listenerHashMap.clear();
    }



    public interface OnVisibilityChangeListener {
         void onVisibilityChange();
    }

}
