/*
 * Builds analytics events for a guided conversation and posts them to a logging endpoint. init
 * stores the endpoint host and Volley queue and builds a shared base JSON object from the engage
 * parameters, and it must run before any event call. The public event methods copy that base
 * object, add event-specific fields, batch the results into a JSONArray in a fixed order and hand
 * it to sendToServer. sendToServer posts the array as a single form field to the host plus
 * GUIDEPATH.
 */
package com.ixnotec.richengine;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation for logging guide events to analytics
 *
 */
public class GuideEventsService {

  /**
   * Base fields copied into every event; while it is null, every public event method returns
   * without sending anything.
   */
  static JSONObject eventParams;

  /**
   * Set by init and read by sendToServer, which prefixes it to GUIDEPATH.
   */
  private static StringBuilder host;

  /**
   * Starts with a slash, so the apiUrl given to init should not end with one or the request path
   * gets a double slash.
   */
  static final String GUIDEPATH = "/tagserver/logging/logDataEvtList";

  private static RequestQueue requestQueue;

  /**
   * Method to initialize all engage parameters
   */

  public static void init(Map<String, String> engageParams, String customerId,
                          String apiUrl, RequestQueue aRequestQueue) {
    // The host and queue are stored before the null check, so sendToServer works even when
    // engageParams is null.
    host = new StringBuilder(apiUrl);
    requestQueue = aRequestQueue;
    // Returning here leaves eventParams as it was: null if init never built it, otherwise the
    // fields from the earlier call.
    if (engageParams == null) {
      return;
    }
    eventParams = new JSONObject();
    try {
      eventParams.put("siteID", engageParams.get("siteID"));
      eventParams.put("businessUnitID", engageParams.get("buID"));
      eventParams.put("agentGroupID", engageParams.get("agID"));
      eventParams.put("customerID", customerId);
      // A missing pageID is stored as the integer -1, while a present one keeps its string value.
      eventParams.put("pageID", (engageParams.get("pageID") != null) ? engageParams.get("pageID") : -1);
      eventParams.put("visitorAttributes", "deviceType,Android");
      // Like pageID, a missing brID becomes -1; the value is later reused in
      // automatonStartedEvent's started-by field.
      eventParams.put("businessRuleID", (engageParams.get("brID") != null) ? engageParams.get("brID") : -1);
      eventParams.put("automatonType", "native_automaton");
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

    /**
     * The events for engage
     */

    public static void automatonStartedEvent(String startNode, String question, GuideInfo guideInfo) {
        if (eventParams == null) {
            return;
        }
        try {
            // Copying the base through its JSON text gives each event its own object, so the event
            // fields never leak into the shared eventParams.
            JSONObject requestedEvent = new JSONObject(eventParams.toString());
            requestedEvent.put("_domain", "engagement");
            requestedEvent.put("evt", "requested");
            requestedEvent.put("automaton.automatonID", guideInfo.getId());

            JSONObject startedEvent = new JSONObject(eventParams.toString());
            startedEvent.put("_domain", "automaton");
            startedEvent.put("evt", "started");
            startedEvent.put("automatonID", guideInfo.getId());
            startedEvent.put("automatonName", guideInfo.getName());
            startedEvent.put("type", guideInfo.getType());
            // Joins a prefix with the stored rule id, e.g. brID "42" gives "br,42" and a missing
            // brID gives "br,-1".
            startedEvent.put("automatonStartedBy", "br," + eventParams.get("businessRuleID"));
            startedEvent.put("startedIn", "chat");

            JSONArray eventsArray = new JSONArray();
            // The batch order is requested, started, then the first content event for the start
            // node.
            eventsArray.put(0, requestedEvent);
            eventsArray.put(1, startedEvent);
            eventsArray.put(2, contentSendToCustomer(guideInfo.getId(), startNode, question));

            sendToServer(eventsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when init has not built eventParams.
     */
    public static JSONObject contentSendToCustomer(String automatonId, String currentNode, String question) {
        JSONObject contentSendToCustomerEvent = null;
        try {
            if (eventParams != null) {
                contentSendToCustomerEvent = new JSONObject(eventParams.toString());
                contentSendToCustomerEvent.put("_domain", "automaton");
                contentSendToCustomerEvent.put("evt", "contentSentToCustomer");
                contentSendToCustomerEvent.put("automatonID", automatonId);
                contentSendToCustomerEvent.put("custom.decisiontree.nodeID", currentNode);
                contentSendToCustomerEvent.put("custom.decisiontree.questions", question);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contentSendToCustomerEvent;
    }

    /**
     * Returns null when init has not built eventParams.
     */
    static JSONObject getCustomerResponded(String automatonID, String currentNode, String question, String customerResponse) {
        JSONObject customerRespondedEvent = null;
        try {
            if (eventParams != null) {
                customerRespondedEvent = new JSONObject(eventParams.toString());
                customerRespondedEvent.put("_domain", "automaton");
                customerRespondedEvent.put("evt", "customerResponded");
                customerRespondedEvent.put("automatonID", automatonID);
                customerRespondedEvent.put("custom.decisiontree.nodeID", currentNode);
                customerRespondedEvent.put("custom.decisiontree.questions", question);
                customerRespondedEvent.put("custom.decisiontree.answers", customerResponse);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return customerRespondedEvent;
    }

    /**
     * Sends the answer to the previous question first, then the content event for the node shown
     * next.
     */
    public static void customerResponded(String question, String nextQuestion, String customerResponse,
                                         String nextNode, String currentNode, GuideInfo guideInfo) {
        if (eventParams == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray();
            array.put(0, getCustomerResponded(guideInfo.getId(), currentNode, question, customerResponse));
            JSONObject contentSendToCustomerEvent = contentSendToCustomer(guideInfo.getId(), nextNode, nextQuestion);
            array.put(1, contentSendToCustomerEvent);
            sendToServer(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void automatonEnded(String nodeID, String question, String customerResponse, boolean ifRestore,
                                      boolean ifGoingToChat, GuideInfo guideInfo) {

        if (eventParams == null) {
            return;
        }
        try {
            JSONObject eventObj = new JSONObject(eventParams.toString());
            eventObj.put("_domain", "automaton");
            eventObj.put("evt", "ended");
            eventObj.put("automatonID", guideInfo.getId());
            eventObj.put("automatonName", guideInfo.getName());
            eventObj.put("type", guideInfo.getType());
            eventObj.put("custom.decisiontree.nodeID", nodeID);
            // The two flags are independent: ifGoingToChat picks the outcome type and ifRestore
            // picks the outcome text.
            eventObj.put("automaton.outcomeType", (ifGoingToChat) ? "Completed" : "Refused");
            eventObj.put("automaton.outcome", (ifRestore) ? "Customer navigated to messaging screen" : "Customer closed Guide screen");

            JSONArray eventsArray = new JSONArray();

            // When moving to chat, the final answer is logged before the ended event; otherwise
            // only the ended event is sent.
            if (ifGoingToChat) {
                JSONObject customerRespondedEvent = getCustomerResponded(guideInfo.getId(), nodeID, question, customerResponse);
                eventsArray.put(0, customerRespondedEvent);
                eventsArray.put(1, eventObj);
            } else {
                eventsArray.put(0, eventObj);
            }
            sendToServer(eventsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to send json array to server
     */
    static void sendToServer(final JSONArray events) {
        // Built fresh on each call from the host stored by init.
        String url = new StringBuilder(host).append(GUIDEPATH).toString();
        StringRequest postServiceRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    // The server's reply is not read.
                    @Override
                    public void onResponse(String response) {

                    }

                },
                new Response.ErrorListener() {
                    // Failed requests are not reported or retried.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes the map returned by getParams into the POST body, so the
                // whole batch travels as one field holding the array's JSON text.
                Map<String, String> params = new HashMap<>();
                params.put("stringifiedDataArray", events.toString());
                return params;
            }

            /**
             * Form-encoded request body
             * */
            @Override
            public String getBodyContentType() {
                // Declares the form encoding that Volley applies to the getParams map.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // The queue from init sends the request asynchronously, so this method returns before the
        // post completes.
        requestQueue.add(postServiceRequest);
    }
}
