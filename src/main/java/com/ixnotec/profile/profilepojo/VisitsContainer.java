package com.ixnotec.profile.profilepojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The visits of the visitor profile.
 */
public class VisitsContainer {

    private List<Visit> visits = new ArrayList<Visit>();

    public List<Visit> getVisits() {
        return visits;
    }
}
