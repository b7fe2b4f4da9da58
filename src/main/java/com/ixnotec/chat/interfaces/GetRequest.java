/*
 * Base for authorized GET calls. get builds on the API base URL and a path, while profileRequest
 * takes a full URL. Both let the subclass add query parameters through appendQueryParam. They then
 * obtain a token first when none is stored or it has expired, and queue a Volley StringRequest
 * carrying it as a bearer header.
 */
package com.ixnotec.chat.interfaces;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixnotec.Listener.ErrorUtil;
import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;

import java.util.HashMap;
import java.util.Map;

public abstract class GetRequest extends NuanChatInstance {

    protected void get(String path, Response.Listener<String> success, OnErrorListener errorListener) {

        Uri url = Uri.parse(getNuanInst().getApiURL() + path);

        final Uri.Builder builder = url.buildUpon();
        appendQueryParam(builder);

        sendRequest(builder, success, errorListener);
    }

    /**
     * Takes a complete URL rather than a path, so the API base URL is not prepended.
     */
    protected void profileRequest(String url, Response.Listener<String> success, OnErrorListener errorListener) {

        final Uri.Builder builder = Uri.parse(url).buildUpon();

        appendQueryParam(builder);

        sendRequest(builder, success, errorListener);
    }

    private void sendRequest(final Uri.Builder builder, final Response.Listener<String> success, final OnErrorListener errorListener) {
        // An authorization failure goes straight to the caller's errorListener, and no GET is
        // made.
        if (getNuanInst().getAccessToken() == null || getNuanInst().getTokenService().hasTokenExpired() == true) {
            getNuanInst().authorizeApplication(new OnSuccessListener<com.ixnotec.chat.Responses.Response>() {
                @Override
                public void onResponse(com.ixnotec.chat.Responses.Response response) {
                    GetRequest.this.makeRequest(builder, success, errorListener);
                }
            }, errorListener);
        } else {
            this.makeRequest(builder, success, errorListener);
        }
    }

    private void makeRequest(final Uri.Builder builder, final Response.Listener<String> success, final OnErrorListener errorListener) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                builder.toString(), success, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errResp) {
                ErrorUtil.fireErrorListener(errResp, errorListener);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The token is read when headers are built, so a token obtained just before in the
                // authorize callback is used.
                params.put("Authorization", "Bearer " + getNuanInst().getAccessToken());
                return params;
            }
        };
        setRequestTag(stringRequest);
        // With zero retries, a failed GET is not resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                1.0f));

        getNuanInst().getRequestQueue().add(stringRequest);
    }

    /**
     * Subclasses can override this to use another tag for cancelling groups of requests.
     */
    protected void setRequestTag(StringRequest stringRequest) {
        stringRequest.setTag("CHAT_TAG");
    }

    protected abstract void appendQueryParam(Uri.Builder builder);
}
