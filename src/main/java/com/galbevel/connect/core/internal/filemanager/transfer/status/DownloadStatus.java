package com.galbevel.connect.core.internal.filemanager.transfer.status;

/**
 * State of a file transfer and the events it passes through; a failed transfer's exception carries the
 * state's code ({@link #getCode()}).
 */
public enum DownloadStatus {
    STARTING, CONNECTED, STARTED, DOWNLOADING, IN_PROGRESS, PAUSED, COMPLETED, CANCELLED, ABORTED, ERROR,
    START, PROGRESS, CHUNK, PAUSE, FINISH, CANCEL, FAILURE;

    public int getCode() {
        return ordinal() + 1;
    }
}
