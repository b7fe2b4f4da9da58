/*
 * Serializable data holder for a transition guard: a condition string plus what follows when it
 * holds or fails. The success side is an OnTrue, or a list of them, each with an onTrue string, an
 * EngageEvent and a CustomActionEvent. The failure side is an OnFalse with its own string and
 * error text. The class only stores and returns these values; nothing here evaluates the
 * condition.
 */
package com.ixnotec.richengine.store.transitionstore;

import com.ixnotec.richengine.event.CustomActionEvent;
import com.ixnotec.richengine.event.EngageEvent;

import java.io.Serializable;
import java.util.ArrayList;

public class Guard implements Serializable {
    String condition;
    /**
     * onTrues and onTrue are separate fields, and setting one leaves the other unchanged.
     */
    ArrayList<OnTrue> onTrues;
    private OnTrue onTrue;
    private OnFalse onFalse;

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public ArrayList<OnTrue> getOnTrues() {
        return onTrues;
    }

    public void setOnTrues(ArrayList<OnTrue> onTrues) {
        this.onTrues = onTrues;
    }

    public OnTrue getOnTrue() {
        return onTrue;
    }

    public void setOnTrue(OnTrue onTrue) {
        this.onTrue = onTrue;
    }

    public OnFalse getOnFalse() {
        return onFalse;
    }

    public void setOnFalse(OnFalse onFalse) {
        this.onFalse = onFalse;
    }

    /**
     * OnTrue and OnFalse are inner, non-static classes, so each instance holds a reference to an
     * enclosing Guard, and serializing one also serializes that Guard.
     */
    public class OnTrue implements Serializable {
        String onTrue;
        EngageEvent event;
        CustomActionEvent custom;

        public String getOnTrue() {
            return onTrue;
        }

        public void setOnTrue(String onTrue) {
            this.onTrue = onTrue;
        }

        public EngageEvent getEvent() {
            return event;
        }

        public void setEvent(EngageEvent event) {
            this.event = event;
        }

        public CustomActionEvent getCustom() {
            return custom;
        }

        public void setCustom(CustomActionEvent custom) {
            this.custom = custom;
        }
    }

    public class OnFalse implements Serializable {
        String onFalse;
        String errorText;

        public void setOnFalse(String onFalse) {
            this.onFalse = onFalse;
        }

        public String getErrorText() {
            return errorText;
        }

        public void setErrorText(String errorText) {
            this.errorText = errorText;
        }

        public String getOnFalse() {
            return onFalse;
        }
    }
}
