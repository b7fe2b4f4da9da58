package com.ixnotec.chat;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;
import com.ixnotec.chat.interfaces.PostRequest;
import com.ixnotec.chat.persistence.ChatData;
import com.ixnotec.profile.ProfileManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class sends the assisted event of the current engagement to the server.
 *
 * <p><blockquote><pre>
 *         This includes the necessary data that is required to send event.
 * </pre></blockquote>
 *
 * <p><blockquote><pre>
 *         new AssitedEventAPI().sendAssistedEvent(brID);
 * </pre></blockquote>
 *
 * <p>Response from the server for the request made is asynchronous.
 */
public class AssitedEventAPI extends PostRequest  {

    private final static String ASSISTED_PATH = "/engagementAPI/v1/customer/event/assisted";
    private String brID ;

    /**
     * Stores the business rule id and sends the assisted event request to the server.
     * @param brID: business rule id
     */

    public void sendAssistedEvent(String brID)  {
        this.brID = brID ;
        // The reply is ignored and no error listener is passed, so the caller learns nothing about
        // the outcome.
        sendRequest(getNuanInst().getApiURL() + ASSISTED_PATH, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            }
        }, null);
    }

    @Override
    protected void appendPostBody(Map<String, String> bodyParams) {

    }

    @Override
    protected byte[] getPostBody() {
        JSONObject mObj = new JSONObject() ;
        try {
            mObj.put("siteID", getNuanInst().getSiteID());
            mObj.put("tcCustomerID", getNuanInst().getCustomerID()) ;
            mObj.put("agentGroupID", getNuanInst().getGroupID()) ;
            mObj.put("businessUnitID", getNuanInst().getBusinessUnitID()) ;
            mObj.put("engagementID", getNuanInst().getEngagementID()) ;
            mObj.put("businessRuleID", brID != null ? brID : ChatData.getPersistedData("brid"));
            String sId = ProfileManager.getInstance().getSessionId() ;
            // sessionID is included only when the profile has one.
            if(sId != null) {
                mObj.put("sessionID", sId) ;
            }

        } catch (JSONException e) {
            Log.e("Nuan Vistor Profile", e.getMessage());
        }
        return mObj.toString().getBytes() ;
    }

    @Override
    protected String getBodyContentType() {
        return "application/json" ;
    }

    @Override
    protected void appendQueryParam(Uri.Builder builder) {

    }
}
