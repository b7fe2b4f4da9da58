/*
 * Holds one attribute of a data-collection event: its type, name, value, action and external
 * customer ID. Each is a string with no checks or defaults.
 */
package com.ixnotec.profile.dcapi;

/**
 * A visitor, application or engagement attribute of a data-collection event.
 */
public class Attribute {

    private String attributeType;

    private String name;

    private String value;

    private String action;

    private String externalCustomerID;

    public String getAttributeType() {
        return attributeType;
    }

    public void setAttributeType(String attributeType) {
        this.attributeType = attributeType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getExternalCustomerID() {
        return externalCustomerID;
    }

    public void setExternalCustomerID(String externalCustomerID) {
        this.externalCustomerID = externalCustomerID;
    }
}
