/*
 * Builds a data-collection event carrying a list of attributes, an optional custom-variable
 * builder and an optional view ID. The staged builder interfaces enforce the order name, value,
 * type, action for each attribute. After that, the full AttributeBuilder allows a unique-customer
 * flag, another attribute, a variable builder, a view ID or build. Every per-attribute setter
 * writes to the most recently added attribute, and the enums translate choices into the lowercase
 * strings stored on it. An engagement-level attribute is accepted only while the shared messaging
 * instance reports an engagement ID.
 */
package com.ixnotec.profile;

import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.interfaces.NuanChatInstance;
import com.ixnotec.profile.dcapi.Attribute;

import java.util.ArrayList;

/**
 *
 * Data Collection Events
 */
public class DCEvent extends NuanChatInstance {
    private CustomVariable.CustomVariableBuilder customVariableBuilder;
    private String viewId;
    private ArrayList<Attribute> attributes;

    private DCEvent(AttributeBuilder builder){
         // The attribute list is shared with the builder, so attributes added through it after
         // build also appear here.
         attributes = builder.newCustomAttrs;
         customVariableBuilder = builder.customVariableBuilder;
         viewId = builder.viewId;
    }

    public static AttributeName builder(){
        return new AttributeBuilder();
    }

    public ArrayList<Attribute> getNewAttributes() {
        return attributes;
    }

    public CustomVariable.CustomVariableBuilder getVariableBuilder() {
        return customVariableBuilder;
    }

    public String getViewId() {
        return viewId;
    }

    public enum Action{
        APPEND("append"),
        SET("set"),
        REMOVE("remove");
        private String action;

        Action(String a) {
            this.action = a;
        }
        public String getAction()
        {
            return action;
        }

    }

    public enum Type{
        ENGAGEMENT_ATTRIBUTE("engagementAttribute"),
        APPLICATION_ATTRIBUTE("applicationAttribute"),
     VISITOR_ATTRIBUTE("visitorAttribute");


        private String type;
        Type(String s){
            type = s;
        }
        public String getType() {
            return type;
        }
    }

    public enum UniqueID{
        YES("yes"),
        NO("no");

        private String unique;
        UniqueID(String s) {
            unique = s;
        }

        public String getUnique() {
            return unique;
        }
    }

    public  static class AttributeBuilder implements AttributeName,AttributeValue, AttributeType, AttributeAction, UniqueCustomer {
        private CustomVariable.CustomVariableBuilder customVariableBuilder;
        private ArrayList<Attribute> newCustomAttrs;
        private String viewId;

        /**
         * Protected, so code in this package and subclasses can create it, besides builder().
         */
        protected AttributeBuilder()    {

                newCustomAttrs = new ArrayList<>();

        }

        @Override
        public AttributeValue addName(String name) {
            Attribute attribute = new Attribute();
            attribute.setName(name);
            newCustomAttrs.add(attribute);
            return this;
        }

        @Override
        public AttributeType addValue(String value) {

            newCustomAttrs.get(newCustomAttrs.size()-1).setValue(value);
            return this;
        }

        @Override
        public AttributeAction addType(Type type) {
            // The type is written before the engagement check, so when the check throws, the
            // attribute stays in the list already carrying the engagement type.
            newCustomAttrs.get(newCustomAttrs.size()-1).setAttributeType(type.getType());
            if (type == Type.ENGAGEMENT_ATTRIBUTE) {
                // With no engagement ID the call fails with IllegalArgumentException; other types
                // are not checked.
                if (NuanMessaging.getInstance().getEngagementID() == null) {
                    throw new IllegalArgumentException("No active engagement found.");
                }
            }
            return this;
        }

        @Override
        public AttributeBuilder addAction(Action action) {
            // Completes the required chain for the current attribute by storing "append", "set" or
            // "remove".
            newCustomAttrs.get(newCustomAttrs.size()-1).setAction(action.getAction());

            return this;
        }

        @Override
        public AttributeBuilder isUniqueCustomerID(UniqueID unique) {
            // Stores "yes" or "no" as the last attribute's external customer ID flag.
            newCustomAttrs.get(newCustomAttrs.size()-1).setExternalCustomerID(unique.getUnique());
            return this;
        }

        public AttributeBuilder addCustomVariable(CustomVariable.CustomVariableBuilder builder){
            // A later call replaces the earlier variable builder rather than adding to it.
            customVariableBuilder = builder;
            return this;
        }

        public AttributeBuilder viewID(String viewID){
            this.viewId = viewID;
            return this;
        }

        public DCEvent build(){
            return new DCEvent(this);
        }
    }
    public interface AttributeName {
         AttributeValue addName(String name);
    }

    public interface AttributeValue {
         AttributeType addValue(String value);
    }

    public interface AttributeType {
        AttributeAction addType(Type type);
    }

    public interface AttributeAction {
        AttributeBuilder addAction(Action action);
    }

    public interface UniqueCustomer{
        AttributeBuilder isUniqueCustomerID(UniqueID unique);
    }




}
