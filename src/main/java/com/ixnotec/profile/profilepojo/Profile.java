/*
 * Top-level record tying a site ID and a list of key strings to one GenInfo, conversions,
 * engagements and visits containers, plus a catch-all map. Accessors read or replace fields
 * directly, with no validation or copying.
 */
package com.ixnotec.profile.profilepojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Profile {
    /**
     * Null until set; not checked against any other field.
     */
    private String siteID;
    /**
     * Starts empty, so getKeyObject returns a list rather than null unless setKeyObject(null) is
     * called; the returned list is live.
     */
    private List<String> keyObject = new ArrayList<String>();
    /**
     * The nested objects start null, so callers must check before drilling in, e.g. into
     * getGenInfo().getVisitorAttributes().
     */
    private GenInfo genInfo;
    private ConversionsContainer conversionsContainer;
    private EngagementsContainer engagementsContainer;
    private VisitsContainer visitsContainer;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The siteID
     */
    public String getSiteID() {
        return siteID;
    }

    /**
     * 
     * @param siteID
     *     The siteID
     */
    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    /**
     * 
     * @return
     *     The keyObject
     */
    public List<String> getKeyObject() {
        return keyObject;
    }

    /**
     * 
     * @param keyObject
     *     The keyObject
     */
    public void setKeyObject(List<String> keyObject) {
        // Stores the caller's list itself, so later edits to it show through getKeyObject.
        this.keyObject = keyObject;
    }

    /**
     * 
     * @return
     *     The genInfo
     */
    public GenInfo getGenInfo() {
        return genInfo;
    }

    /**
     * 
     * @param genInfo
     *     The genInfo
     */
    public void setGenInfo(GenInfo genInfo) {
        this.genInfo = genInfo;
    }

    /**
     * 
     * @return
     *     The conversionsContainer
     */
    public ConversionsContainer getConversionsContainer() {
        return conversionsContainer;
    }

    /**
     * 
     * @param conversionsContainer
     *     The conversionsContainer
     */
    public void setConversionsContainer(ConversionsContainer conversionsContainer) {
        this.conversionsContainer = conversionsContainer;
    }

    /**
     * 
     * @return
     *     The engagementsContainer
     */
    public EngagementsContainer getEngagementsContainer() {
        return engagementsContainer;
    }

    /**
     * 
     * @param engagementsContainer
     *     The engagementsContainer
     */
    public void setEngagementsContainer(EngagementsContainer engagementsContainer) {
        this.engagementsContainer = engagementsContainer;
    }

    /**
     * 
     * @return
     *     The visitsContainer
     */
    public VisitsContainer getVisitsContainer() {
        return visitsContainer;
    }

    /**
     * 
     * @param visitsContainer
     *     The visitsContainer
     */
    public void setVisitsContainer(VisitsContainer visitsContainer) {
        this.visitsContainer = visitsContainer;
    }

    /**
     * 
     * @return
     *     The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        // The live map is returned; writes through it and through setAdditionalProperty land in
        // the same place.
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        // A repeated name replaces the earlier value.
        this.additionalProperties.put(name, value);
    }
}
