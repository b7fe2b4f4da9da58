/*
 * Lets callers start, cancel or pause a download and check whether it is active.
 */
package com.galbevel.connect.core.internal.filemanager.download.callback;

public interface DownloadControl {

    void start();

    void cancel();

    void pause();

    boolean isActive();
}
