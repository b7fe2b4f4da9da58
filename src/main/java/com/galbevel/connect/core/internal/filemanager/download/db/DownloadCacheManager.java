/*
 * Keeps one process-wide DownloadStore, built from the first Context passed in, and sends every
 * call to it by string key. The insert, delete and update calls are synchronized on this instance,
 * so writes from different threads run one at a time. findByUrl and hasStatus call the store
 * directly.
 */
package com.galbevel.connect.core.internal.filemanager.download.db;

import android.content.Context;

import java.util.List;

public final class DownloadCacheManager {
    private static DownloadCacheManager instance;
    private final DownloadStore store;

    /**
     * Later calls ignore their context argument and return the instance built on the first call.
     */
    public static DownloadCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadCacheManager(context);
        }
        return instance;
    }

    private DownloadCacheManager(Context context) {
        store = new DownloadStore(context);
    }

    public final synchronized void save(DownloadRecord record) {
        store.insert(record);
    }

    public final synchronized void remove(String key) {
        store.deleteByKey(key);
    }

    public final synchronized void updateProgress(String key, int downloadStatus, long downloadedBytes) {
        store.updateProgress(key, downloadStatus, downloadedBytes);
    }

    public final synchronized void updateFilePath(String key, String filePath) {
        store.updateColumn(key, filePath);
    }

    public final List<DownloadRecord> findByUrl(String key) {
        return store.queryByKey(key);
    }

    public final boolean hasStatus(String key, int downloadStatus) {
        return store.exists(key, downloadStatus);
    }
}
