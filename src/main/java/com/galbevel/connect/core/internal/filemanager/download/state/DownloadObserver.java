package com.galbevel.connect.core.internal.filemanager.download.state;

/**
 * State of a download as DownloadManager broadcasts it and FileManager's receiver reads it; kept in a
 * parcel as its code.
 */
public enum DownloadObserver {
    IDLE, RUNNING, PAUSED, COMPLETE, FILE_READY, ERROR, CANCELLED, REST_FAILURE;

    public int getCode() {
        return ordinal() + 1;
    }

    public static DownloadObserver fromCode(int code) {
        return code > 0 && code <= values().length ? values()[code - 1] : null;
    }
}
