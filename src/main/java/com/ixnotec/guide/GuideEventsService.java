/*
 * Logs guide analytics to the tag server. init copies the engagement parameters and customer ID
 * into a base JSON object. Each event method clones that base, adds a domain, an event name and
 * automaton details, and posts one or more events together as a JSON array. init must have run
 * before any event method, since every event starts from eventParams; GuideManager.setEngageParams
 * calls it. RenderingEngine calls the start and response methods as nodes are shown, and
 * automatonEnded closes the run.
 */
package com.ixnotec.guide;

import com.ixnotec.richengine.GuideInfo;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixnotec.chat.NuanMessaging;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideEventsService {
    static final String GUIDEPATH ="/tagserver/logging/logDataEvtList";
    /**
     * Base fields shared by every event; null until init runs, and rebuilt on each call to init.
     */
    static JSONObject eventParams;
    public static void init() {
        HashMap<String,String> engage = GuideManager.getInstance().getEngageParams();
        eventParams = new JSONObject();
        try {
            eventParams.put("siteID",engage.get("siteID"));
            eventParams.put("businessUnitID",engage.get("buID"));
            eventParams.put("agentGroupID",engage.get("agID"));
            // A customer with no ID yet is sent as an empty string rather than left out.
            eventParams.put("customerID",NuanMessaging.getInstance().getCustomerID()!= null? NuanMessaging.getInstance().getCustomerID() : "");
            // A missing pageID is sent as the number -1, while a present one keeps its string
            // form; businessRuleID below follows the same rule.
            eventParams.put("pageID",engage.get("pageID") != null ? (Serializable)engage.get("pageID") : -1);
            eventParams.put("visitorAttributes","deviceType,Android");
            eventParams.put("businessRuleID",engage.get("brID") != null ? (Serializable)engage.get("brID") : -1 );
            eventParams.put("automatonType","native_automaton");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void automatonStartedEvent(String nodeName, String questions){
        try {
            GuideInfo info = GuideManager.getInstance().getGuideInfo();
            // Each event is cloned from the base by a text round trip, so fields added here never
            // leak into eventParams or into the other events.
            JSONObject req = new JSONObject(eventParams.toString());
            req.put("_domain", "engagement");
            req.put("evt", "requested");
            req.put("automaton.automatonID", info.getId());
            JSONObject started = new JSONObject(eventParams.toString());
            started.put("_domain", "automaton");
            started.put("evt", "started");
            started.put("automatonID", info.getId());
            started.put("automatonName", info.getName());
            started.put("type", info.getType());
            // The value is the base's businessRuleID; for example, with no brID in the engagement
            // parameters it becomes "br,-1".
            started.put("automatonStartedBy", "br," + eventParams.get("businessRuleID"));
            started.put("startedIn", "chat");

            // The order sent is: engagement requested, automaton started, then the content of the
            // first node shown.
            JSONArray params = new JSONArray();
            params.put(0, req);
            params.put(1, started);
            params.put(2,contentSendToCustomer(info.getId(),nodeName,questions));
            sendToServer(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONObject contentSendToCustomer(String id,String nodeName, String questions){
        JSONObject view = null;
        try{
            view = new JSONObject(eventParams.toString());
            view.put("_domain", "automaton");
            view.put("evt", "contentSentToCustomer");
            view.put("automatonID",id);
            view.put("custom.decisiontree.nodeID",nodeName);
            view.put("custom.decisiontree.questions",questions);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Built like contentSendToCustomer but with the customer's answers added; oNode and cQues
     * describe the node being answered, not the next one.
     */
    static JSONObject getCustomerResponded(String id,String oNode,String cQues, String answers){
        JSONObject view = null;
        try{
            view = new JSONObject(eventParams.toString());
            view.put("_domain", "automaton");
            view.put("evt", "customerResponded");
            view.put("automatonID",id);
            view.put("custom.decisiontree.nodeID",oNode);
            view.put("custom.decisiontree.questions",cQues);
            view.put("custom.decisiontree.answers",answers);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Logs the answer to the node just left (oNode with its question cQues) and then the content
     * of the node now shown (nNode with nQues), in that order in one post.
     */
    public static void customerResponded(String cQues, String nQues, String answers, String nNode, String oNode){
        GuideInfo info = GuideManager.getInstance().getGuideInfo();
        try {
            JSONArray params = new JSONArray();
            params.put(0,getCustomerResponded(info.getId(),oNode,cQues,answers));
            params.put(1,contentSendToCustomer(info.getId(),nNode,nQues));
            sendToServer(params);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * completed picks the outcome type, Completed or Refused. When it is true, a customerResponded
     * event for the last answers is sent ahead of ended. outcome only chooses the text describing
     * how the guide was left.
     */
    public static void automatonEnded(String nodeName,String cQues,String answers,boolean outcome,boolean completed){
        GuideInfo info =GuideManager.getInstance().getGuideInfo();
        try{
            JSONObject ended = new JSONObject(eventParams.toString());
            ended.put("_domain","automaton");
            ended.put("evt","ended");
            ended.put("automatonID",info.getId());
            ended.put("automatonName",info.getName());
            ended.put("type",info.getType());
            ended.put("custom.decisiontree.nodeID",nodeName);
            ended.put("automaton.outcomeType",completed ? "Completed" : "Refused");
            ended.put("automaton.outcome",outcome ? "Customer navigated to messaging screen" : "Customer closed Guide screen");

            JSONArray params =new JSONArray();
            if(completed){
                params.put(0,getCustomerResponded(info.getId(),nodeName,cQues,answers));
                params.put(1,ended);
            } else
                params.put(0,ended);
            sendToServer(params);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the events as one form field, stringifiedDataArray, holding the array's JSON text, to
     * the tag server URL followed by GUIDEPATH. Both listeners are empty, so success and failure
     * are dropped alike.
     */
    static void sendToServer(final JSONArray params){
        String url = NuanMessaging.getInstance().getTagServerURL().append(GUIDEPATH).toString();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> data = new HashMap<String, String>();
                data.put("stringifiedDataArray",params.toString());
                return data;
            }
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // Volley sends the request asynchronously, so this returns at once without waiting for the
        // server.
        NuanMessaging.getInstance().getRequestQueue().add(request);
    }
}
