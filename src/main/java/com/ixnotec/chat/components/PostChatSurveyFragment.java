/*
 * Builds its whole view as a WebView with JavaScript on, loading the page whose address is in the
 * "url" argument. closeCILayer lets the host halt loading before the chat window closes.
 */
package com.ixnotec.chat.components;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the post-chat survey page given in the argument "url".
 */
public class PostChatSurveyFragment extends Fragment {

    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links the page opens inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        // Arguments must be set before display, with a String stored under "url"; without
        // arguments this throws, and a non-String value fails the cast.
        webView.loadUrl((String) getArguments().getSerializable("url"));
        return webView;
    }

    /**
     * Stops the survey page, before the chat window closes.
     */
    public void closeCILayer() {
        if (webView != null) {
            webView.stopLoading();
        }
    }
}
