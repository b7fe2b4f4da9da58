/*
 * Builds an engagement through a staged builder. builder() returns the SiteID stage, and each
 * setter's return type forces the order site, business unit, agent group, business rule, initial
 * message. After that, EngagementBuilder accepts optional values in any order and build(). build
 * passes the builder to the private constructor, which copies every builder field into the
 * inherited Engage fields.
 */
package com.ixnotec.chat;

import android.net.Uri;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.EngageStatusResponse;
import com.ixnotec.chat.constants.LaunchTypes;
import com.ixnotec.chat.interfaces.Engage;
import com.ixnotec.chat.interfaces.NuanEngagement;

import java.util.HashMap;

/**
 * Engage API class to initiate a engagement call and return response.
 */
public class MessagingAPI extends Engage implements NuanEngagement {

    /**
     * Only build reaches this constructor. Optional values left unset stay at their Java defaults:
     * 0 for numbers, false for isAsync, null for strings, maps and listeners. The launch type is
     * the exception.
     */
    private MessagingAPI(MessagingBuilder builder) {
        siteID = builder.stID;
        businessUnitID = builder.buID;
        agentGroupID = builder.agID;
        businessRuleID = builder.brID;
        initialMessage = builder.initialMsg;
        businessRuleName = builder.brName;
        automationID = builder.auID;
        // A missing launch type defaults to LaunchTypes.MOBILE.
        launchType = builder.lType == null ? LaunchTypes.MOBILE : builder.lType;
        openerMsg = builder.opMsg;
        pageID = builder.pID;
        priority = builder.priority;
        qMsgSpecID = builder.qMID;
        qThreshold = builder.qt;
        scriptID = builder.sID;
        isAsync = builder.isAsync;
        agentAttributes = builder.aAtrs;
        automatonField = builder.automatonField;
        successRef = builder.sListener;
        errorRef = builder.elistener;
    }

    /**
     * Returning the SiteID stage means a chain must supply the site ID first.
     */
    public static SiteID builder() {
        return new MessagingBuilder();
    }

    /**
     * Adds nothing of its own; the query parameters come entirely from Engage.
     */
    @Override
    protected void appendOptionalParams(Uri.Builder builder) {
        super.appendOptionalParams(builder);
    }

    /**
     * Every setter returns this same instance, typed as the next stage's interface, so the whole
     * chain writes into one object. Calling build twice yields two MessagingAPI objects with the
     * same values.
     */
    public static class MessagingBuilder implements SiteID, BusinessUnitID, AgentGroupID, BusinessRuleID, EngagementBuilder, InitialMessage {
        String stID;
        String buID;
        String agID;
        String brID;
        String initialMsg;
        String brName;
        long auID;
        LaunchTypes lType;
        String opMsg;
        long pID;
        long priority;
        long qMID;
        double qt;
        HashMap<String, String> aAtrs;
        String sID;
        boolean isAsync;
        /**
         * Stored raw, though setSuccessListener accepts only an OnSuccessListener of
         * EngageStatusResponse.
         */
        OnSuccessListener sListener;
        OnErrorListener elistener;
        String automatonField;

        @Override
        public BusinessUnitID siteID(String siteID) {
            this.stID = siteID;
            return this;
        }

        @Override
        public AgentGroupID businessUnitID(String buID) {
            this.buID = buID;
            return this;
        }

        @Override
        public BusinessRuleID agentGroupID(String agID) {
            this.agID = agID;
            return this;
        }

        @Override
        public InitialMessage businessRuleID(String brID) {
            this.brID = brID;
            return this;
        }

        @Override
        public EngagementBuilder initialMessage(String initialMessage) {
            this.initialMsg = initialMessage;
            return this;
        }

        @Override
        public EngagementBuilder businessRuleName(String brName) {
            this.brName = brName;
            return this;
        }

        @Override
        public EngagementBuilder automationID(long aID) {
            this.auID = aID;
            return this;
        }

        @Override
        public EngagementBuilder launchType(LaunchTypes type) {
            this.lType = type;
            return this;
        }

        @Override
        public EngagementBuilder openerMessage(String message) {
            this.opMsg = message;
            return this;
        }

        @Override
        public EngagementBuilder pageID(long pID) {
            this.pID = pID;
            return this;
        }

        @Override
        public EngagementBuilder prioity(long priority) {
            this.priority = priority;
            return this;
        }

        @Override
        public EngagementBuilder queueMessagingSpecID(long qSpecID) {
            this.qMID = qSpecID;
            return this;
        }

        @Override
        public EngagementBuilder queueThreshold(double qThreshold) {
            this.qt = qThreshold;
            return this;
        }

        @Override
        public EngagementBuilder scriptID(String scriptID) {
            this.sID = scriptID;
            return this;
        }

        @Override
        public EngagementBuilder agentAttributes(HashMap<String, String> aAttributes) {
            this.aAtrs = aAttributes;
            return this;
        }

        @Override
        public EngagementBuilder isAsyncEngagement(boolean async) {
            this.isAsync = async;
            return this;
        }

        @Override
        public EngagementBuilder setSuccessListener(OnSuccessListener<EngageStatusResponse> sListener) {
            this.sListener = sListener;
            return this;
        }

        @Override
        public EngagementBuilder setErrorListener(OnErrorListener fListener) {
            this.elistener = fListener;
            return this;
        }

        @Override
        public EngagementBuilder setAutomatonFields(String field) {
            this.automatonField = field;
            return this;
        }

        /**
         * Hands off the current field values. Later setter calls on this builder do not affect an
         * engagement already built.
         */
        @Override
        public NuanEngagement build() {
            return new MessagingAPI(this);
        }
    }
}
