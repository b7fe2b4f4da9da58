/*
 * Asks the server whether the current customer has pending messages. hasPendingMessages stores the
 * site ID in a field and then issues a GET to the status path through the inherited get.
 * appendQueryParam, overridden from GetRequest, reads that field together with the profile's
 * unique IDs, so the field has to be set before the request is built. On success the listener
 * receives a PendingMessageResponse carrying the server's hasPendingMessages flag; transport
 * errors go to the error listener that was passed in.
 */
package com.ixnotec.chat;

import android.net.Uri;

import com.android.volley.Response;
import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.PendingMessageResponse;
import com.ixnotec.chat.interfaces.GetRequest;
import com.ixnotec.logger.NLog;
import com.ixnotec.profile.ProfileManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationStatusAPI extends GetRequest {

    private static final String STATUS_REQUEST = "/engagementAPI/v2/customer/customerStatus";

    private String siteID;

    public void hasPendingMessages(String siteID, final OnSuccessListener<PendingMessageResponse> sListener, final OnErrorListener eListener) {

        this.siteID = siteID;
        // When the site ID or the customer IDs are missing, the method logs an error and returns
        // without calling either listener.
        if (siteID == null || ProfileManager.getInstance().getUniqueIds().size() == 0) {
            NLog.e("Site ID or persistent Customer ID's  is missing");
            return;
        }

        get(STATUS_REQUEST,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // An empty body or a JSON error calls neither listener, so the caller gets
                        // no response in those cases.
                        if (response != null && !response.isEmpty()) {
                            try {
                                //Parse the message object JSON response.
                                JSONObject GetMessageResponse = new JSONObject(response);
                                PendingMessageResponse res = new PendingMessageResponse();
                                res.setPendingMessages(GetMessageResponse.getBoolean("hasPendingMessages"));

                                if(sListener != null) sListener.onResponse(res);

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }, eListener);
    }
    @Override
    protected void appendQueryParam(Uri.Builder builder) {

        builder.appendQueryParameter("siteID", siteID);

        HashMap<String,String> customerIdMap = ProfileManager.getInstance().getUniqueIds();

        // All unique IDs are sent as one JSON object in a single parameter; for example, a map
        // {cid=42} becomes persistentCustomerID={"cid":"42"}.
        if(customerIdMap != null && customerIdMap.size() > 0){
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : customerIdMap.entrySet()) {

                try {
                    jsonObject.put(entry.getKey(),entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            builder.appendQueryParameter("persistentCustomerID",jsonObject.toString());
        }

        // The output=json parameter is added last, after the site and customer parameters.
        builder.appendQueryParameter("output", "json");
    }
}
