package com.ixnotec.chat;

import com.android.volley.Response;
import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.ActiveAsyncResponse;
import com.ixnotec.chat.persistence.ChatData;
import com.ixnotec.logger.NLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to make a check to see if there is an active conversation associated with this
 * persistent customer ID
 */
public class ActiveAsyncAPI extends AsyncTranscriptAPI{
    private static final String ACTIVE_REQUEST = "/engagementAPI/v2/customer/customerActiveConversations";

    public ActiveAsyncAPI() {
        super(Mode.NONE);
    }

    /**
     * With no customer IDs or no site ID, the listener gets null at once and no request is made.
     */
    public void checkForActiveConversation(String siteID, String businessUnitID, final OnSuccessListener<ActiveAsyncResponse> success) {
        this.siteID = siteID;
        this.brID = businessUnitID;
        if (!foundCustomerIDS()) {
            if (success != null) success.onResponse(null);
            return;
        }
        if (!foundSiteIDS()) {
            NLog.e("siteID not found to process this request.");
            if (success != null) success.onResponse(null);
            return;
        }
        //initialize a new response object
        final ActiveAsyncResponse res = new ActiveAsyncResponse();
        get(ACTIVE_REQUEST,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // For a null or empty body the listener gets an inactive response.
                        if (response != null && !response.isEmpty()) {
                            try {
                                //Parse the message object JSON response.
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray conversations = jsonObject.getJSONArray("conversations");
                                //if there is any conversation active, then this is set to true
                                res.setAsyncActive(conversations.length() > 0);
                                //save the active conversation state for this visitor
                                ChatData.setAsyncActive(res.isAsyncActive());

                            } catch (JSONException ex) {
                                // If the body is malformed or has no "conversations" array, the
                                // result is reported as inactive. The ChatData state stays as it
                                // was because that step is skipped.
                                res.setAsyncActive(false);
                            }finally {
                                // The finally block makes sure the listener is called exactly once
                                // for every non-empty body, whether or not parsing succeeded.
                                if (success != null) success.onResponse(res);
                            }
                        } else {
                            res.setAsyncActive(false);
                            if (success != null) success.onResponse(res);
                        }
                    }
                }, new OnErrorListener() {
                    @Override
                    public void onErrorResponse(com.ixnotec.chat.Responses.Response error) {
                        // Request errors are reported as a normal inactive response, not as an
                        // error. ChatData is not updated.
                        res.setAsyncActive(false);
                        if (success != null) success.onResponse(res);
                    }
                });
    }
}
