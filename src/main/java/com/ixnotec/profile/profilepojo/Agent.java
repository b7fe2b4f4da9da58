/*
 * Holds one agent's id, name, alias and type, with the names of the agent groups and business
 * units it belongs to.
 */
package com.ixnotec.profile.profilepojo;

import java.util.ArrayList;
import java.util.List;

/**
 * An agent who took part in an engagement of the visitor profile.
 */
public class Agent {

    private String id;

    private String name;

    private String alias;

    private String agentType;

    /**
     * This list and businessUnits both start empty and have no setter; entries are added through
     * the lists the getters return.
     */
    private List<String> agentGroups = new ArrayList<String>();

    private List<String> businessUnits = new ArrayList<String>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAgentType(String agentType) {
        this.agentType = agentType;
    }

    public List<String> getAgentGroups() {
        return agentGroups;
    }

    public List<String> getBusinessUnits() {
        return businessUnits;
    }
}
