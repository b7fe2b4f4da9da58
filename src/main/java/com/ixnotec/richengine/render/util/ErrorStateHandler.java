/*
 * Passes an error event's control ID and text to the registered listeners in the order they were
 * added, stopping as soon as one reports that it handled the error.
 */
package com.ixnotec.richengine.render.util;

import com.ixnotec.richengine.event.ErrorEvent;

import java.io.Serializable;
import java.util.ArrayList;

public class ErrorStateHandler implements Serializable {

    private static volatile ErrorStateHandler nInstance;

    ArrayList<OnErrorStateListener> controlList = new ArrayList<>();

    public void setOnErrorStateListener(OnErrorStateListener onErrorStateListener) {
        controlList.add(onErrorStateListener);
    }

    public void onEvent(ErrorEvent event) {
        // Stop at the first listener that handles the error
        for (OnErrorStateListener onErrorStateListener : controlList) {
            if (onErrorStateListener.onErrorState(event.getControlID(), event.getErrorText()))
                break;
        }
    }

    public void clear() {
        controlList.clear();
    }

    public interface OnErrorStateListener {
        /**
         * Returning true claims the error, so listeners added later are not called; returning
         * false passes the error on.
         */
        public boolean onErrorState(String id, String errorText);

    }


}
