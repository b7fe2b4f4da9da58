/*
 * Starts, stops and runs file downloads through a background service, and reports their progress
 * back inside the app. The static starters build an intent and start a service with it. On API 21
 * and up that intent targets the job service, after a job with a fixed id is scheduled; below that
 * it targets the plain service. Each intent is tagged with an action string. An instance's
 * handleIntent reads such an intent back and maps its action onto the downloader obtained from
 * DownloadManager2. Each enqueued download gets its own DownloadCallback, which writes status and
 * byte counts into its DownloadInfo and sends that object as a local broadcast.
 */
package com.galbevel.connect.core.internal.filemanager.download;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.galbevel.connect.core.internal.appinfo.AppInfo;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.filemanager.download.state.DownloadObserver;
import com.galbevel.connect.core.internal.filemanager.download.callback.FileResolver;
import com.galbevel.connect.core.internal.filemanager.download.error.DownloadException;
import com.galbevel.connect.core.internal.filemanager.download.services.FileDownloadJobService;
import com.galbevel.connect.core.internal.filemanager.download.services.FileDownloadService;
import com.galbevel.connect.core.internal.filemanager.naming.DownloadFiles;
import com.galbevel.connect.core.internal.filemanager.naming.FileNameParser;

import java.io.File;

public class DownloadManager {

    /**
     * Character table that decode reads the action, extra and log strings of the outer class from,
     * by offset and length.
     */
    private static final char[] ENCODED_CHARS = new char[]{};

    /**
     * Multiplier mixed into each decoded character according to its position, so equal table
     * characters at different positions decode differently.
     */
    private static final long DECODE_KEY = 5443080158732555427L;

    private static final String TAG = DownloadManager.class.getSimpleName();

    private Context context;

    private DownloadManager2 downloader;

    /**
     * Queues one download. The DownloadInfo goes in as a parcelable under the same extra name that
     * handleIntent reads, and the action matches the branch there that calls enqueue. Job id 901
     * keeps this job apart from the ids 904 and 902 used by the other two starters.
     */
    public static void startDownload(Context context, DownloadInfo fileInfo) {
        Intent intent = createIntent(context, 901);
        intent.setAction(decode(0, '\0', 50).intern());
        intent.putExtra(decode(50, '\0', 24).intern(), fileInfo);
        context.startService(intent);
    }

    /**
     * Sends an action with no extra; handleIntent only calls resumeAll for it, so the missing
     * DownloadInfo does not matter here.
     */
    public static void startDownloadService(Context context) {
        Intent intent = createIntent(context, 904);
        intent.setAction(decode(74, '\u219e', 51).intern());
        context.startService(intent);
    }

    /** Stops every download (the service cancels and pauses them all). */
    public static void cancel(Context context) {
        Intent intent = createIntent(context, 902);
        intent.setAction(decode(282, '\u893d', 52).intern());
        context.startService(intent);
    }

    /**
     * On API 21 and later this both schedules a job with the given id and returns an intent for
     * the job service, so the caller's startService runs the work at once while the job is also
     * queued; below 21 only the plain service is targeted.
     */
    private static Intent createIntent(Context context, int jobId) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= 21) {
            scheduleJob(context, jobId);
            intent = new Intent(context, FileDownloadJobService.class);
        }
        else
        {
            intent = new Intent(context, FileDownloadService.class);
        }
        return intent;
    }

    @TargetApi(21)
    private static void scheduleJob(final Context context, int jobId) {
        if (FileLogger.canLog(LogCategory.DOWNLOAD, true)) {
            FileLogger.log(LogCategory.DOWNLOAD, TAG, decode(125, '\u3895', 19).intern() + null);
        }
        // Network type 1 is JobInfo.NETWORK_TYPE_ANY, so any connection satisfies the job; an
        // override deadline of 0 lets it run without waiting on that constraint, and persisting
        // keeps it across reboots. Scheduling again with the same id replaces the pending job
        // rather than adding a second one.
        final JobInfo jobInfo = new JobInfo.Builder(jobId, new ComponentName(context, FileDownloadJobService.class))
                .setRequiredNetworkType(1)
                .setOverrideDeadline(0L)
                .setPersisted(true)
                .build();
        // schedule returns 1 (JobScheduler.RESULT_SUCCESS) on success; any other result takes the
        // second log branch.
        if (((JobScheduler)context.getSystemService(decode(144, '\u7905', 12).intern())).schedule(jobInfo) == 1) {
            if (FileLogger.canLog(LogCategory.DOWNLOAD, true)) {
                FileLogger.log(LogCategory.DOWNLOAD,
                        TAG,
                        decode(156, '\ub2fa', 14).intern());
            }
        }
        else {
            if (FileLogger.canLog(LogCategory.DOWNLOAD, true)) {
                FileLogger.log(LogCategory.DOWNLOAD, TAG, decode(170, '\u348f', 17).intern());
            }
        }
    }

    /**
     * Each instance keeps the context for FileFactory and DownloadCallback, and takes its
     * downloader from DownloadManager2.getInstance with that context.
     */
    public DownloadManager(Context context) {
        this.fileFactory = new FileFactory();
        this.context = context;
        this.downloader = DownloadManager2.getInstance(this.context);
    }

    public void addListener(final DownloadManager2.CompletionListener listener) {
        this.downloader.setListener(listener);
    }

    public boolean isDownloading() {
        return this.downloader.isIdle();
    }

    private FileFactory fileFactory;

    /**
     * Null intents are ignored. The DownloadInfo extra is read before the action is compared, so
     * only the enqueue, cancel and stop branches depend on it; the resumeAll, cancelAll and
     * pauseAll branches never touch info. Any exception in these branches, including one from a
     * missing action or DownloadInfo, is caught by the outer catch and dropped.
     */
    public void handleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            try {
                final DownloadInfo info = (DownloadInfo)intent.getParcelableExtra(decode(50, '\0', 24).intern());
                if (action.equals(decode(0, '\0', 50).intern())) {
                    try {
                        // The one FileFactory is shared across downloads, but each enqueue gets a
                        // new DownloadCallback bound to this DownloadInfo, so events of one
                        // download only update its own object. Errors here are printed and then
                        // swallowed.
                        this.downloader.enqueue(info.getUrl(), this.fileFactory, new DownloadCallback(context, info));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (action.equals(decode(187, '\ufd76', 47).intern())) {
                    this.downloader.cancel(info.getUrl());
                }
                else if (action.equals(decode(234, '\0', 48).intern())) {
                    this.downloader.stop(info.getUrl());
                }
                else if (action.equals(decode(74, '\u219e', 51).intern())) {
                    this.downloader.resumeAll();
                }
                else if (action.equals(decode(282, '\u893d', 52).intern())) {
                    this.downloader.cancelAll();
                    this.downloader.pauseAll();
                }
                else if (action.equals(decode(334, '\0', 52).intern())) {
                    this.downloader.pauseAll();
                }
            }
            // failures while handling an action are ignored
            catch (Exception ex) {}
        }
    }

    /**
     * Unlike the static cancel, this acts on the downloader directly without going through the
     * service, and calls only cancelAll.
     */
    public void cancel() {
        this.downloader.cancelAll();
    }

    // Decodes a string from the obfuscated character table.
    private static String decode(int offset, char key, int length) {
        // Each output character is the table character at offset + i XORed with i times the key,
        // cut to 16 bits by the char cast, and with the key char. At i = 0 the middle term is
        // zero, so the first character is just the table character XORed with key. offset + length
        // must stay within the table.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (ENCODED_CHARS[offset + i] ^ i * DECODE_KEY ^ key);
        }
        return new String(chars);
    }

    /**
     * Inner class so it can reach the outer context; it takes a file name from the url and
     * suggested name via FileNameParser and lets DownloadFiles pick a unique file for it.
     */
    private class FileFactory implements FileResolver
    {
        @Override
        public File resolveFile(String url, String filename) {
            return DownloadFiles.uniqueDownloadFile(context, FileNameParser.getFileName(url, filename));
        }
    }

    /**
     * One callback per enqueued download: pause and retry only log, while the other events write
     * into the same DownloadInfo before broadcasting it, so listeners receive the latest state of
     * that one object.
     */
    final class DownloadCallback implements com.galbevel.connect.core.internal.filemanager.download.callback.DownloadCallback {

        private static final long DECODE_KEY = -4430383049604942580L;

        private final char[] encodedChars = new char[]{};

        private LocalBroadcastManager broadcastManager;
        private DownloadInfo task;
        /**
         * Time in ms of the last progress broadcast; 0 means none has been sent yet, which lets
         * the first update through.
         */
        private long lastProgressTime;

        public DownloadCallback(Context context, DownloadInfo fileInfo) {
            this.task = fileInfo;
            this.broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        }

        @Override public void onPause() {
            if (FileLogger.canLog(LogCategory.DOWNLOAD, true)) {
                FileLogger.log(LogCategory.DOWNLOAD, TAG, decodeMessage(0, '\uc12f', 28).intern() + this.task.getUrl());
            }
        }

        @Override public void onFinish() {
            if (FileLogger.canLog(LogCategory.DOWNLOAD, true)) {
                FileLogger.log(LogCategory.DOWNLOAD, TAG, decodeMessage(28, '\u1cd5', 29).intern() + this.task.getUrl());
            }
            this.task.setStatus(DownloadObserver.IDLE);
            this.broadcast(this.task);
        }

        @Override public void onRetry() {
            if (FileLogger.canLog(LogCategory.DOWNLOAD, true)) {
                FileLogger.log(LogCategory.DOWNLOAD, TAG, decodeMessage(57, '\u0ce4', 27).intern() + this.task.getUrl());
            }
        }

        /**
         * All fields are written on every call, even when no broadcast follows, so the next
         * broadcast carries the newest numbers.
         */
        @Override public void onProgress(long total, long downloaded, int attempt) {
            this.task.setStatus(DownloadObserver.COMPLETE);
            this.task.setAttempts(attempt);
            this.task.setTotalBytes(total);
            this.task.setDownloadedBytes(downloaded);
            final long now = System.currentTimeMillis();
            // Sends when no progress has been sent yet, when strictly more than 500 ms have
            // passed, or when total equals downloaded. Example: after a broadcast at 1000 ms, an
            // update at 1300 is held back, one at 1500 too (500 is not more than 500), and one at
            // 1501 is sent; an update with total 2048 and downloaded 2048 is sent at any time.
            if (this.lastProgressTime == 0L || now - this.lastProgressTime > 500L || total == downloaded) {
                if (FileLogger.canLog(LogCategory.DOWNLOAD, true)) {
                    FileLogger.log(LogCategory.DOWNLOAD, TAG, decodeMessage(84, '\u9bc1', 28).intern() + attempt
                            + decodeMessage(112, '\u2904', 11).intern() + this.task.getUrl());
                }
                this.broadcast(this.task);
                this.lastProgressTime = now;
            }
        }

        @Override public void onComplete(File file) {
            if (FileLogger.canLog(LogCategory.DOWNLOAD, true)) {
                FileLogger.log(LogCategory.DOWNLOAD, TAG, decodeMessage(123, '\0', 35).intern() + this.task.getUrl());
            }
            this.task.setStatus(DownloadObserver.FILE_READY);
            this.task.setAttempts(100);
            // A null file still broadcasts, just without setting the file name.
            if (file != null) {
                this.task.setFileName(file.getAbsolutePath());
                this.broadcast(this.task);
            }
            else {
                this.broadcast(this.task);
            }
        }

        @Override public void onStart() {
            if (FileLogger.canLog(LogCategory.DOWNLOAD, true)) {
                FileLogger.log(LogCategory.DOWNLOAD, TAG, decodeMessage(158, '\u7ef8', 30).intern() + this.task.getUrl());
            }
            this.task.setStatus(DownloadObserver.RUNNING);
            this.broadcast(this.task);
        }

        @Override public void onCancel() {
            if (FileLogger.canLog(LogCategory.DOWNLOAD, true)) {
                FileLogger.log(LogCategory.DOWNLOAD, TAG, decodeMessage(188, '\u26f8', 34).intern() + this.task.getUrl());
            }
            this.task.setStatus(DownloadObserver.CANCELLED);
            // Counters are reset to 0 so listeners see a cancelled task with no leftover progress.
            this.task.setAttempts(0);
            this.task.setTotalBytes(0L);
            this.task.setDownloadedBytes(0L);
            this.broadcast(this.task);
        }

        @Override public void onError(DownloadException error) {
            if (FileLogger.canLog(LogCategory.ERROR, true)) {
                FileLogger.logThrowable(LogCategory.ERROR, TAG, decodeMessage(222, '\0', 30).intern() + this.task.getUrl(), error);
            }
            this.task.setStatus(DownloadObserver.REST_FAILURE);
            // The error's localized message is stored in the temp-path field of the DownloadInfo
            // so it reaches listeners with the broadcast.
            this.task.setTempPath(error.getLocalizedMessage());
            this.broadcast(this.task);
        }

        private void broadcast(DownloadInfo downloadInfo) {
            Intent intent = new Intent();
            intent.setAction(decodeMessage(252, '\uf64d', 52).intern());
            intent.putExtra(decodeMessage(304, '\0', 24).intern(), downloadInfo);

            // The package is set only when AppInfo has a context; otherwise the intent goes out
            // without one.
            if (AppInfo.getContext() != null) {
                intent.setPackage(AppInfo.getContext().getPackageName());
            }
            this.broadcastManager.sendBroadcast(intent);
        }

        // Decodes a string from this callback's obfuscated character table.
        private String decodeMessage(int offset, char key, int length) {
            // Same scheme as the outer decode, but over this callback's own table and key.
            char[] chars = new char[length];
            for (int i = 0; i < length; i++) {
                chars[i] = (char) (encodedChars[offset + i] ^ i * DECODE_KEY ^ key);
            }
            return new String(chars);
        }
    }
}
