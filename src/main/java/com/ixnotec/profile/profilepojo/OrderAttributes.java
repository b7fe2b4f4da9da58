/*
 * Keeps an order's attributes as a name-to-value map; setAdditionalProperty puts one entry and
 * replaces any earlier value for the same name.
 */
package com.ixnotec.profile.profilepojo;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values describing an order.
 */
public class OrderAttributes {

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
