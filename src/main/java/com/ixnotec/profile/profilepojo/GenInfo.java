/*
 * Plain data holder with an _id, three visit dates as nullable Longs, four int counters, two
 * double totals, a VisitorAttributes container, a list of CustomVariable entries and a catch-all
 * map. Getters and setters read or replace fields directly, with no validation or copying. The
 * attribute container and the list start non-null, so a fresh GenInfo can be read without null
 * checks except for _id and the dates.
 */
package com.ixnotec.profile.profilepojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenInfo {
    /**
     * Accessed through get_id and set_id, which keep the leading underscore; null until set.
     */
    private String _id;
    /**
     * Visit dates are boxed Longs that stay null until set; no ordering among first, penultimate
     * and last visit is checked.
     */
    private Long firstVisitDate;
    private Long lastVisitDate;
    private Long penultimateVisitDate;
    /**
     * Counters are ints defaulting to 0; their setters accept any value, including negatives.
     */
    private int loyalty;
    private int frequency;
    private int recency;
    private int conversionCount;
    /**
     * Totals are doubles defaulting to 0.0 and stored exactly as given.
     */
    private double totalConversionValue;
    private double totalVisitingTime;
    /**
     * Created up front, so getVisitorAttributes returns an empty container rather than null on a
     * new object.
     */
    private VisitorAttributes visitorAttributes = new VisitorAttributes();
    /**
     * Starts as an empty list; getCustomVariables hands out this live list, so adds through it
     * modify this object.
     */
    private List<CustomVariable> customVariables = new ArrayList<CustomVariable>();
    /**
     * Extra values of any type, keyed by name.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String get_id() {
      return _id;
    }

    public void set_id(String _id) {
      this._id = _id;
    }

    /**
     * 
     * @return
     *     The firstVisitDate
     */
    public Long getFirstVisitDate() {
        return firstVisitDate;
    }

    /**
     * 
     * @param firstVisitDate
     *     The firstVisitDate
     */
    public void setFirstVisitDate(Long firstVisitDate) {
        this.firstVisitDate = firstVisitDate;
    }

    /**
     * 
     * @return
     *     The lastVisitDate
     */
    public Long getLastVisitDate() {
        return lastVisitDate;
    }

    /**
     * 
     * @param lastVisitDate
     *     The lastVisitDate
     */
    public void setLastVisitDate(Long lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
    }

    /**
     * 
     * @return
     *     The penultimateVisitDate
     */
    public Long getPenultimateVisitDate() {
        return penultimateVisitDate;
    }

    /**
     * 
     * @param penultimateVisitDate
     *     The penultimateVisitDate
     */
    public void setPenultimateVisitDate(Long penultimateVisitDate) {
        this.penultimateVisitDate = penultimateVisitDate;
    }

    /**
     * 
     * @return
     *     The loyalty
     */
    public int getLoyalty() {
        return loyalty;
    }

    /**
     * 
     * @param loyalty
     *     The loyalty
     */
    public void setLoyalty(int loyalty) {
        this.loyalty = loyalty;
    }

    /**
     * 
     * @return
     *     The frequency
     */
    public int getFrequency() {
        return frequency;
    }

    /**
     * 
     * @param frequency
     *     The frequency
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     * 
     * @return
     *     The recency
     */
    public int getRecency() {
        return recency;
    }

    /**
     * 
     * @param recency
     *     The recency
     */
    public void setRecency(int recency) {
        this.recency = recency;
    }

    /**
     * 
     * @return
     *     The conversionCount
     */
    public int getConversionCount() {
        return conversionCount;
    }

    /**
     * 
     * @param conversionCount
     *     The conversionCount
     */
    public void setConversionCount(int conversionCount) {
        this.conversionCount = conversionCount;
    }

    /**
     * 
     * @return
     *     The totalConversionValue
     */
    public double getTotalConversionValue() {
        return totalConversionValue;
    }

    /**
     * 
     * @param totalConversionValue
     *     The totalConversionValue
     */
    public void setTotalConversionValue(double totalConversionValue) {
        this.totalConversionValue = totalConversionValue;
    }

    /**
     * 
     * @return
     *     The totalVisitingTime
     */
    public double getTotalVisitingTime() {
        return totalVisitingTime;
    }

    /**
     * 
     * @param totalVisitingTime
     *     The totalVisitingTime
     */
    public void setTotalVisitingTime(double totalVisitingTime) {
        this.totalVisitingTime = totalVisitingTime;
    }

    /**
     * 
     * @return
     *     The visitorAttributes
     */
    public VisitorAttributes getVisitorAttributes() {
        return visitorAttributes;
    }

    /**
     * 
     * @param visitorAttributes
     *     The visitorAttributes
     */
    public void setVisitorAttributes(VisitorAttributes visitorAttributes) {
        // Replacing the container with null makes later getVisitorAttributes calls return null.
        this.visitorAttributes = visitorAttributes;
    }

    /**
     * 
     * @return
     *     The customVariables
     */
    public List<CustomVariable> getCustomVariables() {
        return customVariables;
    }

    /**
     * 
     * @param customVariables
     *     The customVariables
     */
    public void setCustomVariables(List<CustomVariable> customVariables) {
        // Keeps the caller's list by reference, with no copy.
        this.customVariables = customVariables;
    }

    /**
     * 
     * @return
     *     The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        // Overwrites any earlier value under the same name.
        this.additionalProperties.put(name, value);
    }

}
