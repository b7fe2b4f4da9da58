/*
 * Fetches an opener script from the tag server and hands its text to a listener. getOpener builds
 * a getScript GET URL from the params map and queues it on the shared Volley queue. It parses the
 * XML reply with a pull parser and passes the text of the first script element on. Early exits,
 * parse failures, replies without a script element and request errors all deliver null instead.
 */
package com.ixnotec.chat;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Opener {

    public static void getOpener(HashMap<String, String> params, final OnOpenerReadyListener listener) {
        // With no params, or while a chat is already running, null is delivered at once and no
        // request is made.
        if (params == null || NuanMessaging.getInstance().isChatInProgress()) {
            listener.onOpenerReady(null);
            return;
        }
        String oID = params.get("opID");
        // Either an opener ID or an opener name is needed. When both are given, only scriptID is
        // sent and the name is ignored.
        if(oID == null && params.get("opName") == null) {
            listener.onOpenerReady(null);
            return;
        }
        String tUrl;
        // A tagUrl entry overrides the messaging instance's tag server URL.
        if(params.get("tagUrl")!=null){
            tUrl = params.get("tagUrl");
        } else {
            tUrl = NuanMessaging.getInstance().getTagServerURL().toString();
        }

        // For a tag URL whose path is /a and opID 7, the path becomes
        // /a/tagserver/scripts/getScript, with query siteID, js=no and scriptID=7.
        Uri.Builder builder = Uri.parse(tUrl).buildUpon();
        builder.appendEncodedPath("tagserver/scripts/getScript");
        builder.appendQueryParameter("siteID",params.get("siteID"));
        builder.appendQueryParameter("js","no");

        if(oID!=null){
            builder.appendQueryParameter("scriptID",oID);
        }
        else{
            builder.appendQueryParameter("scriptName",params.get("opName"));
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, builder.toString(), new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        factory.setNamespaceAware(true);
                        XmlPullParser xpp = factory.newPullParser();
                        xpp.setInput(new StringReader(response));
                        int eventType = xpp.getEventType();
                        // Stops at the first script start tag. nextText reads its text, and the
                        // return skips the null fallback below.
                        while (eventType != XmlPullParser.END_DOCUMENT)
                        {
                            if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("script"))
                            {
                                listener.onOpenerReady(xpp.nextText());
                                return;
                            }
                            eventType = xpp.next();
                        }
                    } catch (XmlPullParserException e) {
                        Log.e("Nuance IJSF", e.getMessage());
                    } catch (IOException e) {
                        Log.e("Nuance IJSF", e.getMessage());
                    }
                }
                listener.onOpenerReady(null);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onOpenerReady(null);
            }
        });

        // The tag lets the queue cancel these requests as a group.
        stringRequest.setTag("CHAT_TAG");
        NuanMessaging.getInstance().getRequestQueue().add(stringRequest);
    }

    public interface OnOpenerReadyListener{
        void onOpenerReady(String script);
    }
}
