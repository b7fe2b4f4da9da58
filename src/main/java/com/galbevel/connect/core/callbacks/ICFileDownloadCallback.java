/*
 * Receives a media download's progress as downloaded and total counts, then its completion with
 * the file or an error.
 */
package com.galbevel.connect.core.callbacks;

import com.galbevel.connect.core.exception.ICException;
import java.io.File;
import java.net.URL;

/**
 * Callback of a media file download.
 */
public interface ICFileDownloadCallback {
    void onFileDownloadComplete(URL url, File file, ICException e);

    void onFileDownloadProgress(URL url, long downloaded, long total);
}
