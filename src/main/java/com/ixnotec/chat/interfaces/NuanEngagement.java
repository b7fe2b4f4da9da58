/*
 * Declares the engagement starter and a staged builder. Each stage interface returns the next one,
 * so a caller must give site ID, business unit, agent group, business rule ID and initial message
 * in that order before reaching the optional settings. PhoneNumber is a stage that leads into
 * SiteID, so a phone number, when used, comes first.
 */
package com.ixnotec.chat.interfaces;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.EngageStatusResponse;
import com.ixnotec.chat.constants.LaunchTypes;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public interface NuanEngagement {

    void startNewEngagement(OnSuccessListener<EngageStatusResponse> success, OnErrorListener error) throws UnsupportedEncodingException;

    void startNewEngagement() throws UnsupportedEncodingException;

    void setInitialText(String text);

    interface SiteID {
        BusinessUnitID siteID(String siteID);
    }

    interface BusinessUnitID {
        AgentGroupID businessUnitID(String businessUnitID);
    }

    interface AgentGroupID {
        BusinessRuleID agentGroupID(String agentGroupID);
    }

    interface BusinessRuleID {
        InitialMessage businessRuleID(String businessRuleID);
    }

    interface InitialMessage {
        EngagementBuilder initialMessage(String initialMessage);
    }

    /**
     * The last stage: every optional setter returns this same stage, so setters can be called in
     * any order and repeated. build() ends the chain and returns the engagement to start.
     */
    interface EngagementBuilder {
        EngagementBuilder launchType(LaunchTypes launchType);

        EngagementBuilder businessRuleName(String businessRuleName);

        EngagementBuilder automationID(long automationID);

        EngagementBuilder setAutomatonFields(String automatonFields);

        EngagementBuilder openerMessage(String openerMessage);

        EngagementBuilder pageID(long pageID);

        EngagementBuilder prioity(long priority);

        EngagementBuilder queueMessagingSpecID(long queueMessagingSpecID);

        EngagementBuilder queueThreshold(double queueThreshold);

        EngagementBuilder scriptID(String scriptID);

        EngagementBuilder setSuccessListener(OnSuccessListener<EngageStatusResponse> success);

        EngagementBuilder setErrorListener(OnErrorListener error);

        EngagementBuilder agentAttributes(HashMap<String, String> attrs);

        EngagementBuilder isAsyncEngagement(boolean isAsync);

        NuanEngagement build();
    }

    /**
     * Returns the SiteID stage, so a phone number is supplied before the site ID and the rest of
     * the required chain.
     */
    interface PhoneNumber {
        SiteID phoneNumber(String phone);
    }


}
