/*
 * An event type that carries a free-form event string, whereas Event uses the Events type.
 */
package com.ixnotec.chat.BR.BRPojo;

public class CustomEvent
    extends AbstractEventType
{

    protected String event;

    public String getEvent() {
        return event;
    }

    public void setEvent(String value) {
        this.event = value;
    }

}
