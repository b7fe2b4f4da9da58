/*
 * Describes one conversion of the visitor profile: its order id and type, a date held as a long, a
 * unit and a total value, a holder of order attributes, and its products. All fields are stored as
 * given, without checks.
 */
package com.ixnotec.profile.profilepojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversion (order) in the visitor profile.
 */
public class Conversion {

    private String orderID;

    private String orderType;

    /**
     * Stored as the raw long passed to setConversionDate; no conversion or range check is applied.
     */
    private long conversionDate;

    private double conversionUnit;

    private double totalConversionValue;

    /**
     * Null until setOrderAttributes runs, unlike products, which starts as an empty list.
     */
    private OrderAttributes orderAttributes;

    /**
     * Has no setter; products are added to the list that getProducts returns, which is this
     * object's own list.
     */
    private List<Product> products = new ArrayList<Product>();

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public long getConversionDate() {
        return conversionDate;
    }

    public void setConversionDate(long conversionDate) {
        this.conversionDate = conversionDate;
    }

    public double getConversionUnit() {
        return conversionUnit;
    }

    public void setConversionUnit(double conversionUnit) {
        this.conversionUnit = conversionUnit;
    }

    public double getTotalConversionValue() {
        return totalConversionValue;
    }

    public void setTotalConversionValue(double totalConversionValue) {
        this.totalConversionValue = totalConversionValue;
    }

    public OrderAttributes getOrderAttributes() {
        return orderAttributes;
    }

    public void setOrderAttributes(OrderAttributes orderAttributes) {
        this.orderAttributes = orderAttributes;
    }

    public List<Product> getProducts() {
        return products;
    }
}
