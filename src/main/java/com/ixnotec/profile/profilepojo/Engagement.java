/*
 * Plain data holder for one engagement record: an ID, date fields held as nullable Longs, yes/no
 * flags, two line counters, three attribute containers, lists of automatons, agent groups,
 * business units and agents, and a catch-all map. Each typed field has a getter and setter that
 * read or replace it directly, with no validation or copying. Extra named values of any type go
 * into additionalProperties through setAdditionalProperty.
 */
package com.ixnotec.profile.profilepojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Engagement {

    /**
     * Null until set; nothing here generates or validates it.
     */
    private String engagementID;
    /**
     * The date fields use boxed Long so an unset date stays null rather than 0; callers that unbox
     * them must check for null first.
     */
    private Long engagementStartDate;
    private Long engagementEndDate;
    /**
     * Rule name and type are free strings with no allowed-value check.
     */
    private String businessRuleName;
    private String businessRuleType;
    /**
     * The attribute containers start null, unlike the lists below, so callers must null-check
     * before reading their maps.
     */
    private BusinessRuleAttributes businessRuleAttributes;
    private EngagementAttributes engagementAttributes;
    /**
     * Flags are primitive boolean, so an unset flag reads as false and cannot be told apart from
     * an explicit false.
     */
    private boolean salesQualified;
    private Long salesQualifiedDate;
    private boolean conference;
    private boolean cobrowse;
    /**
     * Line counts are plain ints defaulting to 0; no lower bound is enforced, so a negative value
     * is stored as given.
     */
    private int customerLineCount;
    private int agentLineCount;
    private String deviceType;
    private boolean abandoned;
    private boolean escalated;
    private boolean transferred;
    /**
     * Null until set, like the other attribute containers.
     */
    private RoutingAttributes routingAttributes;
    /**
     * The four lists start empty, so a fresh Engagement returns empty lists rather than null; only
     * a setter call with null changes that.
     */
    private List<Automaton> automatons = new ArrayList<Automaton>();
    private List<String> agentGroups = new ArrayList<String>();
    private List<String> businessUnits = new ArrayList<String>();
    private List<Agent> agents = new ArrayList<Agent>();
    private Long lastUpdatedDate;
    /**
     * Catch-all for extra named values of any type; starts empty.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The engagementID
     */
    public String getEngagementID() {
        return engagementID;
    }

    /**
     * 
     * @param engagementID
     *     The engagementID
     */
    public void setEngagementID(String engagementID) {
        this.engagementID = engagementID;
    }

    /**
     * 
     * @return
     *     The engagementStartDate
     */
    public Long getEngagementStartDate() {
        return engagementStartDate;
    }

    /**
     * 
     * @param engagementStartDate
     *     The engagementStartDate
     */
    public void setEngagementStartDate(Long engagementStartDate) {
        this.engagementStartDate = engagementStartDate;
    }

    /**
     * 
     * @return
     *     The engagementEndDate
     */
    public Long getEngagementEndDate() {
        // No check ties the end date to the start date; either may be set alone or in any order.
        return engagementEndDate;
    }

    /**
     * 
     * @param engagementEndDate
     *     The engagementEndDate
     */
    public void setEngagementEndDate(Long engagementEndDate) {
        this.engagementEndDate = engagementEndDate;
    }

    /**
     * 
     * @return
     *     The businessRuleName
     */
    public String getBusinessRuleName() {
        return businessRuleName;
    }

    /**
     * 
     * @param businessRuleName
     *     The businessRuleName
     */
    public void setBusinessRuleName(String businessRuleName) {
        this.businessRuleName = businessRuleName;
    }

    /**
     * 
     * @return
     *     The businessRuleType
     */
    public String getBusinessRuleType() {
        return businessRuleType;
    }

    /**
     * 
     * @param businessRuleType
     *     The businessRuleType
     */
    public void setBusinessRuleType(String businessRuleType) {
        this.businessRuleType = businessRuleType;
    }

    /**
     * 
     * @return
     *     The businessRuleAttributes
     */
    public BusinessRuleAttributes getBusinessRuleAttributes() {
        return businessRuleAttributes;
    }

    /**
     * 
     * @param businessRuleAttributes
     *     The businessRuleAttributes
     */
    public void setBusinessRuleAttributes(BusinessRuleAttributes businessRuleAttributes) {
        this.businessRuleAttributes = businessRuleAttributes;
    }

    /**
     * 
     * @return
     *     The engagementAttributes
     */
    public EngagementAttributes getEngagementAttributes() {
        return engagementAttributes;
    }

    /**
     * 
     * @param engagementAttributes
     *     The engagementAttributes
     */
    public void setEngagementAttributes(EngagementAttributes engagementAttributes) {
        this.engagementAttributes = engagementAttributes;
    }

    /**
     * 
     * @return
     *     The salesQualified
     */
    public boolean isSalesQualified() {
        return salesQualified;
    }

    /**
     * 
     * @param salesQualified
     *     The salesQualified
     */
    public void setSalesQualified(boolean salesQualified) {
        // Independent of salesQualifiedDate; setting one does not touch the other.
        this.salesQualified = salesQualified;
    }

    /**
     * 
     * @return
     *     The salesQualifiedDate
     */
    public Object getSalesQualifiedDate() {
        // Returns the stored Long typed as Object, so callers needing the number must cast; the
        // result may be null.
        return salesQualifiedDate;
    }

    /**
     * 
     * @param salesQualifiedDate
     *     The salesQualifiedDate
     */
    public void setSalesQualifiedDate(Long salesQualifiedDate) {
        this.salesQualifiedDate = salesQualifiedDate;
    }

    /**
     * 
     * @return
     *     The conference
     */
    public boolean isConference() {
        return conference;
    }

    /**
     * 
     * @param conference
     *     The conference
     */
    public void setConference(boolean conference) {
        this.conference = conference;
    }

    /**
     * 
     * @return
     *     The cobrowse
     */
    public boolean isCobrowse() {
        return cobrowse;
    }

    /**
     * 
     * @param cobrowse
     *     The cobrowse
     */
    public void setCobrowse(boolean cobrowse) {
        this.cobrowse = cobrowse;
    }

    /**
     * 
     * @return
     *     The customerLineCount
     */
    public int getCustomerLineCount() {
        return customerLineCount;
    }

    /**
     * 
     * @param customerLineCount
     *     The customerLineCount
     */
    public void setCustomerLineCount(int customerLineCount) {
        this.customerLineCount = customerLineCount;
    }

    /**
     * 
     * @return
     *     The agentLineCount
     */
    public int getAgentLineCount() {
        return agentLineCount;
    }

    /**
     * 
     * @param agentLineCount
     *     The agentLineCount
     */
    public void setAgentLineCount(int agentLineCount) {
        this.agentLineCount = agentLineCount;
    }

    /**
     * 
     * @return
     *     The deviceType
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * 
     * @param deviceType
     *     The deviceType
     */
    public void setDeviceType(String deviceType) {
        // Stored as given; no set of device types is checked.
        this.deviceType = deviceType;
    }

    /**
     * 
     * @return
     *     The abandoned
     */
    public boolean isAbandoned() {
        return abandoned;
    }

    /**
     * 
     * @param abandoned
     *     The abandoned
     */
    public void setAbandoned(boolean abandoned) {
        this.abandoned = abandoned;
    }

    /**
     * 
     * @return
     *     The escalated
     */
    public boolean isEscalated() {
        return escalated;
    }

    /**
     * 
     * @param escalated
     *     The escalated
     */
    public void setEscalated(boolean escalated) {
        this.escalated = escalated;
    }

    /**
     * 
     * @return
     *     The transferred
     */
    public boolean isTransferred() {
        return transferred;
    }

    /**
     * 
     * @param transferred
     *     The transferred
     */
    public void setTransferred(boolean transferred) {
        this.transferred = transferred;
    }

    /**
     * 
     * @return
     *     The routingAttributes
     */
    public RoutingAttributes getRoutingAttributes() {
        return routingAttributes;
    }

    /**
     * 
     * @param routingAttributes
     *     The routingAttributes
     */
    public void setRoutingAttributes(RoutingAttributes routingAttributes) {
        this.routingAttributes = routingAttributes;
    }

    /**
     * 
     * @return
     *     The automatons
     */
    public List<Automaton> getAutomatons() {
        // Hands out the live list, so adding to it changes this Engagement directly.
        return automatons;
    }

    /**
     * 
     * @param automatons
     *     The automatons
     */
    public void setAutomatons(List<Automaton> automatons) {
        // Stores the caller's list by reference; passing null makes getAutomatons return null
        // afterward.
        this.automatons = automatons;
    }

    /**
     * 
     * @return
     *     The agentGroups
     */
    public List<String> getAgentGroups() {
        return agentGroups;
    }

    /**
     * 
     * @param agentGroups
     *     The agentGroups
     */
    public void setAgentGroups(List<String> agentGroups) {
        // Same reference rule as setAutomatons: later changes to the caller's list show up here.
        this.agentGroups = agentGroups;
    }

    /**
     * 
     * @return
     *     The businessUnits
     */
    public List<String> getBusinessUnits() {
        return businessUnits;
    }

    /**
     * 
     * @param businessUnits
     *     The businessUnits
     */
    public void setBusinessUnits(List<String> businessUnits) {
        this.businessUnits = businessUnits;
    }

    /**
     * 
     * @return
     *     The agents
     */
    public List<Agent> getAgents() {
        return agents;
    }

    /**
     * 
     * @param agents
     *     The agents
     */
    public void setAgents(List<Agent> agents) {
        // The agents list is replaced wholesale; there is no add-one method.
        this.agents = agents;
    }

    /**
     * 
     * @return
     *     The lastUpdatedDate
     */
    public Long getLastUpdatedDate() {
        // Not refreshed by any other setter; it changes only through setLastUpdatedDate.
        return lastUpdatedDate;
    }

    /**
     * 
     * @param lastUpdatedDate
     *     The lastUpdatedDate
     */
    public void setLastUpdatedDate(Long lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    /**
     * 
     * @return
     *     The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so entries put through it are the same ones setAdditionalProperty
        // writes.
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        // A repeated name overwrites the earlier value; HashMap also accepts a null name or value.
        this.additionalProperties.put(name, value);
    }

}
