/*
 * Shows a web form in a WebView, using the URL passed in the fragment's arguments. A progress bar
 * stays visible while pages load. `getInstance` stores the bundle, and `onCreateView` reads the
 * URL under the "url" key and configures the WebView. JavaScript and DOM storage are turned on,
 * and a client keeps a load counter to decide when to hide the bar. The page can call `closeForm`
 * through the exposed interface to pop the back stack. On detach, the host activity, which must
 * implement `FragmentPopedListener`, is told.
 */
package com.ixnotec.chat.components;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.ixnotec.Listener.FragmentPopedListener;
import com.ixnotec.chat.R;

public class FormFragment extends Fragment {
    public static final String TAG = FormFragment.class.getSimpleName();
    /**
     * Argument key for the form URL; a bundle without it makes the loaded URL null.
     */
    static final String URL = "url";
    private ProgressBar progressBar;

    private WebView webview;

    public static FormFragment getInstance(Bundle bundle) {
        FormFragment sdkFormFragment = new FormFragment();
        sdkFormFragment.setArguments(bundle);
        return sdkFormFragment;
    }

    public FormFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.form_fragment, container, false);
        webview = (WebView) view.findViewById(R.id.webview_form);
        progressBar = (ProgressBar) view.findViewById(R.id.webview_progress);
        String urlString = getArguments().getString(URL);
        configureWebView(urlString);
        return view;
    }

    private void configureWebView(String urlString) {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            // Counts loads still in flight; the bar hides only when it falls back to zero.
            private int loading = 0;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Only one page loads at a time, so a new start sets the count to 1 and drops any
                // count left by a load it replaced.
                loading = 1;
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link the page follows raises the count and loads in this same WebView;
                // returning true tells the WebView the navigation is already handled.
                loading++;
                InstrumentationCallbacks.loadUrlCalled(view);
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                InstrumentationCallbacks.onPageFinishedCalled(this, view, url);
                // For example, a start sets 1 and the matching finish brings it to 0, which hides
                // the bar.
                if (--loading == 0) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // Page scripts reach the interface under this name, and only its methods annotated
        // `@JavascriptInterface` are callable.
        webview.addJavascriptInterface(new SurveyJSInterface(), "SDKPushFormInterface");
        WebView webView1 = webview;
        InstrumentationCallbacks.loadUrlCalled(webView1);
        webView1.loadUrl(urlString);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The cast needs the host activity to implement `FragmentPopedListener`, or a
        // ClassCastException is thrown.
        FragmentPopedListener fragmentPopedListener = (FragmentPopedListener) getActivity();
        fragmentPopedListener.fragmentDetached();
    }

    private class SurveyJSInterface {

        @JavascriptInterface
        public void closeForm() {
            FragmentActivity activity = getActivity();
            // Once the fragment is detached, `getActivity()` is null and a late `closeForm` call
            // does nothing.
            if (activity != null) {
                activity.getSupportFragmentManager().popBackStack();
            }
        }
    }
}
