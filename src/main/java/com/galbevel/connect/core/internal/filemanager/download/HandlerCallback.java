/*
 * Turns a task's removal report into a RemoveEntryTask posted on the manager's main-thread
 * handler, so the map entry is removed on that thread.
 */
package com.galbevel.connect.core.internal.filemanager.download;

import com.galbevel.connect.core.internal.filemanager.download.task.DownloadTask;

final class HandlerCallback implements DownloadTask.RemovalListener {
    final DownloadManager2 manager;

    HandlerCallback(DownloadManager2 manager) {
        this.manager = manager;
    }

    @Override
    public final void onRemoved(String key) {
        this.manager.handler.post(new RemoveEntryTask(this, key));
    }
}
