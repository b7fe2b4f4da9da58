/*
 * Starts a chat engagement. Routing values and options collected in fields become query parameters
 * of one authorized GET to the engagement endpoint. On a response that is not denied, it records
 * the IDs on the shared messaging instance, adds the engagement to the profile and starts polling.
 * The requestProgress flag makes a call made during a pending request queue its initial message
 * instead of sending a second request. Queued messages go out as customer text after a non-denied
 * response and are dropped on any failure.
 */
package com.ixnotec.chat.interfaces;

import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.Responses.EngageStatusResponse;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.constants.Constant;
import com.ixnotec.chat.constants.LaunchTypes;
import com.ixnotec.chat.persistence.ChatData;
import com.ixnotec.profile.ProfileManager;
import com.ixnotec.profile.profilepojo.Engagement;
import com.ixnotec.profile.profilepojo.RoutingAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Engage extends NuanChatInstance {

    private static final String ENGAGE_PATH = "/engagementAPI/v1/customer/engagement";
    /**
     * Holds texts to send once an engagement is accepted. It is filled by calls made while a
     * request is pending and by addToQueue, and drained in insertion order by sendPendingMessages.
     */
    private ArrayList<String> pendingMessages = new ArrayList<String>();

    protected OnSuccessListener successRef = null;
    protected OnErrorListener errorRef = null;
    protected String siteID;
    protected String businessUnitID;
    protected String agentGroupID;
    protected String initialMessage;
    protected LaunchTypes launchType;
    protected String businessRuleID;
    /**
     * Set when a request starts. It is cleared on a parsed response, on any error, and when
     * checkEmpty fails. Without those resets every later call would only queue.
     */
    private boolean requestProgress;
    protected String openerMsg;
    protected String businessRuleName;
    protected String scriptID;
    protected long automationID;
    protected String automatonField;
    protected long pageID;
    protected long priority;
    protected long qMsgSpecID;
    protected double qThreshold;
    protected boolean isAsync;
    protected String phoneNumber;

    protected HashMap<String, String> agentAttributes;
    /**
     * Created once per object and reused. Every request adds the agent group and business unit to
     * its collections again.
     */
    Engagement engagementProfile;

    protected Engage(){
        getNuanInst().setMessagingInstance(this);
        engagementProfile = new Engagement();
    }

    /**
     * The listeners stay stored across later calls until clear() drops them.
     */
    public void startNewEngagement(OnSuccessListener<EngageStatusResponse> success, OnErrorListener error) {

        this.successRef = success;
        this.errorRef = error;

        startNewEngagement();
    }

    /**
     * A null argument keeps the value set earlier, so either text can be set alone.
     */
    public void startNewEngagement(String initialMessage, String openerMessage){
        if (initialMessage != null){
            this.initialMessage = initialMessage;
        }

        if (openerMessage != null){
            this.openerMsg = openerMessage;
        }

        startNewEngagement();
    }

    public void startNewEngagement() {

        // A second call while a request is in flight queues the current initialMessage and does
        // not start another request. With the two-text overload, the new text is assigned first,
        // so that new text is what gets queued.
        if (requestProgress == true) {
            pendingMessages.add(initialMessage);
        } else {
            requestProgress = true;
            // With no token, or an expired one, the app authorizes first and starts the request
            // from the success callback. An authorization failure is reported to errorRef and
            // resets the flag and the queue.
            if (getNuanInst().getAccessToken() == null || getNuanInst().getTokenService().hasTokenExpired() == true) {
                getNuanInst().authorizeApplication(new OnSuccessListener<Response>() {
                    @Override
                    public void onResponse(Response response) {
                        Engage.this.startRequest();
                    }
                }, new OnErrorListener() {
                    @Override
                    public void onErrorResponse(Response errObj) {
                        if (errorRef != null)
                            errorRef.onErrorResponse(errObj);
                        requestProgress = false;
                        Engage.this.pendingMessages.clear();
                    }
                });
            } else {
                startRequest();
            }
        }
    }

    public void setInitialText(String text) {
        this.initialMessage = text;
    }

    public void setOpenerMsg(String text){
        this.openerMsg = text;
    }

    private void startRequest() {

        try {
            // A RuntimeException is caught here. That covers the IllegalArgumentException for
            // empty fields and a NullPointerException for null ones. The flag and queue are reset
            // before rethrowing.
            checkEmpty();
        } catch (RuntimeException e) {
            requestProgress = false;
            pendingMessages.clear();
            throw e;
        }

        // These are copied to the shared instance before sending, so other chat calls can use
        // them.
        getNuanInst().setGroupID(agentGroupID);
        getNuanInst().setBusinessUnitID(businessUnitID);

        Uri url = Uri.parse(getNuanInst().getApiURL() + ENGAGE_PATH);

        // launchType must be set before this point, because getType() is called on it. The encoded
        // builder becomes the GET URL.
        final Uri.Builder builder = url.buildUpon()
                .appendQueryParameter("siteID", siteID)
                .appendQueryParameter("businessUnitID", businessUnitID)
                .appendQueryParameter("agentGroupID", agentGroupID)
                .appendQueryParameter("InitialMessage", initialMessage)
                .appendQueryParameter("output", "JSON")
                .appendQueryParameter("launchType", launchType.getType())
                .appendQueryParameter("businessRuleID", businessRuleID);

        engagementProfile.getAgentGroups().add(agentGroupID);
        engagementProfile.getBusinessUnits().add(businessUnitID);

        // A non-empty businessRuleName adds a second businessRuleID parameter, so the URL then
        // carries that name twice.
        appendOptionalParams(builder);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                builder.toString(), new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(final String resp) {

                try {
                    JSONObject jRes = new JSONObject(resp);
                    EngageStatusResponse engageResponse = new EngageStatusResponse();

                    // A missing status, customerID or engagementID throws JSONException, which
                    // routes to the error branch below.
                    engageResponse.setStatus(jRes.getString("status"));
                    engageResponse.setStatusCode(HttpsURLConnection.HTTP_OK);
                    engageResponse.setRawData(jRes);

                    // The flag is cleared before any callback runs, so a success listener can
                    // start another engagement without it being queued.
                    requestProgress = false;


                    // Any status other than "denied" counts as started. It stores the IDs, marks
                    // chat in progress, records the profile entry and starts polling.
                    if (!engageResponse.getStatus().equals(Constant.DENIED)) {
                        getNuanInst().setCustomerID(jRes.getString("customerID"));
                        getNuanInst().setEngagementID(jRes.getString("engagementID"));
                        getNuanInst().setSiteID(siteID);
                        getNuanInst().setChatProgressState(true);

                        engagementProfile.setEngagementStartDate(System.currentTimeMillis());

                        engagementProfile.setEngagementID(jRes.getString("engagementID"));
                        engagementProfile.setLastUpdatedDate(System.currentTimeMillis());

                        addEngagementToProfile();

                        getNuanInst().getMessageAPIInstance().startPooling();

                    }

                    // The listener also receives denied responses, so callers must check the
                    // status themselves.
                    if (Engage.this.successRef != null)
                        Engage.this.successRef.onResponse(engageResponse);

                    // Queued texts go out only after the listener has run. On a denied status the
                    // queue is left as is and is sent after the next non-denied response.
                    if (engageResponse.getStatus().equals(Constant.DENIED) == false)
                        sendPendingMessages();

                } catch (JSONException e) {

                    Log.e("Nuance MessagingAPI", e.getMessage());

                    if (Engage.this.errorRef != null) {
                        Engage.this.errorRef.onErrorResponse(new com.ixnotec.chat.Responses.
                                Response().setStatusCode(HttpsURLConnection.
                                HTTP_INTERNAL_ERROR));
                    }
                    requestProgress = false;
                    Engage.this.pendingMessages.clear();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.ixnotec.chat.Responses.Response response =
                        new com.ixnotec.chat.Responses.Response();
                // A null networkResponse means no HTTP response arrived and is reported as 500. A
                // 401 clears the stored token, so the next call authorizes again.
                if (error.networkResponse != null) {
                    response.setStatusCode(error.networkResponse.statusCode);
                    if (response.getStatusCode() == HttpsURLConnection.
                            HTTP_UNAUTHORIZED) {
                        getNuanInst().getTokenService().setAccessToken(null);
                    }
                } else {
                    response.setStatusCode(HttpsURLConnection.HTTP_INTERNAL_ERROR);
                }

                if (Engage.this.errorRef != null) {
                    Engage.this.errorRef.onErrorResponse(response);
                }
                requestProgress = false;
                Engage.this.pendingMessages.clear();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + getNuanInst().getAccessToken());
                return params;
            }

        };

        // With zero retries, a failed GET reaches the error listener once and is not resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                1.0f));

        // The shared tag lets this request be cancelled together with other requests that carry
        // the same tag.
        stringRequest.setTag("CHAT_TAG");

        getNuanInst().getRequestQueue().add(stringRequest);
    }

    /**
     * Precondition: all five fields are non-null. An empty one throws IllegalArgumentException,
     * and a null one throws NullPointerException on isEmpty.
     */
    private void checkEmpty() {
        if (siteID.isEmpty() || agentGroupID.isEmpty() || initialMessage.isEmpty()
                || businessUnitID.isEmpty() || businessRuleID.isEmpty())
            throw new IllegalArgumentException("Missing required fields.");
    }

    /**
     * Protected, so subclasses can add or change parameters. For numeric options, zero means
     * unset, so a value of 0 is never sent.
     */
    protected void appendOptionalParams(Uri.Builder builder) {

        if (businessRuleName != null && !businessRuleName.isEmpty()) {
            builder.appendQueryParameter("businessRuleID", businessRuleName);
            engagementProfile.setBusinessRuleName(businessRuleName);
            builder.appendQueryParameter("launchPageMarker", businessRuleName);
        }

        // automatonFields is sent only alongside a non-zero automaton ID.
        if (automationID != 0) {
            builder.appendQueryParameter("automatonID", Long.toString(automationID));
            if (automatonField != null)
                builder.appendQueryParameter("automatonFields", automatonField);
        }

        if (openerMsg != null && !openerMsg.isEmpty())
            builder.appendQueryParameter("opener", openerMsg);

        if (pageID != 0)
            builder.appendQueryParameter("pageID", Long.toString(pageID));

        if (priority != 0)
            builder.appendQueryParameter("priority", Long.toString(priority));

        if (qMsgSpecID != 0)
            builder.appendQueryParameter("queueMessagingSpecID", Long.toString(qMsgSpecID));

        if (qThreshold != 0)
            builder.appendQueryParameter("queueThreshold", Double.toString(qThreshold));

        if (scriptID != null && !scriptID.isEmpty()) {
            builder.appendQueryParameter("scriptID", scriptID);
        }

        if (getNuanInst().getCustomerName() != null) {
            builder.appendQueryParameter("customerName", getNuanInst().getCustomerName());
        }

        // Every request carries this fixed device type, and the profile records the same value.
        final String deviceType = "CEAPI";

        builder.appendQueryParameter("deviceType", deviceType);
        engagementProfile.setDeviceType(deviceType);

        // Entries with empty values are skipped, and i counts only written pairs, so ';' appears
        // only between them. For example, {lang=en, tier=} gives "lang,en". A null value throws.
        // An empty or all-empty map still sends an empty parameter. Order follows HashMap
        // iteration.
        if (agentAttributes != null) {

            StringBuilder attrsBuilder = new StringBuilder();

            int i = 0;

            RoutingAttributes rAttrs = engagementProfile.getRoutingAttributes();

            if (rAttrs == null) {
                rAttrs = new RoutingAttributes();
                engagementProfile.setRoutingAttributes(rAttrs);
            }

            for (Map.Entry<String, String> entry : agentAttributes.entrySet()) {
                if (entry.getValue().isEmpty() == false) {
                    if (i > 0)
                        attrsBuilder.append(";");

                    attrsBuilder.append(entry.getKey());
                    attrsBuilder.append(",");
                    attrsBuilder.append(entry.getValue());
                    rAttrs.setAdditionalProperty(entry.getKey(), entry.getValue());
                    i++;
                }
            }

            builder.appendQueryParameter("agentAttributes", attrsBuilder.toString());
        }

        // A customerID set by an earlier accepted engagement is sent again on later ones.
        NuanMessaging instance = NuanMessaging.getInstance();
        if (instance.getCustomerID() != null) {
            builder.appendQueryParameter("customerID", instance.getCustomerID());
        }

        // Async engagements add the push token, the persistent IDs joined as key,value;key,value
        // (empty values are kept here), and the stored initial customer ID.
        if (isAsync == true) {
            builder.appendQueryParameter("isAsyncEngagement", "true");

            String token = instance.getFcmToken();
            if (token != null) {
                builder.appendQueryParameter("pushNotificationDeviceID", token);
            }

            HashMap<String, String> persistentCustIds = ProfileManager.getInstance().getUniqueIds();
            if (persistentCustIds != null && persistentCustIds.size() > 0) {

                int i = 0;
                StringBuilder perIdBuilder = new StringBuilder();

                for (Map.Entry<String, String> entry : persistentCustIds.entrySet()) {

                    if (i > 0)
                        perIdBuilder.append(";");

                    perIdBuilder.append(entry.getKey());
                    perIdBuilder.append(",");
                    perIdBuilder.append(entry.getValue());
                    i++;
                }

                builder.appendQueryParameter("persistentCustomerId", perIdBuilder.toString());
            }

            //add AutoID if available
            String autoID = ChatData.getInitialCustID();
            if (autoID != null) {
                builder.appendQueryParameter("initialCustomerID", autoID);
            }
        }

    }

    /**
     * Sends each text in queue order, then empties the queue so nothing is sent twice.
     */
    private void sendPendingMessages() {
        for (String msg : pendingMessages) {
            getNuanInst().sendCustomerText(msg);
        }
        pendingMessages.clear();
    }

    public boolean isRequestProgress() {
        return requestProgress;
    }

    /**
     * Queued text is sent only after a non-denied response and is dropped if the request fails.
     */
    public void addToQueue(String message) {
        this.pendingMessages.add(message);
    }

    /**
     * The engagement is added only when the profile has a session ID. Otherwise nothing is
     * recorded.
     */
    private void addEngagementToProfile(){
        ProfileManager pm = ProfileManager.getInstance();
        if (pm.getSessionId() != null){
            pm.getProfile().getEngagementsContainer().getEngagements().add(engagementProfile);
        }
    }

    /**
     * Drops only the listeners. Fields, the queue and the flag keep their values.
     */
    public void clear(){
        successRef =null;
        errorRef=null;

    }
}
