package com.ixnotec.chat;

import android.net.Uri;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.EngageStatusResponse;
import com.ixnotec.chat.constants.LaunchTypes;
import com.ixnotec.chat.interfaces.Engage;
import com.ixnotec.chat.interfaces.NuanEngagement;

import java.util.HashMap;

/***
 * EngageCall is used to initiate call engagement
 *
 */
public class EngageCall extends Engage implements NuanEngagement {

    /**
     * private constructor
     */
    private EngageCall(EngageCallBuilder builder) {

        super();
        this.siteID = builder.stID;
        this.businessUnitID = builder.buID;
        this.agentGroupID = builder.agID;
        this.businessRuleID = builder.brID;
        this.initialMessage = builder.initialMsg;
        this.businessRuleName = builder.brName;
        this.automationID = builder.auID;
        // The launch type falls back to MOBILE when the builder never set one.
        this.launchType = builder.lType == null ? LaunchTypes.MOBILE : builder.lType;
        this.openerMsg = builder.opMsg;
        this.pageID = builder.pID;
        // Numeric settings that were never set arrive as 0, and qThreshold as 0.0.
        this.priority = builder.priority;
        this.qMsgSpecID = builder.qMID;
        this.qThreshold = builder.qt;
        this.scriptID = builder.sID;
        // The caller's map object is kept, so later changes to that map show up in this
        // engagement.
        this.agentAttributes = builder.aAtrs;

        // The phone number is the only field specific to call engagements; everything else is
        // shared with the Engage base class.
        this.phoneNumber = builder.pNo;
        this.successRef = builder.sListener;
        this.errorRef = builder.elistener;
    }


    /**
     * The return types fix the order of the calls. The chain runs phoneNumber, siteID,
     * businessUnitID, agentGroupID, businessRuleID and initialMessage, then reaches
     * EngagementBuilder for optional fields and build().
     */
    public static NuanEngagement.PhoneNumber builder() {
        return new EngageCallBuilder();
    }

    /**
     * Appends optional fields to url builder
     *
     * @param appendTo Url Builder to be appended with optional fields
     */
    @Override
    protected void appendOptionalParams(Uri.Builder appendTo) {

        // The phone number is sent as a query parameter only when it is non-null and non-empty.
        if(phoneNumber!=null && !phoneNumber.isEmpty())
        appendTo.appendQueryParameter("phoneNumber", phoneNumber);
        
        // This runs after the phone number is appended, so phoneNumber comes before the base
        // class's optional parameters.
        super.appendOptionalParams(appendTo);
    }

    /**
     * EngageCall builder class
     */
    public static class EngageCallBuilder implements  NuanEngagement.SiteID,  NuanEngagement.BusinessUnitID,
            NuanEngagement.AgentGroupID,  NuanEngagement.BusinessRuleID, NuanEngagement.EngagementBuilder,
            NuanEngagement.InitialMessage, NuanEngagement.PhoneNumber {

        //Site ID site identifier
        String stID;

        //BusinessUnit ID the chat will be associated with
        String buID;

        // Agent Group ID The identifier of the Agent Group to be sent a chat request
        String agID;

        // businessRuleID  The identifier of the business rule used for chat routing
        String brID;

        // Initial Message  The message sent when the chat session starts
        String initialMsg;

        // businessRuleName The business rule name used for chat routing
        String brName;

        // automationID
        long auID;

        //launchType The type of chat channel to be used, MOBILE if not set
        LaunchTypes lType;

        // openerMessage
        String opMsg;

        // pageID page identifier used for chat routing.
        long pID;

        // priority relative priority of the chat request. Query request value.
        long priority;

        // qMsgSpecID The identifier of the queue-wait message spec.
        long qMID;

        // qThreshold Threshold value for the queue.
        double qt;

        // scriptID script to be used for routing. Query string parameter.
        String sID;

        // agentAttributes
        HashMap<String, String> aAtrs;

        //successListener
        OnSuccessListener sListener;

        //failureListener
        OnErrorListener elistener;

        //Optional phNumber
        String pNo;


        private EngageCallBuilder() {}


        /**
         * Each required step returns the interface for the next step, so a required step cannot be
         * skipped.
         */
        @Override
        public NuanEngagement.SiteID phoneNumber(String pNumber) {

            this.pNo = pNumber;
            return this;
        }

        @Override
        public NuanEngagement.BusinessUnitID siteID(String siteID) {

            this.stID = siteID;
            return this;
        }

        @Override
        public NuanEngagement.AgentGroupID businessUnitID(String buID) {

            this.buID = buID;
            return this;
        }

        @Override
        public NuanEngagement.BusinessRuleID agentGroupID(String agID) {

            this.agID = agID;
            return this;
        }

        @Override
        public NuanEngagement.InitialMessage businessRuleID(String brID) {

            this.brID = brID;
            return this;
        }

        @Override
        public NuanEngagement.EngagementBuilder initialMessage(String initialMessage) {

            this.initialMsg = initialMessage;
            return this;
        }

        @Override
        public NuanEngagement.EngagementBuilder businessRuleName(String brName) {

            this.brName = brName;
            return this;
        }

        @Override
        public NuanEngagement.EngagementBuilder automationID(long aID) {

            this.auID = aID;
            return this;
        }

        @Override
        public NuanEngagement.EngagementBuilder launchType(LaunchTypes type) {

            this.lType = type;
            return this;
        }

        @Override
        public NuanEngagement.EngagementBuilder openerMessage(String message) {

            this.opMsg = message;
            return this;
        }

        @Override
        public NuanEngagement.EngagementBuilder pageID(long pID) {

            this.pID = pID;
            return this;
        }

        @Override
        public NuanEngagement.EngagementBuilder prioity(long priority) {

            this.priority = priority;
            return this;
        }

        @Override
        public NuanEngagement.EngagementBuilder queueMessagingSpecID(long qSpecID) {

            this.qMID = qSpecID;
            return this;
        }

        @Override
        public NuanEngagement.EngagementBuilder queueThreshold(double qThreshold) {

            this.qt = qThreshold;
            return this;
        }

        @Override
        public NuanEngagement.EngagementBuilder scriptID(String scriptID) {

            this.sID = scriptID;
            return this;
        }

        @Override
        public NuanEngagement.EngagementBuilder agentAttributes(HashMap<String, String> aAttributes) {

            this.aAtrs = aAttributes;
            return this;
        }

        /**
         * The listener is stored in a raw-typed field and handed to the engagement as is.
         */
        @Override
        public NuanEngagement.EngagementBuilder setSuccessListener(OnSuccessListener<EngageStatusResponse> sListener) {

            this.sListener = sListener;
            return this;
        }

        @Override
        public NuanEngagement.EngagementBuilder setErrorListener(OnErrorListener fListener) {

            this.elistener = fListener;
            return this;
        }

        // not used for call engagements
        @Override
        public EngagementBuilder setAutomatonFields(String name) {
            // The name is ignored; returning this keeps the chain going.
            return this;
        }

		// not used for call engagements
		@Override
		public EngagementBuilder isAsyncEngagement(boolean isVideoCall) {
			// The flag is ignored; returning this keeps the chain going.
			return this;
		}


        @Override
        public NuanEngagement build() {

            return new EngageCall(this);
        }
    }//builder ends

}//EngageCall ends
