package com.galbevel.connect.core.internal.filemanager.listener;

/**
 * This is controller to control download/upload activity.
 */
public interface TransferController {
    /**
     * Returns true if this work is active. i.e. if it is downloading/uploading or it is in process of
     * downloading or uploading.
     *
     * @return {@code true} if the upload/download work is active
     */
    boolean isActive();

    /**
     * Starts the work of downloading/uploading
     */
    void start();

    /**
     * Cancels the ongoing download.
     */
    void cancel();
}
