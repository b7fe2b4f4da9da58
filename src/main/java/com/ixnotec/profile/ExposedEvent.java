/*
 * Builds an exposure record. builder() exposes only addBusinessRuleID, so a business rule ID is
 * set first; after that, a business unit ID, an agent group ID and an attribute builder may be
 * added in any order before build. Each setter writes straight into one DataCollection, which the
 * event then keeps.
 */
package com.ixnotec.profile;

import com.ixnotec.chat.interfaces.NuanChatInstance;
import com.ixnotec.profile.dcapi.DataCollection;

/**
 *
 * Exposed Event
 */
public class ExposedEvent extends NuanChatInstance {

    DataCollection dataCollection;
    DCEvent.AttributeBuilder eventBuilder;

    private ExposedEvent(ExposedEventBuilder builder) {
        dataCollection  =  builder.dc;
        eventBuilder = builder.otherAttributes;
    }


    public static BusinessRuleId builder(){
        return new ExposedEventBuilder();
    }


    public DataCollection getDataCollection() {
        return dataCollection;
    }


    public DCEvent.AttributeBuilder getEventBuilder() {
        return eventBuilder;
    }

    public static class    ExposedEventBuilder implements BusinessRuleId {
        private DataCollection dc;
        /**
         * Stays null unless addDCAttrs is called; a second call replaces the first.
         */
        DCEvent.AttributeBuilder otherAttributes;

        private ExposedEventBuilder(){
            dc = new DataCollection();

        }

        @Override
        public ExposedEventBuilder addBusinessRuleID(String brID) {
            dc.setBusinessRuleID(brID);
            return this;
        }

        public ExposedEventBuilder addBusinessUnitId(String buId) {
            dc.setBusinessUnitID(buId);
            return  this;
        }

        public ExposedEventBuilder addAgentGroupID(String agID) {
           dc.setAgentGroupID(agID);
            return  this;
        }

        public ExposedEventBuilder addDCAttrs(DCEvent.AttributeBuilder builder) {
            otherAttributes = builder;
            return this;
        }

        public ExposedEvent build(){
            // The event takes the builder's DataCollection object itself, so later builder calls
            // still change it.
            return new ExposedEvent(this);
        }

    }


    public interface BusinessRuleId {
        ExposedEventBuilder addBusinessRuleID(String brID);

    }


}
