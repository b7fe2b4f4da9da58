/*
 * Drives one file transfer. start() reports the file size to the TransferRequest, marks the task
 * DOWNLOADING and hands the executor a FileUploader that has this object as its listener. The
 * uploader's events come back through the UploadListener methods, and each forwards to the
 * TransferRequest. The four terminal handlers, when their job check passes, also set a final
 * status and call DownloadCallback.onFinish with the task's tag. cancel() works both before and
 * after start().
 */
package com.galbevel.connect.core.internal.filemanager.download3;

import com.galbevel.connect.core.internal.filemanager.transfer.TransferRequest;
import com.galbevel.connect.core.internal.filemanager.error.FileManagerException;
import com.galbevel.connect.core.internal.filemanager.listener.TransferController;
import com.galbevel.connect.core.internal.filemanager.transfer.status.DownloadStatus;
import java.util.concurrent.Executor;

public final class DownloadTask implements TransferController, FileUploader.UploadListener {
    private FileEntry file;
    private TransferRequest downloader;
    private FileUploader job;
    private Executor executor;
    private String tag;
    private DownloadCallback callback;
    private DownloadStatus status;
    /**
     * Set to this object and not reassigned here, so cancel() takes the same path as a cancel
     * reported by the uploader.
     */
    private FileUploader.UploadListener jobListener = this;

    public interface DownloadCallback {
        void onFinish(String tag);
    }

    public DownloadTask(FileEntry file, TransferRequest downloader, Executor executor, String tag, DownloadCallback callback) {
        this.file = file;
        this.downloader = downloader;
        this.executor = executor;
        this.tag = tag;
        this.callback = callback;
        this.job = null;
    }

    @Override
    public final boolean isActive() {
        // status stays null until start(), so a new task reports inactive; COMPLETED, CANCELLED,
        // ABORTED and ERROR count as inactive too.
        return status == DownloadStatus.STARTING || status == DownloadStatus.CONNECTED || status == DownloadStatus.PAUSED || status == DownloadStatus.DOWNLOADING;
    }

    @Override
    public final void start() {
        status = DownloadStatus.STARTING;
        // The size is reported while status is still STARTING, before any job exists.
        downloader.reportProgress(file.getSize());
        status = DownloadStatus.DOWNLOADING;
        job = new FileUploader(file, jobListener);
        executor.execute(job);
    }

    @Override
    public final void cancel() {
        if (job != null) job.resetAbortState();
        // Before start(), job and status are both null, so onCancelled ends the task at once; once
        // DOWNLOADING, ending the task is left to the uploader's own event.
        if (status != DownloadStatus.DOWNLOADING) jobListener.onCancelled();
    }

    @Override
    public final void onStart() {
        downloader.reportStart();
    }

    @Override
    public final void onConnected() {
        downloader.reportFinish();
    }

    @Override
    public final void onProgress(long totalRead, int percentDownloaded) {
        downloader.reportChunk(totalRead, percentDownloaded);
    }

    @Override
    public final void onComplete(String filePath) {
        // Acts only when no job exists or the job reports completion, so a completion event from
        // an unfinished job changes nothing.
        if (job == null || job.isCompleted()) {
            status = DownloadStatus.COMPLETED;
            downloader.reportFailure(filePath);
            callback.onFinish(tag);
        }
    }

    @Override
    public final void onCancelled() {
        // Cancel, abort and error share this guard: a job still in progress keeps the task open,
        // otherwise the status becomes terminal and the owner is told by tag.
        if (job == null || !job.isInProgress()) {
            status = DownloadStatus.CANCELLED;
            downloader.reportPause();
            callback.onFinish(tag);
        }
    }

    @Override
    public final void onAborted() {
        if (job == null || !job.isInProgress()) {
            status = DownloadStatus.ABORTED;
            downloader.reportCancel();
            callback.onFinish(tag);
        }
    }

    @Override
    public final void onError(FileManagerException error) {
        if (job == null || !job.isInProgress()) {
            status = DownloadStatus.ERROR;
            downloader.reportError(error);
            callback.onFinish(tag);
        }
    }
}
