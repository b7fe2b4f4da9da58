package com.galbevel.connect.core.internal.filemanager.download.state;

/**
 * State of a download as its observers are told it; kept in a parcel as its code.
 */
public enum DownloadObserver {
    STARTED, PROGRESS, FINISHED, COMPLETED, CANCELLED, ERROR;

    public int getCode() {
        return ordinal() + 1;
    }

    public static DownloadObserver fromCode(int code) {
        return code > 0 && code <= values().length ? values()[code - 1] : null;
    }
}
