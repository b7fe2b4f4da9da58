/*
 * Ties one transfer to a single DownloadRecord and a ResultDispatcher. A downloader calls the
 * report methods as its state changes. Each method writes the relevant fields and a status into
 * the record, then hands the record to the dispatcher for delivery to the listener. The record is
 * shared by all reports, so fields set earlier, such as the expected size, stay visible to later
 * deliveries.
 */
package com.galbevel.connect.core.internal.filemanager.transfer;

import com.galbevel.connect.core.internal.filemanager.error.FileManagerException;
import com.galbevel.connect.core.internal.filemanager.listener.TransferListener;
import com.galbevel.connect.core.internal.filemanager.transfer.status.DownloadStatus;
import com.galbevel.connect.core.internal.filemanager.dispatch.ResultDispatcher;
import com.galbevel.connect.core.internal.filemanager.transfer.download.state.DownloadRecord;

public final class TransferRequest {

    private DownloadRecord task;
    private ResultDispatcher dispatcher;

    public TransferRequest(ResultDispatcher dispatcher, TransferListener listener) {
        super();
        this.dispatcher = dispatcher;
        task = new DownloadRecord();
        task.setListener(listener);
    }

    public final void reportProgress(final long totalBytes) {
        // The expected size stored here is what later CHUNK deliveries report as the total, so
        // this call belongs before the first reportChunk; this method sends nothing through the
        // dispatcher.
        task.setExpectedBytes(totalBytes);
        task.setStatus(DownloadStatus.PROGRESS);
        task.getListener().onPause();
    }

    public final void reportStart() {
        task.setStatus(DownloadStatus.START);
        dispatcher.dispatch(task);
    }

    public final void reportPause() {
        task.setStatus(DownloadStatus.PAUSE);
        dispatcher.dispatch(task);
    }

    public final void reportFinish() {
        task.setStatus(DownloadStatus.FINISH);
        dispatcher.dispatch(task);
    }

    public final void reportChunk(final long byteTotal, int attempt) {
        // Stored on the shared record and read only when the delivery runs. A chunk reported right
        // after can therefore overwrite it before the earlier delivery reads it.
        task.setDownloadedBytes(byteTotal);
        task.setAttempt(attempt);
        task.setStatus(DownloadStatus.CHUNK);
        dispatcher.dispatch(task);
    }

    public final void reportFailure(final String path) {
        task.setDownloadedBytes(task.getExpectedBytes());
        task.setAttempt(100);
        task.setStatus(DownloadStatus.FAILURE);
        task.setPath(path);
        dispatcher.dispatch(task);
    }

    public final void reportCancel() {
        task.setStatus(DownloadStatus.CANCEL);
        dispatcher.dispatch(task);
    }

    public final void reportError(final FileManagerException e) {
        // The dispatcher reads this error back from the record when it delivers the ERROR status.
        task.setError(e);
        task.setStatus(DownloadStatus.ERROR);
        dispatcher.dispatch(task);
    }
}
