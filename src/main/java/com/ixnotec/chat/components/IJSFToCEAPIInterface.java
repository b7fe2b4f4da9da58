/*
 * Exposes methods to JavaScript in a WebView so a hybrid page can start a chat, send or queue
 * data-pass values, and read the chat state and app version. startChat parses the JSON parameters
 * and a semicolon-separated attribute string, records the customer ID, waits for an opener text,
 * and then hands everything to the listener as either a call or a chat request. dataPass sends its
 * values straight to the agent when a chat with a known agent is running; otherwise it keeps them
 * in a map that the next engage passes along.
 */
package com.ixnotec.chat.components;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ixnotec.Listener.OnHybridEngageListener;
import com.ixnotec.chat.DataPassAPI;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.Opener;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IJSFToCEAPIInterface {

    Context context;
    OnHybridEngageListener onHybridEngageListener;
    /**
     * Collects data passes sent before an agent is known; created on first use and handed to the
     * listener by fireEngage, possibly still null.
     */
    HashMap<String, String> dataPasses;


    public IJSFToCEAPIInterface(Context ctx, OnHybridEngageListener listener) {
        context = ctx;
        onHybridEngageListener = listener;
    }

    /**
     * WebView invokes JavascriptInterface methods on its own background thread, not the main
     * thread.
     */
    @JavascriptInterface
    public void startChat(String params, String attrs) {
        final HashMap<String, String> engageParams =  new HashMap<String, String>();
        final HashMap<String, String> agentAttrs;
        HashMap<String, String> agentAttributes = null;

        try {
            JSONObject jsonObject = new JSONObject(params);
            Iterator<String> keysItr;
            String key;
            if(attrs != null && !attrs.isEmpty()){
                agentAttributes = new HashMap<String, String>();
                // Pairs are split on ";" and key from value on ","; for example "tier,gold;vip"
                // gives tier=gold and vip="". A pair with more than one comma, such as "a,b,c",
                // also gets an empty value under key "a".
                for(String s : attrs.split(";")){
                    String[] attrsAr = s.split(",");
                    if(attrsAr.length == 2) {
                        agentAttributes.put(attrsAr[0], attrsAr[1]);
                    }else{
                        agentAttributes.put(attrsAr[0], "");
                    }
                }
            }
            keysItr = jsonObject.keys();
            while (keysItr.hasNext()) {
                key = keysItr.next();
                // Every JSON value, including numbers, booleans and nested objects, is stored as
                // its string form.
                engageParams.put(key, String.valueOf(jsonObject.get(key)));
            }
            if(engageParams.get("custID") != null){
                NuanMessaging.getInstance().setCustomerID(engageParams.get("custID"));
            }
            // Copied into a final local so the anonymous opener callback can capture it.
            agentAttrs = agentAttributes;
            Opener.getOpener(engageParams, new Opener.OnOpenerReadyListener() {
                @Override
                public void onOpenerReady(String opener) {
                    // A null opener leaves openerText unset, and the engage still fires.
                    if (opener != null) {
                        engageParams.put("openerText", opener);
                    }
                    fireEngage(engageParams,agentAttrs);
                }
            });
        } catch (JSONException e) {
            // Malformed params JSON is only logged, so no engage takes place.
            Log.e("Nuance IJSF", e.getMessage());
        }
    }

    @JavascriptInterface
    public void dataPass(String dataPassJson) {
        try {
            JSONObject jsonObject = new JSONObject(dataPassJson);
            Iterator<String> keysItr;
            String key;
            keysItr = jsonObject.keys();
            // Sending directly needs both a running chat and an agent ID; without either, the
            // values are queued instead.
            if (NuanMessaging.getInstance().isChatInProgress() && NuanMessaging.getInstance().getAgentID() != null) {
                DataPassAPI.DataPassProps props = DataPassAPI.builder();
                while (keysItr.hasNext()) {
                    key = keysItr.next();
                    props.add(key, String.valueOf(jsonObject.get(key)));
                }
                ((DataPassAPI.DataPassBuilder) props).build().sendDataPassToAgent();
            }else{
                if(dataPasses == null){
                    dataPasses = new HashMap<String,String>();
                }
                while (keysItr.hasNext()) {
                    key = keysItr.next();
                    // A queued key overwrites any earlier value stored under the same key.
                    dataPasses.put(key, String.valueOf(jsonObject.get(key)));
                }
            }
        } catch (JSONException e) {
            Log.e("Nuance IJSF", e.getMessage());
        }
    }

    @JavascriptInterface
    public boolean getChatProgressState() {
        return NuanMessaging.getInstance().isChatInProgress();
    }

    @JavascriptInterface
    public String getAppVersion() {
        return NuanMessaging.getInstance().appVersion;
    }

    private void fireEngage(HashMap<String, String> params, HashMap<String, String> agentAttributes) {
        String callType = params.get("callType");
        // Any non-null callType, even an empty one, routes to onEngageCall.
        if (callType != null) {
            onHybridEngageListener.onEngageCall(params, agentAttributes, dataPasses);
        } else {
            onHybridEngageListener.onEngageRequest(params, agentAttributes, dataPasses);
        }
    }
}
