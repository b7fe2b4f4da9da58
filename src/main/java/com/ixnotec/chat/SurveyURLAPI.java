/*
 * Requests the survey URL for the current engagement as JSON and delivers it as a
 * SurveyUrlResponse. getSurveyData copies the site, customer and engagement IDs from the messaging
 * instance into fields before calling get. appendQueryParam then reads those fields, so the query
 * uses the values taken at the latest call. A body that is not JSON, or lacks the surveyUrl or
 * surveyLaunchData strings, reaches the error listener as status 500.
 */
package com.ixnotec.chat;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.SurveyUrlResponse;
import com.ixnotec.chat.interfaces.GetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyURLAPI extends GetRequest {

    private static final String SURVEY_PATH = "/engagementAPI/v1/customer/surveyUrl";
    private String siteId;
    private String engagementID;
    private String customerID;

    public void getSurveyData(final OnSuccessListener<SurveyUrlResponse> success, final OnErrorListener errorListener) {
        siteId = getNuanInst().getSiteID();
        customerID = getNuanInst().getCustomerID();
        engagementID = getNuanInst().getEngagementID();

        super.get(SURVEY_PATH, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                try {
                    SurveyUrlResponse surveyResp = new SurveyUrlResponse();
                    // The whole JSON object is kept as raw data beside the two extracted strings.
                    JSONObject jRes = new JSONObject(res);
                    surveyResp.setRawData(jRes);
                    surveyResp.setStatusCode(200);
                    surveyResp.setSurveyUrl(jRes.getString("surveyUrl"));
                    surveyResp.setSurveyLaunchData(jRes.getString("surveyLaunchData"));
                    // Both listeners are called without a null check, so callers must pass
                    // non-null ones.
                    success.onResponse(surveyResp);

                } catch (JSONException e) {
                    Log.e("Nuance MessagingAPI", e.getMessage());
                    errorListener.onErrorResponse(new com.ixnotec.chat.Responses.Response().setStatusCode(500));
                }
            }
        }, errorListener);

    }

    @Override
    protected void appendQueryParam(Uri.Builder builder) {
        // output=JSON asks for the JSON form that the parser above expects.
        builder
                .appendQueryParameter("siteID", siteId)
                .appendQueryParameter("engagementID", engagementID)
                .appendQueryParameter("customerID", customerID)
                .appendQueryParameter("output", "JSON");
    }

    @Override
    protected void setRequestTag(StringRequest stringRequest) {
        // Survey requests share this tag on the queue, apart from chat requests.
        stringRequest.setTag("SUR_TAG");
    }
}
