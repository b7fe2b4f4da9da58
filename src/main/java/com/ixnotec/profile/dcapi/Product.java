/*
 * Describes one product of a data-collection event: a name, a count, a type, a value and its
 * attribute list, all stored without validation.
 */
package com.ixnotec.profile.dcapi;

import java.util.ArrayList;
import java.util.List;

/**
 * A product of a conversion event.
 */
public class Product {

    private String product;

    private int count;

    private String type;

    private double value;

    /**
     * Created empty with the object and has no setter, so attributes are added through the list
     * that getProductAttributes returns.
     */
    private List<ProductAttribute> productAttributes = new ArrayList<ProductAttribute>();

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public List<ProductAttribute> getProductAttributes() {
        return productAttributes;
    }
}
