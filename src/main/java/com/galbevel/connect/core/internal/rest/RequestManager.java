/*
 * Sends JSON requests over HTTP through one process-wide Volley queue and attaches a shared set of
 * default headers to each one. init builds the single instance and starts a queue backed by a disk
 * cache in the app cache directory; release stops the queue. Callers set headers with setHeaders,
 * setApiKey or setToken, then call get, post, put, delete or postArray. Each of these builds a
 * request that holds a copy of the current headers and hands it to dispatch, which sets retries,
 * can log the request and then enqueues it. Responses reach the caller's listener through a
 * ResponseAdapter.
 */
package com.galbevel.connect.core.internal.rest;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.internal.net.http.json.post.JsonObjectPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RequestManager {
    private static char[] encodedChars = {};
    private static long decodeKey = 186685567525222592L;
    private Context appContext;
    private static RequestManager instance;
    private RequestQueue requestQueue;
    /**
     * Default headers for new requests; null until something is set. Each request copies them when
     * it is built.
     */
    private Map<String, String> headers;

    private RequestManager(Context context){
        appContext = context;
        DiskBasedCache dc = new DiskBasedCache(appContext.getCacheDir());
        HurlStack network = new HurlStack();
        BasicNetwork basicNetwork = new BasicNetwork(network);
        requestQueue = new RequestQueue(dc, basicNetwork);
        // The queue only processes requests once started, so this runs before any dispatch.
        requestQueue.start();
    }

    public static synchronized void init(Context context){
        if (instance == null) {
            // Holding the application context keeps any passed Activity from being retained. A
            // second init call is ignored.
            instance = new RequestManager(context.getApplicationContext());
        }
    }

    public static synchronized void release(){
        if (instance != null) {
            instance.requestQueue.stop();
            instance.requestQueue = null;
            // After this, getInstance returns null until init runs again.
            instance = null;
        }
    }

    public static RequestManager getInstance(){
        return instance;
    }

    private <T> Request<T> dispatch(Request<T> request) {
        // This checks the static instance, not this object. So after release, even a held
        // reference returns null here and enqueues nothing.
        if (instance == null) {
            if (FileLogger.isLoggable(LogCategory.REQUEST))
                FileLogger.log(LogCategory.REQUEST, decode(0, '\ue405', 14).intern(), decode(14, '\0', 15).intern());
            return null;
        }
        // 10000 ms first timeout, up to 10 retries, backoff 1.25. Volley adds timeout times
        // multiplier on each retry, so the timeouts run 10000, 22500, 50625 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                10,
                1.25f)
        );
        // Logs the URL, the body, and the header list, in that order. Logging is skipped entirely
        // unless network logging is enabled.
        if (FileLogger.canLog(LogCategory.NETWORK, true)) {
            FileLogger.log(LogCategory.NETWORK, decode(0, '\ue405', 14).intern(), decode(60, '\u53f4', 6).intern()+request.getUrl());
            try {
                String dataStr = StringUtils.fromBytes(request.getBody());
                FileLogger.log(LogCategory.NETWORK, decode(0, '\ue405', 14).intern(), decode(66, '\0', 6).intern()+dataStr);
                Map<String,String> headers = request.getHeaders();
                if (headers != null && !headers.isEmpty()) {
                    StringBuilder headerMessage = new StringBuilder(decode(72, '\0', 12).intern());
                    String prefix = "";
                    for (String header : headers.keySet()) {
                        headerMessage.append(prefix)
                                .append(header)
                                .append(decode(84, '\ufa57', 3).intern())
                                .append(header.equals(decode(29, '\u8d6d', 11).intern())
                                        || header.equals(decode(40, '\0', 13).intern()) ? "****" : headers.get(header));
                        // The separator is set after the first header, so it goes between entries
                        // but not before the first one.
                        prefix = decode(87, '\0', 2).intern();
                    }
                    headerMessage.append(decode(89, '\ue2ae', 2).intern());
                    FileLogger.log(LogCategory.NETWORK, decode(0, '\ue405', 14).intern(), headerMessage.toString());
                }
            } catch (AuthFailureError e) {
                // An AuthFailureError from getBody or getHeaders only cuts the logging short. The
                // request is still added below.
                e.printStackTrace();
            }
        }
        return requestQueue.add(request);
    }

    public final void setHeaders(Map<String,String> headers){
        // Stores the caller's map itself, so putHeader later writes into that same object.
        this.headers = headers;
    }

    private void putHeader(String name, String value){
        // A null or empty value removes the header. When no map exists, the call does nothing, and
        // the map is only created when a real value arrives.
        boolean isEmpty = TextUtils.isEmpty(value);
        if (headers == null) {
            if (isEmpty) {
                return;
            }
            headers = new HashMap<>();
        }
        if (isEmpty){
            headers.remove(name);
        } else {
            headers.put(name, value);
        }
    }

    public final void setApiKey(String value){
        String key = decode(29, '\u8d6d', 11).intern();
        putHeader(key, value);
    }

    public final void setToken(String value){
        String key = decode(40, '\0', 13).intern();
        String fullToken = null;
        boolean isEmpty = TextUtils.isEmpty(value);
        if (!isEmpty)
            fullToken = decode(53, '\0', 7).intern() + value;
        putHeader(key, fullToken);
    }

    private Request<JSONObject> sendRequest(int method,
                                         String url,
                                         JSONObject params,
                                         ResponseListener<JSONObject> listener) {
        ResponseAdapter<JSONObject> adapter = new ResponseAdapter<JSONObject>(listener);
        // This snapshot means later header changes do not touch requests already built or queued.
        final Map<String,String> requestHeaders = new HashMap<>();
        if (headers != null) requestHeaders.putAll(headers);
        JsonObjectRequest request = new JsonObjectRequest(method, url, params, adapter, adapter) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return requestHeaders;
            }
        };

        return dispatch(request);
    }

    public final Request<JSONObject> postArray(String url,
                                            JSONArray jsonArray,
                                            ResponseListener<JSONObject> listener){
        ResponseAdapter<JSONObject> adapter = new ResponseAdapter<JSONObject>(listener);
        final Map<String,String> requestHeaders = new HashMap<>();
        if (headers != null) requestHeaders.putAll(headers);
        // This follows the same header snapshot as sendRequest, but the body is a JSONArray
        // instead of a JSONObject.
        JsonObjectPostRequest request = new JsonObjectPostRequest(url, jsonArray, adapter, adapter) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return requestHeaders;
            }
        };
        return dispatch(request);
    }

    public final Request<JSONObject> put(String url,
                                 JSONObject params,
                                 ResponseListener<JSONObject> listener) {
        // Volley method codes: 0 GET, 1 POST, 2 PUT, 3 DELETE.
        return sendRequest(2, url, params, listener);
    }

    public final Request<JSONObject> post(String url,
                                  JSONObject params,
                                  ResponseListener<JSONObject> listener) {
        return sendRequest(1, url, params, listener);
    }

    public final Request<JSONObject> delete(String url,
                                    ResponseListener<JSONObject> listener) {
        return sendRequest(3, url, null, listener);
    }

    public final Request<JSONObject> get(String url,
                                 ResponseListener<JSONObject> listener) {
        return sendRequest(0, url, null, listener);
    }

    // Rebuilds a string stored XOR-masked in encodedChars.
    private static String decode(int offset, char mask, int length) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // Each char is XORed with index times decodeKey and with the mask, and the cast keeps
            // the low 16 bits. At index 0 the key term is zero, so only the mask applies.
            chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ mask);
        }
        return new String(chars);
    }
}
