package com.galbevel.connect.core.internal.filemanager.listener;

import com.galbevel.connect.core.internal.filemanager.error.FileManagerException;

/**
 * This interface is the Download/Upload listener to handle its events.
 */
public interface TransferListener {
    /**
     * Called when the actual work starts.
     */
    void onStart();

    /**
     * Called when the data is completely downloaded successfully
     */
    void onComplete();

    /**
     * Called to report an error in download/upload
     * 
     * @param error error in download/upload
     */
    void onError(FileManagerException error);

    /**
     * Called when the work is cancelled by user
     */
    void onCancel();

    /**
     * Called when the work is paused by user
     */
    void onPause();

    /**
     * Callback for the progress of transfer
     *
     * @param transferred number of bytes transferred
     * @param total total bytes that need to be transferred
     * @param percentage percentage of bytes transferred
     */
    void onProgress(long transferred, long total, int percentage);

    /**
     * Callback for the path where the item is downloaded
     *
     * @param filePath file path of the item where it is downloaded
     */
    void onFinish(String filePath);

    /**
     * Called when the work is resumed by user.
     */
    void onResume();
}
