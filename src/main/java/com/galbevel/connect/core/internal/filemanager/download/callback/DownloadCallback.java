package com.galbevel.connect.core.internal.filemanager.download.callback;

import com.galbevel.connect.core.internal.filemanager.download.error.DownloadException;

import java.io.File;

/**
 *
 * Callback for Download Events
 *
 */

public interface DownloadCallback
{
	/**
	 * Called to indicate the start of the file download task
	 */
	void onStart();

	/**
	 * Called during the file download process to indicate download progress
	 *
	 * @param current           Downloaded data size
	 * @param total             Total size to be downloaded
	 * @param progress          Progress of the download
	 */
	void onProgress(long current, long total, int progress);

	/**
	 * Called when the download was successfully completed
	 *
	 * @param file File successfully written on local storage
	 */
	void onComplete(File file);

	/**
	 * Called when the download task was cancelled
	 */
	void onCancel();

	/**
	 * Called when the download was paused
	 */
	void onPause();

	/**
	 * Called when the download failed
	 *
	 * @param exception Exception object containing details of the error
	 */
    void onError(DownloadException exception);

    /**
     * Called when the download was complete
     */
    void onFinish();

    /**
     * Called when the download was re-started
     */
    void onRetry();
}
