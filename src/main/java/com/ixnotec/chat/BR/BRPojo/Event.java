/*
 * An event type whose kind is an Events value, held in eventType with plain accessors.
 */
package com.ixnotec.chat.BR.BRPojo;

public class Event
    extends AbstractEventType
{

    protected Events eventType;

    public Events getEventType() {
        return eventType;
    }
    public void setEventType(Events value) {
        eventType = value;
    }

}
