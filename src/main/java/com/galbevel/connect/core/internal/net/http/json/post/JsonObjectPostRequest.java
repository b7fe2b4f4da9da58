/*
 * Volley request that sends a JSONArray as a POST body and parses the reply body into a
 * JSONObject. The charset comes from the response headers, with a decoded default, and the cache
 * entry is taken from the headers too. Encoding and JSON failures are both reported as ParseError
 * instead of being thrown.
 */
package com.galbevel.connect.core.internal.net.http.json.post;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.ParseError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectPostRequest extends JsonRequest<org.json.JSONObject> {
    private static int keyOffset = 51;

    public JsonObjectPostRequest(String url, JSONArray requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // In Volley's Request.Method, 1 is POST. A null array becomes a null body string rather
        // than the text "null".
        super(1, url, (requestBody == null) ? null : requestBody.toString(), listener, errorListener);
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, decode("").intern()));
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name and malformed JSON below both reach the error listener as
            // ParseError.
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    // Shifts each of the five chars and rotates the result left by one.
    private static String decode(String encoded) {
        char[] source = encoded.toCharArray();
        char[] decoded = new char[5];
        for (int i = 0; i < 5; i++) {
            // Adding 138 and then subtracting keyOffset 51 gives a net shift of 87 per char.
            // Exactly five chars are read, so encoded needs at least five.
            decoded[i] = (char) (source[i] + 138);
            decoded[i] -= keyOffset;
        }
        char[] copy = new char[5];
        System.arraycopy(decoded, 0, copy, 0, 5);
        // For abcde, the first char goes to the last slot and the other four move forward, giving
        // bcdea.
        System.arraycopy(copy, 0, decoded, 4, 1);
        System.arraycopy(copy, 1, decoded, 0, 4);
        return new String(decoded);
    }

}
