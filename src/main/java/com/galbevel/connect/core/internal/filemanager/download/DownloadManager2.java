/*
 * Keeps at most one download per URL, in a map keyed by the hash of the URL. Each download is a
 * DownloadTask that runs on a shared pool of five threads and reports through a dispatcher built
 * on a main-thread Handler. enqueue adds entries to the map, and stop and cancel remove them
 * directly. Tasks remove themselves through HandlerCallback, which posts the removal to the main
 * thread. Every removal that leaves the map empty notifies the completion listener. The bulk
 * pause, cancel and resume calls are also posted to the main looper, so they walk the map on that
 * thread.
 */
package com.galbevel.connect.core.internal.filemanager.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.filemanager.download.callback.DownloadCallback;
import com.galbevel.connect.core.internal.filemanager.download.callback.DownloadControl;
import com.galbevel.connect.core.internal.filemanager.download.callback.FileResolver;
import com.galbevel.connect.core.internal.filemanager.download.db.DownloadCacheManager;
import com.galbevel.connect.core.internal.filemanager.download.error.DownloadException;
import com.galbevel.connect.core.internal.filemanager.download.task.DownloadTask;
import com.galbevel.connect.core.internal.filemanager.download.dispatch.CallbackDispatcher;
import com.galbevel.connect.core.internal.filemanager.download.task.dispatch.wrapper.DispatchedCallback;
import com.galbevel.connect.core.internal.filemanager.naming.StringHasher;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager2 {
    private static final String TAG;
    private static int decodeShift;
    /**
     * Created lazily on first use, and shared from then on.
     */
    private static DownloadManager2 instance;
    /**
     * Bound to the main looper, and package-visible so HandlerCallback can post removals onto it.
     */
    Handler handler;
    private DownloadTask.RemovalListener removalListener;
    private CallbackDispatcher callbackDispatcher;
    /**
     * Keys are StringHasher hashes, not raw URLs, and LinkedHashMap keeps enqueue order for the
     * bulk loops.
     */
    Map<String, DownloadControl> tasks;
    private ExecutorService executor;
    private DownloadCacheManager cacheManager;
    private CompletionListener completionListener;

    public interface CompletionListener {
        void onAllFinished();
    }

    /**
     * Only the first call's Context builds the instance; later calls ignore their argument and
     * return that same object.
     */
    public static synchronized DownloadManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2(context);
                }
            }
        }
        return instance;
    }

    private DownloadManager2(Context context) {
        this.handler = new Handler(Looper.getMainLooper());
        this.removalListener = new HandlerCallback(this);
        this.tasks = new LinkedHashMap<>();
        this.cacheManager = DownloadCacheManager.getInstance(context);
        // At most five downloads run at the same time, and further work waits in the pool's queue.
        this.executor = Executors.newFixedThreadPool(5);
        // Each caller's callback is wrapped with this dispatcher, which is built on the
        // main-thread handler.
        this.callbackDispatcher = new CallbackDispatcher(this.handler);
    }

    public final void setListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    /**
     * Any exception, including the one thrown for a known inactive task, is logged and passed to
     * the callback as a DownloadException carrying the exception's message. An empty url makes
     * normalizeUrl throw, so that case also ends in onError.
     */
    public final void enqueue(String url, FileResolver fileResolver, DownloadCallback downloadCallback) {
        try {
            String key = normalizeUrl(url);
            // A hash with no text returns quietly, and the callback is never called.
            if (!StringUtils.hasText(key)) {
                return;
            }
            // A key that maps to null falls through, and a new task replaces it.
            if (this.tasks.containsKey(key)) {
                DownloadControl existingTask = this.tasks.get(key);
                if (existingTask != null) {
                    // A known but inactive task is reported as an error
                    if (!existingTask.isActive()) {
                        throw new IllegalStateException(decode(32, 57, 112, "", true).intern());
                    }
                    // For a duplicate active task, only the log line is written; the second
                    // caller's callback is not registered or called.
                    if (FileLogger.canLog(LogCategory.INFO, true)) {
                        FileLogger.log(LogCategory.INFO, TAG, decode(14, 32, 102, "", false).intern());
                    }
                    return;
                }
            }
            // When fileResolver is null, nothing is queued and no callback fires.
            if (fileResolver != null) {
                // The task gets the raw url to fetch and the hashed key, so its removal report
                // matches this map entry.
                DownloadControl task = new DownloadTask(url, new DispatchedCallback(this.callbackDispatcher, downloadCallback), this.executor, this.cacheManager, key, this.removalListener, fileResolver);
                // The task is registered before start, because RemoveEntryTask ignores keys that
                // are not in the map.
                this.tasks.put(key, task);
                task.start();
            }
        } catch (Exception exception) {
            if (FileLogger.canLog(LogCategory.ERROR, true)) {
                FileLogger.logThrowable(LogCategory.ERROR, TAG, decode(6, 10, 111, "", true).intern(), exception);
            }
            // The callback may be absent, so it is checked before onError is called.
            if (StringUtils.isNotNull(downloadCallback)) {
                downloadCallback.onError(new DownloadException(exception.getLocalizedMessage()));
            }
        }
    }

    /**
     * Paused tasks stay in the map, so the manager is idle only once every entry has been removed.
     */
    public final boolean isIdle() {
        return this.tasks.isEmpty();
    }

    /**
     * The argument is hashed like a URL, so it must be the same string given to enqueue. This
     * returns false for an unknown key or on an exception. Removing the entry may fire the
     * completion listener.
     */
    public final boolean stop(String resourceHash) {
        try {
            String key = normalizeUrl(resourceHash);
            if (!this.tasks.containsKey(key)) {
                return false;
            }
            DownloadControl task = this.tasks.get(key);
            if (task != null && task.isActive()) {
                task.pause();
            }
            removeEntry(key);
        } catch (Exception exception) {
            if (FileLogger.canLog(LogCategory.ERROR, true)) {
                FileLogger.logThrowable(LogCategory.ERROR, TAG, decode(7, 7, 107, "", true).intern(), exception);
            }
            return false;
        }
        return true;
    }

    /**
     * Unlike stop, this cancels the task whether or not it is active, then drops its entry.
     */
    public final boolean cancel(String url) {
        try {
            String key = normalizeUrl(url);
            if (!this.tasks.containsKey(key)) {
                return false;
            }
            DownloadControl task = this.tasks.get(key);
            if (task != null) {
                task.cancel();
            }
            removeEntry(key);
            return true;
        } catch (Exception exception) {
            if (FileLogger.canLog(LogCategory.ERROR, true)) {
                FileLogger.logThrowable(LogCategory.ERROR, TAG, decode(8, 8, 104, "", false).intern(), exception);
            }
        }
        return false;
    }

    /**
     * Runs later on the main thread, so this returns before any task is paused; paused entries
     * remain for resumeAll.
     */
    public final void pauseAll() {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                for (DownloadControl task : DownloadManager2.this.tasks.values()) {
                    if (task != null && task.isActive()) {
                        task.pause();
                    }
                }
            }
        });
    }

    /**
     * Only active tasks are cancelled, and no entries are removed here; entries leave the map only
     * through removeEntry.
     */
    public final void cancelAll() {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                for (DownloadControl task : DownloadManager2.this.tasks.values()) {
                    if (task != null && task.isActive()) {
                        task.cancel();
                    }
                }
            }
        });
    }

    /**
     * Any registered task that is not active is started again, in enqueue order.
     */
    public final void resumeAll() {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                for (DownloadControl task : DownloadManager2.this.tasks.values()) {
                    if (task != null && !task.isActive()) {
                        task.start();
                    }
                }
            }
        });
    }

    /**
     * Returns false for an unknown key, a null entry or an exception, since the exception is
     * logged and not rethrown.
     */
    public final boolean isDownloading(String url) {
        try {
            String key = normalizeUrl(url);
            if (this.tasks.containsKey(key)) {
                DownloadControl task = this.tasks.get(key);
                if (task != null) {
                    return task.isActive();
                }
            }
            return false;
        } catch (Exception exception) {
            if (FileLogger.canLog(LogCategory.ERROR, true)) {
                FileLogger.logThrowable(LogCategory.ERROR, TAG, decode(10, 11, 112, "", false).intern(), exception);
            }
        }
        return false;
    }

    /**
     * Input that StringUtils reports empty throws, and every public caller catches that exception.
     */
    private static String normalizeUrl(String url) throws Exception {
        if (StringUtils.isEmpty(url)) {
            throw new NullPointerException(decode(23, 23, 104, "", true).intern());
        }
        return StringHasher.hash(url);
    }

    /**
     * Called from stop, cancel and RemoveEntryTask. The listener fires after every removal that
     * leaves the map empty, and locking on the listener makes concurrent onAllFinished calls run
     * one at a time.
     */
    final void removeEntry(String key) {
        try {
            this.tasks.remove(key);
        } catch (Exception ignored) {
            // removal failures are ignored
        }
        if (this.completionListener != null && this.tasks.isEmpty()) {
            synchronized (this.completionListener) {
                this.completionListener.onAllFinished();
            }
        }
    }

    // Restores an obfuscated string literal: shift, rotate, optionally reverse
    private static String decode(int rotation, int length, int offset, String encoded, boolean reverse) {
        char[] source = encoded.toCharArray();
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // The net change to each character is offset minus decodeShift.
            chars[index] = (char) (source[index] + offset);
            chars[index] -= decodeShift;
        }
        // Rotates left by rotation places; for example, with length 5 and rotation 2, [a,b,c,d,e]
        // becomes [c,d,e,a,b].
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
            System.arraycopy(copy, 0, chars, length - rotation, rotation);
            System.arraycopy(copy, rotation, chars, 0, length - rotation);
        }
        // Reversal runs after the rotation, so the order of the two steps matters.
        if (reverse) {
            char[] reversed = new char[length];
            for (int index = 0; index < length; index++) {
                reversed[index] = chars[length - index - 1];
            }
            chars = reversed;
        }
        return new String(chars);
    }

    static {
        // Set in the static block, so it is ready before any decode call made while the class
        // runs.
        decodeShift = 18;
        TAG = DownloadManager2.class.getSimpleName();
    }
}
