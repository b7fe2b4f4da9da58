package com.ixnotec.chat;

import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixnotec.Listener.ErrorUtil;
import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.AgentStatusResponse;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.interfaces.NuanChatInstance;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class helps in get the information with regard to specific agent
 *
 * <p><blockquote><pre>
 *         includes some information which includes the availability of the agent that is requested and whether the agent belongs to any other hours of operation
 * </pre></blockquote>
 *
 * <p>An instance of this class is created using the static method called 'builder'
 * In addition to that depending upon site id and group id of the agent; Certain Optional parameters like queue threshold and agent Attributes are also added.
 *
 * <p><blockquote><pre>
 *         AgentStatusAPI avAPI = AgentStatusAPI.builder()
 *                  .siteID("siteID")
 *                  .businessUnitID("businessUnitID")
 *                  .agentGroupID("aID")
 *                  .agentAttributes(attributes)
 *                  .queueThreshold(qT)
 *                  .setSuccessListener(OnSuccessListener<AgentStatusResponse> success)
 *                  .setErrorListener(OnErrorListener error)
 *                  .build();
 *         avAPI.getAgentAvailabilityStatus();
 * </pre></blockquote>
 *
 * <p>Response from the server for the request made is asynchronous.
 * This class abstracts the same by using the building pattern.
 */
public class AgentStatusAPI extends NuanChatInstance {

    // Path of the agent availability request
    private final static String AVILABILITY_PATH = "/engagementAPI/v1/customer/agentAvailability" ;

    // List of properties need to send for availability status
    private String siteID;
    private String businessUnitID;
    private String agentGroupID;

    private HashMap<String, String> agentAttributes;
    private double queueThreshold;
    private OnSuccessListener<AgentStatusResponse> successRef;
    private OnErrorListener errorRef;

    private AgentStatusAPI(AgentAvailabilityBuilder builder) {
        this.siteID = builder.siteID;
        this.agentGroupID = builder.agID ;
        this.businessUnitID = builder.buID ;
        this.agentAttributes = builder.aAttrs;
        this.queueThreshold = builder.qT;
        this.successRef = builder.sListener;
        this.errorRef = builder.eListener;
    }

    /**
     * This function creates an instance of AgentAvailabilityBuilder class
     *
     * @return AgentAvailabilityBuilder : An AgentAvailabilityBuilder instance
     */
    public static SiteID builder() {
        return new AgentAvailabilityBuilder() ;
    }

    /**
     * This request is used for retrieving values with regard to the availability of agent.
     * The application is authorized first when no valid access token is present.
     */
    public void getAgentAvailabilityStatus() throws UnsupportedEncodingException {

        // Authorizes first when there is no token or it has expired; otherwise the request goes
        // out at once.
        if (getNuanInst().getAccessToken() == null || getNuanInst().getTokenService().hasTokenExpired()) {

            // Now request for application key
            getNuanInst().authorizeApplication(new OnSuccessListener<Response>() {
                @Override
                public void onResponse(Response response) {
                    // Runs only after authorization succeeds, so the Authorization header below
                    // carries the new token.
                    startAvailabilityRequest();
                }
            }, new OnErrorListener() {
                @Override
                public void onErrorResponse(Response error) {
                    // An authorization failure reaches only the error listener; the availability
                    // request is never sent.
                    if(errorRef != null) {
                        errorRef.onErrorResponse(error);
                    }
                }
            });
        }else {
            startAvailabilityRequest();
        }
    }

    /**
     * Builds and queues the GET with the three required ids, output=JSON and any optional params.
     */
    private void startAvailabilityRequest() {

        // Build the Url Params now
        Uri url = Uri.parse(getNuanInst().getApiURL() + AVILABILITY_PATH) ;
        Uri.Builder builder = url.buildUpon().appendQueryParameter("siteID", siteID).appendQueryParameter("businessUnitID", businessUnitID)
                .appendQueryParameter("agentGroupID", agentGroupID).appendQueryParameter("output", "JSON") ;

        // Append additional params
        appendOptionalParams(builder);

        // Now Append the final Params
        StringRequest stringRequest = new StringRequest(Request.Method.GET, builder.toString(),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {

                        try {
                            AgentStatusResponse agentResp = new AgentStatusResponse();
                            JSONObject jRes = new JSONObject(resp);
                            // Each key must be present; a missing one throws JSONException and is
                            // reported as a 500 error response.
                            agentResp.setStatus(jRes.getString("status"));
                            // parseBoolean yields true only for "true" in any case; any other text
                            // becomes false.
                            agentResp.setAvailability(Boolean.parseBoolean(jRes.getString("availability")));
                            agentResp.setInHOP(Boolean.parseBoolean(jRes.getString("inHOP")));
                            // A status code of 200 is set here for every parsed reply, not taken
                            // from the HTTP response.
                            agentResp.setStatusCode(200);
                            agentResp.setRawData(jRes);

                            if(successRef != null) {
                                successRef.onResponse(agentResp);
                            }

                        } catch (JSONException e) {
                            Log.e("Nuance MessagingAPI", e.getMessage());
                            if(errorRef != null) {
                                errorRef.onErrorResponse(new Response().setStatusCode(500));
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorUtil.fireErrorListener(error, errorRef);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + getNuanInst().getAccessToken());
                return params;
            }
        };
        // Zero retries, so one failed attempt goes straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Set Request Tag
        stringRequest.setTag("CHAT_TAG");
        getNuanInst().getRequestQueue().add(stringRequest);
    }

    /**
     * This append the additional params that are part of request query
     * If they are not added or initialized by the user then values are ignored and not used as part
     * of params
     */
    private void appendOptionalParams(Uri.Builder builder) {

        // New queue threshold
        if (queueThreshold != 0.0) {
            builder.appendQueryParameter("queueThreshold", Double.toString(queueThreshold));
        }

        // Agent attributes as "key,value" pairs separated by ";"
        if (agentAttributes != null) {

            StringBuilder attrsBuilder = new StringBuilder();
            // Counts only entries actually written, so a separator never comes before the first
            // kept pair.
            int i = 0 ;
            for(Map.Entry<String, String> entry : agentAttributes.entrySet()) {

                // Skip empty values
                if(!entry.getValue().isEmpty()) {

                    if(i > 0) {
                        attrsBuilder.append(";");
                    }
                    attrsBuilder.append(entry.getKey());
                    attrsBuilder.append(",");
                    attrsBuilder.append(entry.getValue());
                    ++i ;
                }
            }

            // For {"lang":"en","tier":"gold"} the value is "lang,en;tier,gold", in HashMap order.
            // An empty map, or one whose values are all empty, still sends an empty parameter.
            builder.appendQueryParameter("agentAttributes", attrsBuilder.toString()) ;
        }
    }

    /**
     * Step interfaces that ensure site ID, business unit ID and agent group ID are set in order
     * before the optional properties.
     */
    public interface SiteID {
        BusinessUnitID siteID(String siteID) ;
    }

    public interface BusinessUnitID {
        AgentGroupID businessUnitID(String businessUnitID) ;
    }

    public interface AgentGroupID {
        AgentAvailabilityBuilder agentGroupID(String agentGroupID) ;
    }

    /**
     * One object implements every step; each step method returns this, narrowed to the next step's
     * type.
     */
    public static class AgentAvailabilityBuilder implements SiteID, BusinessUnitID, AgentGroupID {

        private String siteID;
        private String buID;
        private String agID;
        private HashMap<String, String> aAttrs;
        private double qT;
        private OnSuccessListener<AgentStatusResponse> sListener;
        private OnErrorListener eListener;

        private AgentAvailabilityBuilder() {
        }

        @Override
        public BusinessUnitID siteID(String siteID) {
            this.siteID = siteID ;
            return this ;
        }

        @Override
        public AgentGroupID businessUnitID(String businessUnitID) {
            this.buID = businessUnitID ;
            return this ;
        }

        @Override
        public AgentAvailabilityBuilder agentGroupID(String agentGroupID) {
            this.agID = agentGroupID ;
            return this ;
        }

        public AgentAvailabilityBuilder agentAttributes(HashMap<String, String> aAttributes) {
            this.aAttrs = aAttributes;
            return this;
        }

        public AgentAvailabilityBuilder queueThreshold(double qt) {
            this.qT = qt;
            return this;
        }

        public AgentAvailabilityBuilder setSuccessListener(OnSuccessListener<AgentStatusResponse> sListener) {
            this.sListener = sListener;
            return this ;
        }

        public AgentAvailabilityBuilder setErrorListener(OnErrorListener eListener) {
            this.eListener = eListener;
            return this ;
        }

        public AgentStatusAPI build() {
            return new AgentStatusAPI(this) ;
        }
    }
}
