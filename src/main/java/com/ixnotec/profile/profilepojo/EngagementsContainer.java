/*
 * Wraps the profile's engagements in one list that starts empty and is filled through
 * getEngagements.
 */
package com.ixnotec.profile.profilepojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The engagements of the visitor profile.
 */
public class EngagementsContainer {

    private List<Engagement> engagements = new ArrayList<Engagement>();

    public List<Engagement> getEngagements() {
        return engagements;
    }
}
