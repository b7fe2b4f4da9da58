package com.ixnotec.profile.dcapi;

/**
 * A name and value describing a product of a conversion event.
 */
public class ProductAttribute {

    private String name;

    private String value;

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
}
