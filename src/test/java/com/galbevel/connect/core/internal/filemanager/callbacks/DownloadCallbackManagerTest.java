/*
 * Checks that DownloadCallbackManager passes progress and completion notices, each keyed by a URL
 * string, only to callbacks registered by the time the notice is sent.
 */
package com.galbevel.connect.core.internal.filemanager.callbacks;

import static org.junit.Assert.assertEquals;

import com.galbevel.connect.core.callbacks.ICFileDownloadCallback;
import com.galbevel.connect.core.exception.ICException;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DownloadCallbackManagerTest {

    @Test
    public void eachCallbackIsToldOnceAndABadUrlIsDropped() {
        final List<String> calls = new ArrayList<>();
        ICFileDownloadCallback callback = new ICFileDownloadCallback() {
            @Override public void onFileDownloadComplete(URL url, File file, ICException e) { calls.add("complete " + url + " " + file); }
            @Override public void onFileDownloadProgress(URL url, long downloaded, long total) { calls.add(url + " " + downloaded + "/" + total); }
        };
        DownloadCallbackManager manager = new DownloadCallbackManager();
        // Sent before any callback is registered, this progress notice reaches no one and leaves
        // nothing in calls.
        manager.notifyDownloadProgress("http://127.0.0.1/a", 1, 2);
        manager.addCallback(callback);
        // Registering the same callback a second time must not double its calls: the expected list
        // holds each event once.
        manager.addCallback(callback);
        manager.notifyDownloadProgress("http://127.0.0.1/a", 3, 4);
        manager.notifyDownloadComplete("http://127.0.0.1/a", new File("a"), null);
        // "not a url" cannot be parsed as a URL, and the expected list shows this completion is
        // dropped without reaching the callback.
        manager.notifyDownloadComplete("not a url", new File("b"), null);
        assertEquals("[http://127.0.0.1/a 3/4, complete http://127.0.0.1/a a]", calls.toString());
    }
}
