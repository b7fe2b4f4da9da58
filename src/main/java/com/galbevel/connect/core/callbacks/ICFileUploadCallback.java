package com.galbevel.connect.core.callbacks;

import com.galbevel.connect.core.exception.ICException;

import java.io.File;

/**
 * Callback when uploading a file.
 */
public interface ICFileUploadCallback {
    /**
     * Callback that is called to update the progress of the upload of a file.
     *
     * @param file          The file that is uploaded.
     * @param bytes         The number of bytes that have been uploaded so far.
     * @param contentLength The number of bytes that will be uploaded.
     */
    public void onFileUploadProgress(File file, long bytes, long contentLength);

    /**
     * Callback that is called when the upload of a file completes.
     *
     * @param file The file that was uploaded.
     * @param url  The URL where the file has been uploaded to.
     * @param e    Optional exception if the upload failed.
     */
    public void onFileUploadComplete(File file, String url, ICException e);
}
