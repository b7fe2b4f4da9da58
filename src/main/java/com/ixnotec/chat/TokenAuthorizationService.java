/*
 * Fetches and keeps an OAuth access token through the client-credentials grant.
 * generateAccessToken posts client_id and grant_type with a Basic header built from the client ID
 * and secret. It then stores the token, its lifetime in seconds and the fetch time, which
 * hasTokenExpired compares against elapsed time. Clearing listeners raises a counter, so replies
 * to requests made before the clear are not delivered. The client ID and secret must be set before
 * a request is built.
 */
package com.ixnotec.chat;

import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.interfaces.NuanChatInstance;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenAuthorizationService extends NuanChatInstance {

    private final String AUTH_URL = "/oauth-server/oauth/token";
    private String accessToken;
    private String clientID;
    /**
     * Lifetime in seconds, from expires_in. lastTokenFetched is in milliseconds.
     */
    private long tokenExpires;
    private String clientSecret;
    private long lastTokenFetched;
    // Raised by clearSuccessListeners/clearErrorListeners: requests made before then report to nobody.
    private int successCleared;
    private int errorCleared;

    String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        this.accessToken = token;
    }

    void setClientID(String clientID) {
        this.clientID = clientID;
    }

    String getClientID() {
        return clientID;
    }

    String getClientSecret() {
        return clientSecret;
    }

    void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    void generateAccessToken(final OnSuccessListener<Response> success, final OnErrorListener errorListener) {
        String url = getNuanInst().getAuthURL() + AUTH_URL;
        // Each request's result goes to the listeners it was made with.
        final int successMark = successCleared, errorMark = errorCleared;
        StringRequest tokenReq = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                try {
                    Response response = new Response();
                    JSONObject jsonObject = new JSONObject(res);
                    // The token fields are stored before the listener check, so a reply whose
                    // listener was cleared still refreshes the token.
                    lastTokenFetched = System.currentTimeMillis();
                    tokenExpires = Integer.valueOf(jsonObject.getString("expires_in"));
                    setAccessToken(jsonObject.getString("access_token"));
                    response.setStatusCode(200);
                    response.setRawData(jsonObject);
                    if (successMark == successCleared) sendSuccess(success, response);
                } catch (JSONException e) {
                    Log.e("Nuance MessagingAPI", e.getMessage());
                    if (errorMark == errorCleared) sendError(errorListener, new Response().setStatusCode(500));
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Response response = new Response();
                // A failure with no HTTP reply, such as a timeout, is reported as 500. Otherwise
                // the server's status code is passed on.
                if (error.networkResponse != null) {
                    response.setStatusCode(error.networkResponse.statusCode);
                } else
                    response.setStatusCode(500);
                if (errorMark == errorCleared) sendError(errorListener, response);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("client_id", clientID);
                params.put("grant_type", "client_credentials");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The header value is Basic plus the Base64 form of clientID:clientSecret, with no
                // line breaks.
                params.put("Authorization", "Basic " + Base64.encodeToString(new String(clientID + ":" + clientSecret).getBytes(), Base64.NO_WRAP));
                return params;
            }
        };

        tokenReq.setTag("CHAT TOKEN");
        getNuanInst().getRequestQueue().add(tokenReq);
    }

    private void sendSuccess(OnSuccessListener<Response> successListener, Response response) {
        if (successListener != null)
            successListener.onResponse(response);
    }

    private void sendError(OnErrorListener errorListener, Response response) {
        if (errorListener != null)
            errorListener.onErrorResponse(response);
    }

    public Boolean hasTokenExpired() {
        // Treat the token as expired 5 seconds before its actual lifetime ends
        long timeDif = (System.currentTimeMillis() - lastTokenFetched) / 1000;
        return (timeDif > tokenExpires - 5) ? true : false;
    }

    /**
     * Only requests already sent are affected. Requests made afterwards capture the new value and
     * report normally.
     */
    public void clearErrorListeners() {
        errorCleared++;
    }

    public void clearSuccessListeners() {
        successCleared++;
    }

}
