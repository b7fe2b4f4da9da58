package com.galbevel.connect.core.internal.filemanager.download.d;

import java.io.File;

public interface ICConfig {
    void ICConfig();

    void getServerDomain();

    void setServerDomain();

    void valueOf();

    /**
     * This event is fired in case of an error while the download is running.
     *
     * @param error is the real error which occurred during the download.
     */

    void valueOf(com.galbevel.connect.core.internal.filemanager.download.e.values error);

    void values();

    /**
     * Trigger to track progress of the download.
     *
     * @param loadedSize is a value which expresses the current size of the download data.
     * @param totalSize is a value which holds the total size of the download data.
     * @param percentage is a value which expresses the percentage of the download progress.
     */

    void values(long loadedSize, long totalSize, int percentage);

    /**
     * This event is fired when a File is received and available for use.
     *
     * @param file is the file ready after the download.
     */

    void values(File file);
}
