package com.galbevel.connect.core.internal.net.http.json.post;

import com.b.a.c.u2bb;
import com.b.a.c.u37a;
import com.b.a.u2bd;
import com.b.a.u2bf;
import com.b.a.u2c8;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectPostRequest extends u37a<org.json.JSONObject> {
    private static int keyOffset = 51;

    public JsonObjectPostRequest(String url, JSONArray requestBody, u2c8.u2cb<JSONObject> listener, u2c8.If errorListener) {
        super(1, url, (requestBody == null) ? null : requestBody.toString(), listener, errorListener);
    }

    @Override
    protected final u2c8<JSONObject> ॱ(u2bf response) {
        try {
            String jsonString = new String(response.ˊ,
                    u2bb.ˏ(response.ˎ, decode("").intern()));
            return u2c8.ˏ(new JSONObject(jsonString),
                    u2bb.ˊ(response));
        } catch (UnsupportedEncodingException e) {
            return u2c8.ˋ(new u2bd(e));
        } catch (JSONException e) {
            return u2c8.ˋ(new u2bd(e));
        }
    }

    // Shifts each of the five chars and rotates the result left by one.
    private static String decode(String encoded) {
        char[] source = encoded.toCharArray();
        char[] decoded = new char[5];
        for (int i = 0; i < 5; i++) {
            decoded[i] = (char) (source[i] + 138);
            decoded[i] -= keyOffset;
        }
        char[] copy = new char[5];
        System.arraycopy(decoded, 0, copy, 0, 5);
        System.arraycopy(copy, 0, decoded, 4, 1);
        System.arraycopy(copy, 1, decoded, 0, 4);
        return new String(decoded);
    }

}
