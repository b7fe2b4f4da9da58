/*
 * Holds the values of one data-collection event as plain fields, set and read through accessors
 * with no checks or defaults. The identifier strings, order number and order type are kept exactly
 * as given. The four collections hold the event's attributes, custom variables, products and
 * conversion attributes. Each collection stays null until its setter runs, so a caller must set it
 * before reading or iterating it.
 */
package com.ixnotec.profile.dcapi;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of one data-collection event sent to the tag server.
 */
public class DataCollection {

    private String viewID;

    private String businessRuleID;

    private String agentGroupID;

    private String businessUnitID;

    private String clientOrderNumber;

    private String orderType;

    /**
     * Null until setAttributes is called; the getter returns the stored list itself, so changes
     * made through it show in this event.
     */
    private ArrayList<Attribute> attributes;

    private ArrayList<CustomVariable> customVariables;

    /**
     * Typed as List rather than ArrayList, unlike the other collections, so any list
     * implementation can be set here.
     */
    private List<Product> products;

    private ArrayList<ConversionAttribute> conversionAttributes;

    public void setViewID(String viewID) {
        this.viewID = viewID;
    }

    public String getBusinessRuleID() {
        return businessRuleID;
    }

    public void setBusinessRuleID(String businessRuleID) {
        this.businessRuleID = businessRuleID;
    }

    public String getAgentGroupID() {
        return agentGroupID;
    }

    public void setAgentGroupID(String agentGroupID) {
        this.agentGroupID = agentGroupID;
    }

    public String getBusinessUnitID() {
        return businessUnitID;
    }

    public void setBusinessUnitID(String businessUnitID) {
        this.businessUnitID = businessUnitID;
    }

    public String getClientOrderNumber() {
        return clientOrderNumber;
    }

    public void setClientOrderNumber(String clientOrderNumber) {
        this.clientOrderNumber = clientOrderNumber;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public ArrayList<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(ArrayList<Attribute> attributes) {
        this.attributes = attributes;
    }

    public ArrayList<CustomVariable> getCustomVariables() {
        return customVariables;
    }

    public void setCustomVariables(ArrayList<CustomVariable> customVariables) {
        this.customVariables = customVariables;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public ArrayList<ConversionAttribute> getConversionAttributes() {
        return conversionAttributes;
    }

    public void setConversionAttributes(ArrayList<ConversionAttribute> conversionAttributes) {
        this.conversionAttributes = conversionAttributes;
    }
}
