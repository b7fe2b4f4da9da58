/*
 * Keeps a list of registered download callbacks and passes each download completion or progress
 * event to every one of them. Callers pass the URL as a string. Each notify method parses it once
 * into a URL and hands that same object to every callback. An event whose string cannot be parsed
 * is dropped. Registering a callback that is already in the list does nothing, so each listener is
 * called once per event.
 */
package com.galbevel.connect.core.internal.filemanager.callbacks;

import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.callbacks.ICFileDownloadCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.crypto.WeakList;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public final class DownloadCallbackManager {

    /**
     * Registered listeners, held in a WeakList; addCallback is the only method that adds to it.
     */
    private WeakList<ICFileDownloadCallback> callbacks = new WeakList<>();

    public DownloadCallbackManager() {
        super();
    }

    public final void addCallback(final ICFileDownloadCallback callback) {
        if (!callbacks.contains(callback))
            callbacks.add(callback);
    }

    public final void notifyDownloadComplete(String urlString, File file, ICException error) {
        // With no listeners the method returns before parsing, so a malformed URL then prints
        // nothing at all.
        if (callbacks.size() > 0) {
            final URL url = toUrl(urlString);
            if (!StringUtils.isNotNull(url))
                return;
            for (final ICFileDownloadCallback callback : callbacks) {
                if (StringUtils.isNotNull(callback))
                    callback.onFileDownloadComplete(url, file, error);
            }
        }
    }

    public final void notifyDownloadProgress(final String urlString, final long downloaded, final long total) {
        if (callbacks.size() > 0) {
            final URL url = toUrl(urlString);
            if (!StringUtils.isNotNull(url))
                return;
            for (final ICFileDownloadCallback callback : callbacks) {
                if (StringUtils.isNotNull(callback))
                    callback.onFileDownloadProgress(url, downloaded, total);
            }
        }
    }

    /**
     * Returns null for a malformed string after printing the stack trace, and the notify methods
     * then skip the event; for example "not a url" has no protocol and yields null.
     */
    private static URL toUrl(final String urlString) {
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }
}
