/*
 * Posts a customer activity type to the activity endpoint for the current engagement.
 * sendCustomerActivity stores the activity string in a field and then calls send. appendPostBody
 * puts that string under activityType, and appendQueryParam adds engagementID after the parent
 * class's parameters.
 */
package com.ixnotec.chat;

import android.net.Uri;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.constants.CustomerActivity;
import com.ixnotec.chat.interfaces.PostRequest;

import java.util.Map;

public class CustomerActivityService extends PostRequest {

    private static final String ACTIVITY_PATH = "/engagementAPI/v2/customer/activity";
    private String activity;

    public void sendCustomerActivity(CustomerActivity activity, final OnSuccessListener<Response> success, final OnErrorListener errorListener) {
        this.activity = activity.getActivity();
        super.send(getNuanInst().getApiURL() + ACTIVITY_PATH, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (success != null) {
                    Response res = new Response();
                    // Any successful reply is reported as status 200, and the response text is
                    // ignored.
                    res.setStatusCode(200);
                    success.onResponse(res);
                }
            }
        }, errorListener);
    }

    @Override
    protected void appendQueryParam(Uri.Builder builder) {
        super.appendQueryParam(builder);
        builder.appendQueryParameter("engagementID", getNuanInst().getEngagementID());
    }

    @Override
    protected void appendPostBody(Map<String, String> jsonParams) {
        jsonParams.put("activityType", activity);
    }

}
