/*
 * Models a rule's trigger in two parts. A When says which event starts evaluation, and an
 * AbstractCondition tree is then evaluated. When holds either one event or an Or that groups
 * several events. Both are separate nullable fields, and nothing here requires exactly one of them
 * to be set.
 */
package com.ixnotec.chat.BR.BRPojo;

import java.util.ArrayList;
import java.util.List;

public class ConditionType {

    protected When when;
    protected AbstractCondition abstractCondition;

    public When getWhen() {
        return when;
    }
    public void setWhen(When value) {
        when = value;
    }

    public AbstractCondition getAbstractCondition() {
        return abstractCondition;
    }

    public void setAbstractCondition(AbstractCondition abstractCondition) {
        this.abstractCondition = abstractCondition;
    }

    public static class When {

        protected AbstractEventType abstractEvent;
        protected Or or;

        public AbstractEventType getAbstractEvent() {
            return abstractEvent;
        }
        public void setAbstractEvent(AbstractEventType value) {
            abstractEvent = value;
        }

        public Or getOr() {
            return or;
        }
        public void setOr(Or value) {
            or = value;
        }

        public static class Or {

            protected List<AbstractEventType> abstractEvent;
            public List<AbstractEventType> getAbstractEvent() {
                // The list is created on first read, so callers never get null and add events
                // straight to the returned list. Or has no setter.
                if (abstractEvent == null) {
                    abstractEvent = new ArrayList<AbstractEventType>();
                }
                return this.abstractEvent;
            }
        }

    }

}
