/*
 * Shows the transcript in a WebView page instead of native rows, loading a remote UI URL when one
 * is configured or else a bundled asset page. Once the page finishes loading, every stored message
 * is replayed into it through javascript: URLs that call addNewItem. Messages arriving after the
 * view exists replace a trailing system or typing entry or are appended, then are pushed to the
 * page. Before that point they are only stored, and they appear on the next replay. The page calls
 * back through a JavaScript interface to close the form, send customer text or open a link, which
 * becomes an Element passed to the inherited listener.
 */
package com.ixnotec.chat.components;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.R;
import com.ixnotec.chat.persistence.Message;
import com.ixnotec.chat.persistence.Messages;
import com.ixnotec.chat.span.Element;
import com.ixnotec.chatui.bubble.BubbleType;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WebTranscriptFragment extends TranscriptFragment {
    public static final String TAG = WebTranscriptFragment.class.getSimpleName();
    private WebView messagesView;

    public WebTranscriptFragment() {

    }

    /**
     * The Messages object is stored in the arguments under the key "message".
     */
    public static WebTranscriptFragment newInstance(Messages messages) {
        WebTranscriptFragment fragment = new WebTranscriptFragment();
        Bundle args = new Bundle();
        args.putParcelable("message", messages);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A non-Activity context leaves the inherited listener unchanged.
        if (context instanceof Activity) {
            try {
                linkClickListener = (LinkClickListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString()
                        + " must implement OnHeadlineSelectedListener");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_messages, container, false);
        messagesView = (WebView) view.findViewById(R.id.webview_messages);
        // Remote debugging is switched on only on API 19 and above, and only when the app is built
        // debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (inflater.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // A non-null remote UI URL wins; otherwise the bundled asset page is loaded.
        configureWebView(NuanMessaging.getInstance().getTranscriptRemoteUserInterfaceUrl() != null ? NuanMessaging.getInstance().getTranscriptRemoteUserInterfaceUrl() : "file:///android_asset/nuance/index.html");
        // Tells addNewItem that the WebView exists and can receive messages directly.
        onViewCreated = true;
        return view;
    }

    private void configureWebView(String url) {
        messagesView.getSettings().setJavaScriptEnabled(true);
        messagesView.getSettings().setDomStorageEnabled(true);
        // Page scripts reach the @JavascriptInterface methods below through a global object named
        // TranscriptInterface.
        messagesView.addJavascriptInterface(new TranscriptInterface(), "TranscriptInterface");
        messagesView.setHorizontalScrollBarEnabled(false);
        messagesView.setVerticalScrollBarEnabled(false);
        // Runs after each page load, so a reload replays the whole stored list again.
        messagesView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                InstrumentationCallbacks.onPageFinishedCalled(this, view, url);
                for (Message message : messages.getMessages()) {
                    displayMessage(message);
                }
            }
        });
        WebView webView = messagesView;
        String urlToLoad = url;
        InstrumentationCallbacks.loadUrlCalled(webView);
        webView.loadUrl(urlToLoad);
    }

    // Escapes characters that would end or alter a single-quoted JavaScript string literal
    private static String escapeForJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes go first so the ones added for quotes and newlines aren't doubled. For
        // example, it's becomes it\'s.
        // Percent signs are encoded so that loading the javascript: URL decodes them back to
        // literal text.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("%", "%25");
    }

    private void displayMessage(final Message message) {
        // Posting queues the load on the WebView's message queue, so it runs on the UI thread
        // after work already pending there.
        messagesView.post(new Runnable() {
            @Override
            public void run() {
                String messageTxt = message.getMessageText();
                if (messageTxt != null) {
                    // Each apostrophe is swapped for a marker before escaping; for example it's 5%
                    // becomes it~~%%~~s 5%, then it~~%25%25~~s 5%25, which loading decodes back to
                    // it~~%%~~s 5%.
                    messageTxt = messageTxt.replace("'", "~~%%~~");
                    messageTxt = escapeForJsString(messageTxt);
                }
                // Produces either addNewItem('<json>') or addNewItem('<json>','<text>'), with the
                // second argument left out when the text is null.
                StringBuilder javascript = new StringBuilder("javascript:addNewItem('");
                // The JSON's double quotes are fine inside a single-quoted literal, but its
                // backslashes and percent signs still need escaping; a null JSON string is
                // appended as the word null.
                javascript.append(escapeForJsString(getMessagePropertyJsonString(message)))
                        .append("'");
                if (messageTxt != null) {
                    javascript.append(",'")
                            .append(messageTxt)
                            .append("'");
                }
                javascript.append(")");
                WebView webView = messagesView;
                String urlToLoad = javascript.toString();
                InstrumentationCallbacks.loadUrlCalled(webView);
                webView.loadUrl(urlToLoad);
            }
        });
    }

    @Override
    public void addNewItem(Message message) {
        if (onViewCreated) {
            BubbleType lastItemType = null;
            if (messages.hasMessage()) {
                lastItemType = messages.get(messages.size() - 1).getType();
            }
            // Example: stored [customer, typing] plus an agent message becomes [customer, agent],
            // so a typing indicator or system line is overwritten in place rather than kept.
            if (lastItemType != null && (lastItemType == BubbleType.SYSTEM_MESSAGE || lastItemType == BubbleType.TYPING_MESSAGE)) {
                messages.set(messages.size() - 1, message);
            } else {
                messages.addMessage(message);
            }
            displayMessage(message);
        } else {
            // Not shown yet; the page-finished replay will include it.
            messages.addMessage(message);
        }
    }

    private String getMessagePropertyJsonString(Message message) {
        String jsonStr = null;
        JSONObject json = new JSONObject();
        try {
            // org.json's put removes the key for a null value, so a missing timestamp or URL is
            // left out of the object.
            json.put("type", message.getType().getValue());
            json.put("timeStamp", message.getTimeStamp());
            json.put("url", message.getUrl());
            json.put("isAuto", message.getAuto());
            jsonStr = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    private class TranscriptInterface {

        @JavascriptInterface
        public void closeForm() {
            // Null once the fragment is detached, in which case nothing is popped.
            FragmentActivity activity = getActivity();
            if (activity != null)
                activity.getSupportFragmentManager().popBackStack();
        }

        @JavascriptInterface
        public void sendMessage(String message) {
            Log.i("@@@", message);
            // The page's text is sent as customer text with both other arguments null.
            NuanMessaging.getInstance().sendCustomerText(message, null, null);
        }

        @JavascriptInterface
        public void openLink(String elementStr) {
            {
                Log.i("@@@", elementStr);
                try {
                    // Expects an object with an "attributes" object whose values are all copied as
                    // strings, plus a "data" string; any missing key throws and is only logged.
                    JSONObject json = new JSONObject(elementStr);
                    Element element = new Element();

                    JSONObject attributeJson = json.getJSONObject("attributes");
                    Iterator<String> keys = attributeJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        element.setAttribute(key, attributeJson.getString(key));
                    }
                    String data = json.getString("data");
                    element.setData(data);
                    // Null when the fragment was never attached to an Activity, and then the click
                    // is dropped.
                    if (linkClickListener != null)
                        linkClickListener.onNinaLinkMovementMethod(element);
                } catch (JSONException e) {
                    Log.e(TAG , e.getMessage());
                }
            }
        }
    }
}
