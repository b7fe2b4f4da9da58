package com.ixnotec.chat;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.GetMessageResponse;
import com.ixnotec.chat.constants.MessageTypes;
import com.ixnotec.chat.interfaces.GetRequest;
import com.ixnotec.chat.persistence.ChatData;
import com.ixnotec.profile.ProfileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTranscriptAPI extends GetRequest {

    private static final String OFFLINE_REQUEST = "/engagementAPI/v1/customer/conversationTranscript";
    private String siteID ;
    private String brID ;

    @Override
    protected void setRequestTag(StringRequest stringRequest) {
        stringRequest.setTag("CHAT_TAG");
    }

    /**
     * Used for retrieving the messages from server asynchronously with the help of customer id,
     * site id and business unit id.
     *
     * @param siteID: The site id used for this request instead of the configured one
     * @param brID: The business unit id used for this request instead of the configured one
     * @param success: If successful then we get the response as arraylist containing GetMessageResponse
     *               An empty arraylist provides information that no new agent has sent the message.
     * @param  error: listener notified when the request fails.
     */

    public void getAsyncMessages(String siteID, String brID, OnSuccessListener<ArrayList<GetMessageResponse>> success, OnErrorListener error) {
        this.siteID = siteID ;
        this.brID = brID ;
        getAsyncMessages(success, error) ;
    }

    /**
     * Used for retrieving the messages from server asynchronously.
     *
     * @param success: If successful then we get the response as arraylist containing GetMessageResponse
     *               An empty arraylist provides information that no new agent has sent the message.
     * @param  error: listener notified when the request fails.
     */
    public void getAsyncMessages(OnSuccessListener<ArrayList<GetMessageResponse>> success, OnErrorListener error) {

        // Without customer id or site id there is nothing to request
        if(getNuanInst().getCustomerID() == null) {
            if(success != null) {
                success.onResponse(null);
            }
            return ;
        }else if(getNuanInst().getSiteID() == null && siteID == null) {
            Log.e("Nuan", "siteID not found to process this request.");

            if(success != null) {
                success.onResponse(null);
            }
            return ;
        }

        // Cancel pending messages request and then send this
        if(getNuanInst().isChatInProgress()) {
            getNuanInst().getMessageAPIInstance().clearQueue() ;
        }
        get(OFFLINE_REQUEST, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Stays null for an empty body; otherwise it becomes a list, which may be empty.
                ArrayList<GetMessageResponse> responses = null ;
                if(response != null && !response.isEmpty()) {

                    // Initialize
                    responses = new ArrayList<>();
                    try {
                        JSONObject jRes = new JSONObject(response);

                        // Set the initial customer id
                        if(jRes.has("customerID")) {
                            ChatData.setInitialCustID(jRes.getString("customerID"));
                        }

                        // Now process each
                        JSONArray jArray = jRes.getJSONArray("messages");
                        for(int i = 0; i < jArray.length(); i++) {

                            // Get Json Item
                            JSONObject item = jArray.getJSONObject(i);
                            GetMessageResponse mesgResp = new GetMessageResponse();
                            // Each message gets its typed messageType and also a copy of every
                            // key, messageType included, as an additional property.
                            mesgResp.setMessageType(MessageTypes.getValueOf((String)item.get("messageType")));

                            Iterator<String> itmIter = item.keys();
                            while(itmIter.hasNext()) {
                                String key = itmIter.next();
                                Object value = item.get(key);
                                mesgResp.addAdditionalProperty(key, value) ;
                            }
                            // add the item to list
                            responses.add(mesgResp) ;
                        }
                    } catch (JSONException e) {
                        Log.e("Nuance MessagingAPI", e.getMessage());
                    }
                }

                // Success Listener
                if(success != null) {
                    success.onResponse(responses);
                }
            }
        }, error);
    }

    /**
     * This request adds the params like site id, customerID, business unit ID and persistent
     * customer id as part of the request.
     * @param builder
     */
    @Override
    protected void appendQueryParam(Uri.Builder builder) {
        // The override passed to getAsyncMessages takes precedence over the configured value.
        builder.appendQueryParameter("siteID", siteID != null ? siteID : getNuanInst().getSiteID()) ;
        builder.appendQueryParameter("customerID", getNuanInst().getCustomerID());

        String buId ;
        // brID, when set, is sent as businessUnitID in place of the configured id. The parameter
        // is left out when both are null.
        if(brID != null) {
            buId = brID ;
        }else {
            buId = getNuanInst().getBusinessUnitID() ;
        }

        // Append
        if(buId != null) {
            builder.appendQueryParameter("businessUnitID", buId);
        }

        // Append persistent customer as part of request
        HashMap<String, String> persistentCustIds = ProfileManager.getInstance().getUniqueIds();
        // Unique ids go as one JSON object, e.g. {"crmId":"42"} becomes
        // persistentCustomerID={"crmId":"42"}, URL-encoded.
        if (persistentCustIds != null && persistentCustIds.size() > 0) {
            JSONObject jsonObject = new JSONObject();
            for(Map.Entry<String, String> entry : persistentCustIds.entrySet()) {
                try {
                    jsonObject.put(entry.getKey() , entry.getValue()) ;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            builder.appendQueryParameter("persistentCustomerID" , jsonObject.toString()) ;
        }

        builder.appendQueryParameter("returnFields" , "ALL") ;
        builder.appendQueryParameter("output" , "json") ;
    }
}
