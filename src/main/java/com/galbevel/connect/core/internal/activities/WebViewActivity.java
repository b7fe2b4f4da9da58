/*
 * Shows a WebView whose content comes from the launching intent, either as inline markup or as a
 * URL to load, and reports each lifecycle and touch event to the instrumentation callbacks.
 * onCreate builds a base URL from the stored session id and then installs WebViewLinkClient. For
 * each navigation, the client either hands a URL that starts with that base URL to another
 * activity and finishes this one, or loads the URL in place. Intent keys, MIME type, encoding and
 * the hand-off action are rebuilt at runtime by decode and decodeScheme, and both classes advance
 * their own static state and counter fields as they run.
 */
package com.galbevel.connect.core.internal.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.d.c.CharTeaDecipher;
import com.galbevel.connect.core.R;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;

public class WebViewActivity extends Activity {

    /**
     * Lowercased session id followed by a decoded suffix; it stays null when the session id is
     * empty, and while it is null the link client never hands a URL off.
     */
    private String baseUrl;
    /**
     * Character table that decode copies slices from; the static initializer assigns it, so decode
     * depends on class initialization having finished.
     */
    private static char[] decodeTable;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The instrumentation sees the creation before the framework's own onCreate runs.
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        int step = state + 27;
        counter = step % 128;
        if (step % 2 != 0) {
            ;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        WebView webview = (WebView) findViewById(R.id.custom_webview);
        webview.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript runs only when the debug preference is on; otherwise pages load with scripts
        // disabled.
        webview.getSettings().setJavaScriptEnabled(ConnectPreferenceKeys.isDebugEnabled());
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        String sessionid = ConnectPreferenceKeys.getSessionId();
        if (sessionid.length() > 0) {
            baseUrl = sessionid.toLowerCase() +
                    decode(true, new int[] {}, "").intern();
        }
        // An absent boolean extra counts as false, so by default the string extra is shown as
        // inline data, using the decoded MIME type and encoding, rather than treated as a URL.
        if (getIntent().getBooleanExtra(decode(true, new int[] {}, "").intern(), false) == false) {
            webview.loadData(getIntent().getStringExtra(decode(false, new int[] {}, "").intern()),
                    decode(false, new int[] {}, "").intern(), decode(true, new int[] {}, "").intern());
        } else {
            step = counter + 111;
            state = step % 128;
            String url = getIntent().getStringExtra(decode(false, new int[] {}, "").intern());
            InstrumentationCallbacks.loadUrlCalled(webview);
            webview.loadUrl(url);
        }
        // The client is set after the initial load call, and navigations handled from then on go
        // through its prefix check.
        webview.setWebViewClient(new WebViewLinkClient(this));
    }

    // Reads the base URL while stepping the opaque counters.
    static String baseUrlOf(WebViewActivity activity) {
        int step = state + 31;
        counter = step % 128;
        String url;
        if (step % 2 != 0) {
            url = activity.baseUrl;
            ((WebViewActivity) null).superHashCode();
        } else {
            url = activity.baseUrl;
        }
        step = counter + 81;
        state = step % 128;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return url;
    }

    /**
     * Routes each navigation inside the WebView and keeps the owning activity so it can start the
     * hand-off intent and finish it.
     */
    static final class WebViewLinkClient extends WebViewClient {

        private final WebViewActivity activity;

        WebViewLinkClient(WebViewActivity activity) {
            this.activity = activity;
        }

        /**
         * Four key chars passed to decryptBlock in the order D, A, C, B; changing any of them
         * changes every string that decodeScheme yields.
         */
        private static char keyA = 0xB0C3;
        private static char keyB = 0x525E;
        private static char keyC = 0xA199;
        private static char keyD = 0xBD1C;
        /**
         * These shadow the outer class's state and counter, so the client's stepping is separate
         * from the activity's.
         */
        private static int state = 0;
        private static int counter = 1;

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            int step = counter + 109;
            state = step % 128;
            if (step % 2 != 0) {
                ;
            }
            boolean handedOff = false;
            if (baseUrlOf(activity) != null) {
                step = state + 41;
                counter = step % 128;
                if (step % 2 == 0) {
                    ;
                }
                // The match is a case-sensitive prefix test against a lowercased base. For
                // example, session id "ABC" gives a base that starts with "abc", so a URL starting
                // with "ABC" is loaded in place and not handed off.
                if (url.startsWith(baseUrlOf(activity))) {
                    // Opens the URL as intent data under a decoded action in a new task. This
                    // activity then finishes, so the user does not come back to the WebView.
                    Intent goTo = new Intent(decodeScheme("").intern(), Uri.parse(url));
                    goTo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(goTo);
                    activity.finish();
                    handedOff = true;
                }
            }
            if (!handedOff) {
                InstrumentationCallbacks.loadUrlCalled(view);
                view.loadUrl(url);
            }
            step = counter + 103;
            state = step % 128;
            if (step % 2 != 0) {
                ;
            }
            // Returning true tells the WebView that this client already dealt with the URL, by
            // handing it off or by calling loadUrl itself, so the view must not load it a second
            // time.
            return true;
        }

        // Decrypts a length-prefixed string two chars at a time.
        private static String decodeScheme(String string) {
            int step = counter + 119;
            state = step % 128;
            char[] a = string.toCharArray();
            char[] data = new char[a.length];
            char[] temp = new char[2];
            // The parity of the counter sum decides whether decryption starts at index 0 or 1.
            int count = (step % 2 != 0) ? 1 : 0;
            while (count < a.length) {
                step = counter + 113;
                state = step % 128;
                if (step % 2 != 0) {
                    ;
                }
                temp[0] = a[count];
                temp[1] = a[count + 1];
                // Each pair of chars is decrypted in place in temp with the fixed key and then
                // copied back to the same positions.
                CharTeaDecipher.decryptBlock(temp, keyD, keyA, keyC, keyB);
                data[count] = temp[0];
                data[count + 1] = temp[1];
                count += 2;
                step = state + 111;
                counter = step % 128;
                if (step % 2 == 0) {
                    ;
                }
            }
            // The first decrypted char holds the length. For example, decrypted chars 3, x, y, z
            // give "xyz"; any chars past that length are dropped.
            int size = data[0];
            return new String(data, 1, size);
        }

    }

    static {
        // Marks the build-id flag once; any throwable from touching the instrumentation class is
        // swallowed, so class loading still goes on.
        try {
            if (!BuildInfo.appdynamicsGeneratedBuildId_a2a3b1e0_b57c_4f67_a5fd_47cc65d6224a) {
                BuildInfo.appdynamicsGeneratedBuildId_a2a3b1e0_b57c_4f67_a5fd_47cc65d6224a = true;
            }
        } catch (Throwable ignored) {
        }
        decodeTable = new char[] {};
    }
    
    // Opaque counters stepped by the obfuscated control flow.
    private static int state = 1;
    private static int counter = 0;
    
    // Rebuilds a string from the character table: unpacks bits, rotates, optionally reverses and shifts.
    private static String decode(boolean rev, int[] subscripts, String string) {
        try {
            // getBytes never returns null, so the unpack step in case 0 always runs.
            byte[] subs = string.getBytes("");
            // Layout of subscripts: start offset into the table, length, a value subtracted from
            // every char, and a rotation count.
            int rStartOffset = subscripts[0];
            int rSize = subscripts[1];
            int s1Min = subscripts[2];
            int s2Min = subscripts[3];
            char[] data = decodeTable;
            char[] result = new char[rSize];
            System.arraycopy(data, rStartOffset, result, 0, rSize);
            switch (subs == null ? 1 : 0) {
                case 0:
                    data = new char[rSize];
                    char c2 = 0;
                    int step = state + 95;
                    counter = step % 128;
                    if (step % 2 != 0) {
                        ;
                    }
                    for (int i = 0; i < rSize; i++) {
                        if (subs[i] == 1) {
                            // Each output char is twice the input, plus the bit, minus the
                            // previous output. Inputs 3 and 5 with bits 1 and 0 give 7, then 10
                            // minus 7, which is 3.
                            data[i] = (char) ((result[i] << 1) + 1 - c2);
                            step = counter + 101;
                            state = step % 128;
                            if (step % 2 == 0) {
                                ;
                            }
                        } else {
                            data[i] = (char) ((result[i] << 1) - c2);
                        }
                        c2 = data[i];
                    }
                    result = data;
            }
            if (s2Min > 0) {
                int step = counter + 53;
                state = step % 128;
                if (step % 2 == 0) {
                    ;
                }
                data = new char[rSize];
                System.arraycopy(result, 0, data, 0, rSize);
                // Rotates left by s2Min: with length 5 and s2Min 2, "abcde" becomes "cdeab".
                System.arraycopy(data, 0, result, rSize - s2Min, s2Min);
                System.arraycopy(data, s2Min, result, 0, rSize - s2Min);
            }
            switch (rev ? 1 : 0) {
                case 0:
                    break;
                // The reversal falls through to default, which only breaks.
                case 1:
                    data = new char[rSize];
                    for (int i = 0; i < rSize; i++) {
                        data[i] = result[rSize - i - 1];
                    }
                    result = data;
                default:
                    break;
            }
            if (s1Min > 0) {
                int count = 0;
                while (count < rSize) {
                    int step = counter + 69;
                    state = step % 128;
                    if (step % 2 == 0) {
                        ;
                    }
                    // This subtracts subscripts[2], the same value as s1Min, from every char.
                    result[count] -= subscripts[2];
                    count += 1;
                }
            }
            return new String(result);
        } catch (Throwable thrown) {
            // Any failure, including the checked exception from getBytes, leaves decode unwrapped
            // through rethrow.
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touch events are reported before normal dispatch, and the return value comes from the
        // framework unchanged.
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Each of these overrides reports the event first and then defers to the framework, so
        // behaviour only gains the callback.
        InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onDestroy() {
        InstrumentationCallbacks.onDestroyCalled(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        InstrumentationCallbacks.onRestartCalled(this);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the cast lets a checked
        // throwable pass without a throws clause; the return type lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }

    private int superHashCode() {
        // Gives Object's hashCode, which bypasses any override in between.
        return super.hashCode();
    }
}
