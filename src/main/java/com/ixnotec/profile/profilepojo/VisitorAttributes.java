/*
 * Maps each visitor attribute name to a set of string values, added name by name.
 */
package com.ixnotec.profile.profilepojo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class VisitorAttributes {

    private Map<String, Set<String>> additionalProperties = new HashMap<String, Set<String>>();

    /**
     * 
     * @return
     *     The additionalProperties
     */
    public Map<String, Set<String>> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Set<String> value) {
        // Replaces any earlier set under that name; the given set is stored, not copied.
        this.additionalProperties.put(name, value);
    }

}
