/*
 * Describes one product of a profile conversion: its name, type, count and value, and an optional
 * holder of named attribute values.
 */
package com.ixnotec.profile.profilepojo;

/**
 * A product of a conversion in the visitor profile.
 */
public class Product {

    private String productName;

    private String productType;

    /**
     * Count and value stay 0 when their setters are never called.
     */
    private int count;

    private double value;

    /**
     * getProductAttributes returns null until setProductAttributes runs, so readers have to handle
     * a missing holder.
     */
    private ProductAttributes productAttributes;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public ProductAttributes getProductAttributes() {
        return productAttributes;
    }

    public void setProductAttributes(ProductAttributes productAttributes) {
        this.productAttributes = productAttributes;
    }
}
