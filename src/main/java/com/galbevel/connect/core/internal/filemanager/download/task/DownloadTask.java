/*
 * A volatile state field steers each run. start submits the task once from IDLE, while pause and
 * cancel only change the state that the copy loop checks before each read. run looks up the cache
 * row for the key to find a partial file, requests the rest, copies the body and then ends as
 * paused, cancelled or complete. Callbacks come as onStart, onProgress per buffer, one of onPause,
 * onCancel, onComplete or onError, then onFinish; the finally block then tells the removal
 * listener.
 */
package com.galbevel.connect.core.internal.filemanager.download.task;

import com.galbevel.connect.core.internal.filemanager.download.callback.DownloadCallback;
import com.galbevel.connect.core.internal.filemanager.download.callback.DownloadControl;
import com.galbevel.connect.core.internal.filemanager.download.callback.FileResolver;
import com.galbevel.connect.core.internal.filemanager.download.db.DownloadCacheManager;
import com.galbevel.connect.core.internal.filemanager.download.db.DownloadRecord;
import com.galbevel.connect.core.internal.filemanager.download.error.DownloadException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Downloads one URL on the executor into the file the resolver names. A paused download keeps its row in the
 * download cache and resumes from the bytes on disk (HTTP range request); a cancelled one deletes its file.
 */
public final class DownloadTask implements DownloadControl, Runnable {

    /** Told when a task is over, so that its manager lets go of it. */
    public interface RemovalListener {
        void onRemoved(String key);
    }

    /**
     * Stored in the cache row for paused and failed downloads alike, so either can resume.
     */
    static final int STATUS_PAUSED = 2;

    private static final int IDLE = 0;
    private static final int RUNNING = 1;
    private static final int PAUSING = 2;
    private static final int CANCELLING = 3;

    private final String url;
    private final DownloadCallback callback;
    private final ExecutorService executor;
    private final DownloadCacheManager cache;
    private final String key;
    private final RemovalListener removalListener;
    private final FileResolver resolver;
    private volatile int state = IDLE;

    public DownloadTask(String url, DownloadCallback callback, ExecutorService executor, DownloadCacheManager cache,
                        String key, RemovalListener removalListener, FileResolver resolver) {
        this.url = url;
        this.callback = callback;
        this.executor = executor;
        this.cache = cache;
        this.key = key;
        this.removalListener = removalListener;
        this.resolver = resolver;
    }

    @Override
    public synchronized void start() {
        // Synchronized so two callers cannot both submit; run sets IDLE again at its end, which
        // lets a paused task start again.
        if (state == IDLE) {
            state = RUNNING;
            executor.execute(this);
        }
    }

    @Override
    public void pause() {
        if (state == RUNNING) {
            state = PAUSING;
        }
    }

    @Override
    public void cancel() {
        // A cancel also overrides a pause that has not yet taken effect.
        if (state == RUNNING || state == PAUSING) {
            state = CANCELLING;
        }
    }

    @Override
    public boolean isActive() {
        return state == RUNNING;
    }

    @Override
    public void run() {
        File file = null;
        long downloaded = 0;
        try {
            callback.onStart();
            List<DownloadRecord> records = cache.findByUrl(key);
            // Only the first row found for the key is used.
            DownloadRecord record = records == null || records.isEmpty() ? null : records.get(0);
            if (record != null && record.getFilePath() != null) {
                file = new File(record.getFilePath());
                // The bytes already on disk are the resume offset; a missing file gives 0 and a
                // full download.
                downloaded = file.isFile() ? file.length() : 0;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (downloaded > 0) {
                // With 1000 bytes on disk, this asks for bytes=1000-.
                connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
            }
            int code = connection.getResponseCode();
            // Any status of 400 or more becomes a DownloadException, which is handled below like
            // other failures.
            if (code >= 400) {
                DownloadException error = new DownloadException(code, connection.getResponseMessage());
                connection.disconnect();
                throw error;
            }
            // Only a 206 answer resumes. Any other success means a full body, so the count
            // restarts at 0 and the resolver names the file from the URL and the
            // Content-Disposition header.
            boolean resumed = downloaded > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (!resumed) {
                downloaded = 0;
                file = resolver.resolveFile(url, connection.getHeaderField("Content-Disposition"));
            }
            if (file == null) {
                throw new DownloadException("no file for " + url);
            }
            long length = connection.getContentLength();
            // Resuming at 1000 with a Content-Length of 4000 gives 5000; an unknown length gives
            // -1, and the percentage stays 0.
            long total = length < 0 ? -1 : downloaded + length;
            if (record == null) {
                cache.save(new DownloadRecord(key, file.getPath(), total));
            } else {
                cache.updateFilePath(key, file.getPath());
            }
            InputStream in = connection.getInputStream();
            OutputStream out = null;
            try {
                // Appends when resuming, otherwise overwrites from the start.
                out = new FileOutputStream(file, resumed);
                byte[] buffer = new byte[8192];
                int read;
                // The state is read before each read, so pause or cancel takes effect after at
                // most one 8192-byte buffer.
                while (state == RUNNING && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    downloaded += read;
                    callback.onProgress(total, downloaded, total > 0 ? (int) (downloaded * 100 / total) : 0);
                }
            } finally {
                if (out != null) {
                    out.close();
                }
                in.close();
                connection.disconnect();
            }
            // A pause keeps the row with the byte count for resuming, and a cancel deletes the
            // partial file and the row; otherwise the stream ended and the row is dropped.
            if (state == PAUSING) {
                cache.updateProgress(key, STATUS_PAUSED, downloaded);
                callback.onPause();
            } else if (state == CANCELLING) {
                file.delete();
                cache.remove(key);
                callback.onCancel();
            } else {
                cache.remove(key);
                callback.onComplete(file);
            }
        } catch (DownloadException e) {
            // Failures keep the row with the bytes written, so a later start resumes from there.
            cache.updateProgress(key, STATUS_PAUSED, downloaded);
            callback.onError(e);
        } catch (IOException | RuntimeException e) {
            cache.updateProgress(key, STATUS_PAUSED, downloaded);
            callback.onError(new DownloadException(e.getLocalizedMessage()));
        } finally {
            state = IDLE;
            callback.onFinish();
            if (removalListener != null) {
                removalListener.onRemoved(key);
            }
        }
    }
}
