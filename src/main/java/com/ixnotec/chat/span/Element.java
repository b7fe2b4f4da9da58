package com.ixnotec.chat.span;

import java.util.HashMap;
import java.util.Map;

/**
 * A link element of an agent line: its attributes (href, data-vtz-*) and its text.
 */
public class Element {

    private final Map<String, String> attributes = new HashMap<>();
    private String data;

    public String getAttributeValue(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
