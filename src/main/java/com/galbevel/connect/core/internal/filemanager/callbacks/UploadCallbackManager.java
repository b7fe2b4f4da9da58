/*
 * Keeps a list of registered upload callbacks and passes each upload completion or progress event
 * to every one of them in list order. Unlike the download side, the URL stays a plain string and
 * the file is passed as is, so no event is dropped over a bad URL. Registering a callback that is
 * already in the list does nothing.
 */
package com.galbevel.connect.core.internal.filemanager.callbacks;

import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.callbacks.ICFileUploadCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.crypto.WeakList;

import java.io.File;

public final class UploadCallbackManager {

    private WeakList<ICFileUploadCallback> callbacks = new WeakList<>();

    public UploadCallbackManager() {
        super();
    }

    public final void addCallback(final ICFileUploadCallback cb) {
        if (!callbacks.contains(cb))
            callbacks.add(cb);
    }

    public final void notifyUploadComplete(final File file, final String url, final ICException e) {
        if (callbacks.size() > 0) {
            for (final ICFileUploadCallback callback : callbacks) {
                if (StringUtils.isNotNull(callback))
                    callback.onFileUploadComplete(file, url, e);
            }
        }
    }

    /**
     * The uploaded and total counts go through unchanged; nothing checks that uploaded stays at or
     * below total.
     */
    public final void notifyUploadProgress(final File file, final long uploaded, final long total) {
        if (callbacks.size() > 0) {
            for (final ICFileUploadCallback callback : callbacks) {
                if (StringUtils.isNotNull(callback))
                    callback.onFileUploadProgress(file, uploaded, total);
            }
        }
    }
}
