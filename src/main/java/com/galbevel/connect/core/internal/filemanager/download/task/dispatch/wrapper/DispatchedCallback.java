/*
 * Each callback except onPause becomes a model DownloadTask holding a DatabaseComponent step, the
 * wrapped callback and any values. That object is posted to the dispatcher instead of calling the
 * wrapped callback directly.
 */
package com.galbevel.connect.core.internal.filemanager.download.task.dispatch.wrapper;

import com.galbevel.connect.core.internal.filemanager.download.callback.DownloadCallback;
import com.galbevel.connect.core.internal.filemanager.download.database.DatabaseComponent;
import com.galbevel.connect.core.internal.filemanager.download.dispatch.CallbackDispatcher;
import com.galbevel.connect.core.internal.filemanager.download.error.DownloadException;
import com.galbevel.connect.core.internal.filemanager.download.model.DownloadTask;

import java.io.File;

/**
 * Hands a download's callbacks to the CallbackDispatcher, which delivers them on its handler's thread.
 */
public final class DispatchedCallback implements DownloadCallback {
    private final CallbackDispatcher dispatcher;
    private final DownloadCallback callback;

    public DispatchedCallback(CallbackDispatcher dispatcher, DownloadCallback callback) {
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    /**
     * Builds a fresh object per call, so posted steps never share fields.
     */
    private DownloadTask step(DatabaseComponent state) {
        DownloadTask task = new DownloadTask();
        task.setObserver(state);
        task.setListener(callback);
        return task;
    }

    @Override
    public void onStart() {
        dispatcher.post(step(DatabaseComponent.STARTED));
    }

    @Override
    public void onProgress(long current, long total, int progress) {
        // The three values go into the setters as named, in argument order: current, total, then
        // the percentage.
        DownloadTask task = step(DatabaseComponent.IN_PROGRESS);
        task.setStartOffset(current);
        task.setDownloadedBytes(total);
        task.setStatus(progress);
        dispatcher.post(task);
    }

    @Override
    public void onComplete(File file) {
        DownloadTask task = step(DatabaseComponent.COMPLETED);
        task.setFile(file);
        dispatcher.post(task);
    }

    @Override
    public void onCancel() {
        dispatcher.post(step(DatabaseComponent.CANCELLED));
    }

    /** The dispatcher has no step for a pause: it is told at once. */
    @Override
    public void onPause() {
        // Runs on the caller's thread, and a null wrapped callback is skipped.
        if (callback != null) {
            callback.onPause();
        }
    }

    @Override
    public void onError(DownloadException exception) {
        DownloadTask task = step(DatabaseComponent.FAILED);
        // The exception travels with the FAILED step.
        task.setResponse(exception);
        dispatcher.post(task);
    }

    @Override
    public void onFinish() {
        dispatcher.post(step(DatabaseComponent.FINISHED));
    }

    @Override
    public void onRetry() {
        // RETRYING is posted with no other values.
        dispatcher.post(step(DatabaseComponent.RETRYING));
    }
}
