/*
 * Mutable record of one download's state: byte counts, target path, attempt number, status, the
 * listener to notify and the last error. Each is exposed through a getter and setter with no
 * checks. toString lists these under labels from decodeText, a pairwise substitution that reads
 * cipherTable as a grid cipherStep columns wide.
 */
package com.galbevel.connect.core.internal.filemanager.transfer.download.state;

import com.galbevel.connect.core.internal.filemanager.error.FileManagerException;
import com.galbevel.connect.core.internal.filemanager.listener.TransferListener;
import com.galbevel.connect.core.internal.filemanager.transfer.status.DownloadStatus;

public final class DownloadRecord {
    private long downloadedBytes, expectedBytes;
    private String path;
    private int attempt;
    private DownloadStatus status;
    private TransferListener listener;
    private FileManagerException error;

    public final int getAttempt() {
        return attempt;
    }

    public final void setAttempt(int attempt) {
        this.attempt = attempt;
    }

    public final long getExpectedBytes() {
        return expectedBytes;
    }

    public final void setExpectedBytes(long expectedBytes) {
        this.expectedBytes = expectedBytes;
    }

    public final long getDownloadedBytes() {
        return downloadedBytes;
    }

    public final void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final FileManagerException getError() {
        return error;
    }

    public final void setError(FileManagerException error) {
        this.error = error;
    }

    public final DownloadStatus getStatus() {
        return status;
    }

    public final void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public final TransferListener getListener() {
        return listener;
    }

    public final void setListener(TransferListener listener) {
        this.listener = listener;
    }

    @Override
    public final String toString() {
        // The first and fifth appended values are the literals 0L and false, not fields.
        return new StringBuilder()
                .append(decodeText((byte) 107, "", 19).intern()).append(0L)
                .append(decodeText((byte) 19, "", 11).intern()).append(attempt)
                .append(decodeText((byte) 110, "", 10).intern()).append(expectedBytes)
                .append(decodeText((byte) 3, "", 12).intern()).append(downloadedBytes)
                .append(decodeText((byte) 86, "", 16).intern()).append(false)
                .append(decodeText((byte) 97, "", 19).intern()).append(path)
                .append(decodeText((byte) 43, "", 19).intern()).append(error)
                .append(decodeText((byte) 81, "", 20).intern()).append(status)
                .append(decodeText((byte) 26, "", 22).intern()).append(listener)
                .append('}').toString();
    }

    /**
     * Grid width: a char with code c sits at row c / 6 and column c % 6, so code 20 is row 3,
     * column 2.
     */
    private static char cipherStep = 6;
    private static char[] cipherTable = {};

    // Decodes a label pairwise through a substitution grid of cipherStep columns
    @SuppressWarnings("SameParameterValue")
    private static String decodeText(byte key, String text, int n) {
        char[] source = text.toCharArray(), table = cipherTable, temp = new char[n];
        char step = cipherStep;
        // An odd n leaves the last char unpaired. That char is only shifted down by key, and m
        // becomes the even count that the pair loop covers.
        int m = n; if (m % 2 != 0) { m--; temp[m] = (char) (source[m] - key); }
        if (m > 1) for (int i = 0; i < m; i += 2) {
            // Two equal chars in a pair bypass the grid and are each shifted down by key.
            if (source[i] == source[i + 1]) { temp[i] = (char) (source[i] - key); temp[i + 1] = (char) (source[i + 1] - key);
                continue; }
            int a = source[i] / step, b = source[i] % step, c = source[i + 1] / step, d = source[i + 1] % step;
            // Same column, tested before same row: both rows step back one with wrap, then the
            // chars are read from the grid at the new rows.
            if (b == d) { a = (a + step - 1) % step; c = (c + step - 1) % step;
                temp[i] = table[b + a * step]; temp[i + 1] = table[d + c * step]; continue; }
            // When rows and columns both differ, each char keeps its row and takes the other's
            // column, so codes 20 (row 3, col 2) and 9 (row 1, col 3) read table[21] and table[8].
            // Otherwise the pair shares a row and both columns step back one with wrap, so codes
            // 20 and 22 (row 3, columns 2 and 4) read table[19] and table[21].
            if (a != c) { temp[i] = table[d + a * step]; temp[i + 1] = table[b + c * step]; }
            else { b = (b + step - 1) % step; d = (d + step - 1) % step;
                temp[i] = table[b + a * step]; temp[i + 1] = table[d + c * step]; }
        }
        return new String(temp);
    }
}
