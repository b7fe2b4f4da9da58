/*
 * Assembles a conversion record through a staged builder: products with counts, types, values and
 * attributes; conversion attributes; an order number and type; and an optional attribute builder
 * for further data-collection fields. builder() is typed to expose only addProductName, which in
 * turn exposes only addCount, so through the declared types every product gets a count before
 * other calls are reachable. Per-product setters always act on the most recently added product.
 * build hands the builder's DataCollection object and attribute builder to the event.
 */
package com.ixnotec.profile;

import com.ixnotec.chat.interfaces.NuanChatInstance;
import com.ixnotec.profile.dcapi.ConversionAttribute;
import com.ixnotec.profile.dcapi.DataCollection;
import com.ixnotec.profile.dcapi.Product;
import com.ixnotec.profile.dcapi.ProductAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Conversion   Event
 */
public class ConversionEvent extends NuanChatInstance {



    DataCollection dataCollection;
    DCEvent.AttributeBuilder eventBuilder;

    private ConversionEvent(ConversionBuilder builder) {
        dataCollection  =  builder.dc;
        eventBuilder = builder.otherAttributes;
    }


    public static ProductName builder(){
        return new ConversionBuilder();
    }


    public DataCollection getDataCollection() {
        return dataCollection;
    }


    public DCEvent.AttributeBuilder getEventBuilder() {
        return eventBuilder;
    }

    public static class    ConversionBuilder implements ProductName,ProductCount {
        private DataCollection dc;
        private DCEvent.AttributeBuilder otherAttributes;
        private List<Product> products;

        private ConversionBuilder(){
            // The products list is passed to the DataCollection once, here; later products are
            // appended to this same list object.
            dc = new DataCollection();
            products = new ArrayList<>();
            dc.setProducts(products);
        }
        @Override
        public ProductCount addProductName(String name) {
            Product product = new Product();
            product.setProduct(name);
            products.add(product);
            return this;
        }

        @Override
        public ConversionBuilder addCount(int count) {
            // Targets the last product added; when reached from builder(), the staged types ensure
            // at least one product exists.
            products.get(products.size()-1).setCount(count);
            return this;
        }
        public ConversionBuilder addType(String type)
        {
            products.get(products.size()-1).setType(type);
            return this;
        }
        public ConversionBuilder addValue(double value)
        {

            products.get(products.size()-1).setValue(value);
            return this;
        }
        public ConversionBuilder addProductAttrs(String name, String value)
        {
            ProductAttribute pAttrs = new ProductAttribute();
            pAttrs.setName(name);
            pAttrs.setValue(value);
            products.get(products.size()-1).getProductAttributes().add(pAttrs);
            return this;
        }

        public ConversionBuilder addConversionAttrs(String name, String value)
        {
            ConversionAttribute cAttrs = new ConversionAttribute();
            cAttrs.setName(name);
            cAttrs.setValue(value);
            // The conversion attribute list is created on the first call and reused after that.
            if (dc.getConversionAttributes() == null)
            {
                dc.setConversionAttributes(new ArrayList<>());
            }
            dc.getConversionAttributes().add(cAttrs);
            return this;
        }
        public ConversionBuilder addOrderId(String orderId)
        {
            dc.setClientOrderNumber(orderId);

            return this;
        }
        public ConversionBuilder addOrderType(String type)
        {
            dc.setOrderType(type);
            return this;
        }
        public ConversionBuilder addOtherDCAttrs(DCEvent.AttributeBuilder builder) {
          // Replaces any earlier builder; without this call the event's attribute builder is null.
          otherAttributes = builder;
            return this;
        }

        public ConversionEvent build(){
            // The event keeps the builder's DataCollection itself, so builder calls made after
            // build still change it.
            return new ConversionEvent(this);
        }

    }


    public interface ProductName {
        ProductCount addProductName(String name);
    }
    public interface ProductCount {
        ConversionBuilder addCount(int count);
    }



}
