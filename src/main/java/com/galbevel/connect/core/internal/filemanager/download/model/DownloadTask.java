/*
 * Holds one download's mutable state: byte counts, status, result file or error, plus the callback
 * and the DatabaseComponent state that CallbackDispatcher's DeliveryTask uses to pick and invoke a
 * listener method. DeliveryTask copies the listener and state when it is built, but reads offsets,
 * status, file and error only when it runs on the handler thread, so setter calls made in between
 * show up in the delivered callback. toString joins every field behind decoded labels.
 */
package com.galbevel.connect.core.internal.filemanager.download.model;

import com.d.c.CharTeaDecipher;
import com.galbevel.connect.core.internal.filemanager.download.database.DatabaseComponent;
import com.galbevel.connect.core.internal.filemanager.download.callback.DownloadCallback;
import com.galbevel.connect.core.internal.filemanager.download.error.DownloadException;

import java.io.File;

/**
 * DownloadTask holds the state of a download
 * and the callback which is notified about it.
 */

public final class DownloadTask {
    private long totalBytes;
    private int status;
    private long downloadedBytes;
    /**
     * Reported together with downloadedBytes and status through onProgress.
     */
    private long startOffset;
    private boolean resumable;

    private File file;
    private DownloadException response;
    private DownloadCallback listener;
    /**
     * Chooses which listener method DeliveryTask calls; a value its switch does not match delivers
     * nothing.
     */
    private DatabaseComponent observer;

    public final void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final long getDownloadedBytes() {
        return downloadedBytes;
    }

    public final void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public final long getStartOffset() {
        return startOffset;
    }

    public final void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public final void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public final File getFile() {
        return file;
    }

    public final void setFile(File file) {
        this.file = file;
    }

    public final DownloadException getResponse() {
        return response;
    }

    public final void setResponse(DownloadException response) {
        this.response = response;
    }

    public final DatabaseComponent getObserver() {
        return observer;
    }

    public final void setObserver(DatabaseComponent observer) {
        this.observer = observer;
    }

    public final DownloadCallback getListener() {
        return listener;
    }

    public final void setListener(DownloadCallback listener) {
        this.listener = listener;
    }

    @Override
    public final String toString() {
        // Each label comes from decode and is interned, so repeated toString calls share one
        // String instance per label.
        return new StringBuilder()
                .append(decode("").intern()).append(totalBytes)
                .append(decode("").intern()).append(status)
                .append(decode("").intern()).append(downloadedBytes)
                .append(decode("").intern()).append(startOffset)
                .append(decode("").intern()).append(resumable)
                .append(decode("").intern()).append(file)
                .append(decode("").intern()).append(response)
                .append(decode("").intern()).append(observer)
                .append(decode("").intern()).append(listener)
                .append('}').toString();
    }

    /**
     * Decodes an encoded string constant two chars at a time;
     * the first decoded char holds the length of the result.
     */
    private static String decode(String encoded) {

        char[] in = encoded.toCharArray();

        char[] out = new char[in.length];

        char[] v = new char[2];

        char key1 = '\u2d2b';
        char key2 = '\u0e8a';
        char key3 = '\uc3a6';
        char key4 = '\ud101';

        // Works on pairs of chars, so the input length must be even; an odd length would read past
        // the end at in[i + 1].
        for (int i = 0; i < in.length; i += 2) {
            v[0] = in[i];
            v[1] = in[i + 1];

            // The results are read back from v, so this call must change v in place; the keys go
            // in the order key4, key1, key3, key2.
            CharTeaDecipher.decryptBlock(v, key4, key1, key3, key2);

            out[i] = v[0];
            out[i + 1] = v[1];
        }

        // Skips the length char at index 0 and takes out[0] chars after it, so the result can be
        // at most in.length - 1 chars.
        return new String(out, 1, out[0]);
    }
}
