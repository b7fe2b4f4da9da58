/*
 * Wraps the profile's conversions in one list that starts empty and is filled through
 * getConversions.
 */
package com.ixnotec.profile.profilepojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversions of the visitor profile.
 */
public class ConversionsContainer {

    private List<Conversion> conversions = new ArrayList<Conversion>();

    public List<Conversion> getConversions() {
        return conversions;
    }
}
