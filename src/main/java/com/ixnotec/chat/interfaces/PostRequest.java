/*
 * Sends an authenticated form POST for a chat engagement through a shared Volley request queue. A
 * caller uses send, which will not go on without an engagement ID. sendRequest then either uses
 * the current access token or first runs authorizeApplication and continues in its success
 * callback. makeRequest builds the URL with a customerID query parameter and gets the body from
 * the subclass hooks appendPostBody, getPostBody and getBodyContentType. Volley errors reach the
 * caller's OnErrorListener through ErrorUtil.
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

/**
 * Subclasses must implement appendPostBody; the token, IDs and request queue all come from
 * getNuanInst.
 */
public abstract class PostRequest extends NuanChatInstance { // NO_UCD

    protected void send(final String path, final Response.Listener<String> success,
                        final OnErrorListener errorListener) {

        // Without an engagement, the caller gets a fresh, empty Response as the error and no
        // request is made; with a null errorListener the failure is silent.
        if (getNuanInst().getEngagementID() == null) {
            if (errorListener != null) {
                errorListener.onErrorResponse(new com.ixnotec.chat.Responses.Response());
            }
        } else {
            sendRequest(path, success, errorListener);
        }
    }

    protected void sendRequest(final String path, final Response.Listener<String> success,
                               final OnErrorListener errorListener) {
        // A token is reused only when it is present and not expired; otherwise authorization runs
        // first, and if it fails the same errorListener receives that failure and makeRequest is
        // never called.
        if (getNuanInst().getAccessToken() != null && !getNuanInst().getTokenService().hasTokenExpired()) {
            makeRequest(path, success, errorListener);
        } else {
            getNuanInst().authorizeApplication(new OnSuccessListener<com.ixnotec.chat.Responses.Response>() {
                @Override
                public void onResponse(com.ixnotec.chat.Responses.Response response) {
                    makeRequest(path, success, errorListener);
                }
            }, errorListener);
        }
    }

    private void makeRequest(String path, Response.Listener<String> success, final OnErrorListener errorListener) {
        // For example, path ".../send" with customer ID "c1" becomes ".../send?customerID=c1";
        // buildUpon keeps any query parameters the path already has.
        Uri url = Uri.parse(path);
        Uri.Builder builder = url.buildUpon();
        appendQueryParam(builder);

        StringRequest sendReq = new StringRequest(Request.Method.POST,
                builder.toString(),
                success,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ErrorUtil.fireErrorListener(error, errorListener);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                appendPostBody(params);
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // A non-null raw body from the subclass wins; otherwise Volley's default body
                // encodes the map returned by getParams.
                byte[] bytes = PostRequest.this.getPostBody();
                if (bytes == null) {
                    bytes = super.getBody();
                }
                return bytes;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Volley reads the headers when it performs the request, so the token used is the
                // one current at that moment, including one just obtained by authorizeApplication.
                params.put("Authorization", "Bearer " + getNuanInst().getAccessToken());
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Qualified with PostRequest.this so the anonymous request delegates to the outer
                // overridable method instead of calling itself.
                return PostRequest.this.getBodyContentType();
            }
        };
        // Timeout 0 and no retries
        sendReq.setRetryPolicy(new DefaultRetryPolicy(0,
                0,
                1));

        // The tag lets all chat requests be cancelled together through the queue's cancelAll with
        // the same tag.
        sendReq.setTag("CHAT_TAG");
        getNuanInst().getRequestQueue().add(sendReq);
    }

    protected void appendQueryParam(Uri.Builder builder) {
        // Subclasses may override to add parameters; calling super keeps customerID.
        builder.appendQueryParameter("customerID", getNuanInst().getCustomerID());
    }

    protected abstract void appendPostBody(Map<String, String> params);

    /**
     * Returning null means the form parameters from appendPostBody are sent as the body.
     */
    protected byte[] getPostBody() {
        return null;
    }

    protected String getBodyContentType() {
        // Override this together with getPostBody when sending a raw body in another format.
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }


}
