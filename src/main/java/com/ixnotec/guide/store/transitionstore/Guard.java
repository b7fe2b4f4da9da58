package com.ixnotec.guide.store.transitionstore;

import com.ixnotec.guide.event.EngageEvent;

/**
 * A condition of a transition, with what happens when it holds (a node or an engagement) and
 * when it does not (a node or an error).
 */
public class Guard {
    private String condition;
    private OnTrue onTrue;
    private OnFalse onFalse;

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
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

    public class OnTrue {
        private String onTrue;
        private EngageEvent event;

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
    }

    public class OnFalse {
        private String onFalse;
        private String errorText;

        public String getOnFalse() {
            return onFalse;
        }

        public void setOnFalse(String onFalse) {
            this.onFalse = onFalse;
        }

        public String getErrorText() {
            return errorText;
        }

        public void setErrorText(String errorText) {
            this.errorText = errorText;
        }
    }
}
