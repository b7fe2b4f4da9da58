/*
 * Holds a response's message type plus an open map of extra named properties, so callers can
 * attach and read fields beyond the fixed ones.
 */
package com.ixnotec.chat.Responses;

import com.ixnotec.chat.constants.MessageTypes;

import java.util.HashMap;

public class GetMessageResponse extends Response {
    private MessageTypes messageType;
    /**
     * Keyed by property name: adding a name again replaces its value, `getProperty` gives null for
     * unknown names, and `getAllAdditionalProperties` returns this live map.
     */
    private HashMap<String, Object> additionalProperties = new HashMap<String, Object>();

    public MessageTypes getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageTypes messageType) {
        this.messageType = messageType;
    }

    public void addAdditionalProperty(String propertyName, Object value) {
        additionalProperties.put(propertyName, value);
    }

    public HashMap<String, Object> getAllAdditionalProperties() {
        return additionalProperties;
    }

    public Object getProperty(String propertyName) {
        return additionalProperties.get(propertyName);
    }

    @Override
    public String toString() {
        return "GetMessageResponse{" +
                "messageType=" + messageType +
                ", additionalProperties=" + additionalProperties.toString() +
                '}';
    }
}
