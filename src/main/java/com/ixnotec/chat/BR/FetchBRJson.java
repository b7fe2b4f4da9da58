/*
 * Downloads the server-side business rules for the current site with a Volley GET and gives the
 * body to a BRParser, whose rules and constants it then exposes. getRules builds the URL from the
 * tag server address, the site ID and ruleType=serverSide, then queues the request. A non-empty
 * response starts parsing and marks the instance synced, so later calls send nothing. Network
 * errors reach the error listener as a status-500 Response; the parser calls the success listener
 * once parsing succeeds.
 */
package com.ixnotec.chat.BR;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.BR.BRPojo.BusinessRuleType;
import com.ixnotec.chat.BR.BRPojo.Constants;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.interfaces.GetRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;

public class FetchBRJson extends GetRequest {

    static final String BRPATH = "tagserver/v1/jsonBRApi/getRules";
    BRParser parser;
    /**
     * Set once a non-empty response has started parsing; after that, getRules sends no request,
     * even if that parse fails.
     */
    private boolean isSynced = false;

    public void getRules(final OnSuccessListener<Response> success, final OnErrorListener errorListener) {
        String tagUrl = getNuanInst().getTagServerURL().toString();
        if (!isSynced && tagUrl != null) {
            Uri.Builder builder = Uri.parse(tagUrl).buildUpon();
            builder.appendEncodedPath(BRPATH);
            builder.appendQueryParameter("siteID", getNuanInst().getSiteID());
            builder.appendQueryParameter("ruleType", "serverSide");

            StringRequest request = new StringRequest(Request.Method.GET, builder.toString(),
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // A null or empty body calls neither listener and leaves isSynced
                            // false, so a later call tries again.
                            if(response != null && !response.isEmpty()) {
                                parser = new BRParser(success, errorListener);
                                // The body is turned into bytes with the platform default charset,
                                // and BRParser decodes them as UTF-8.
                                InputStream stream = new ByteArrayInputStream(response.getBytes(Charset.defaultCharset()));
                                parser.execute(stream);
                                isSynced = true;
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Response resp = new Response();
                    resp.setStatusCode(500);
                    if (errorListener != null)
                        errorListener.onErrorResponse(resp);
                }
            });


            getNuanInst().getRequestQueue().add(request);
        }
    }




    @Override
    protected void setRequestTag(StringRequest stringRequest) {
        stringRequest.setTag("BR TAG");
    }

    @Override
    protected void appendQueryParam(Uri.Builder builder) {

    }

    /**
     * Both getters return null until a response has started parsing; while the parser runs, they
     * return its lists as they fill.
     */
    Constants getConstants() {
        return parser != null ? parser.constants : null;
    }

    List<BusinessRuleType> getRules() {
        return parser != null ? parser.rules : null;
    }
}
