/*
 * Follows this package's DownloadTask as it reports the ends of its job to a TransferListener,
 * through a TransferRequest whose ResultDispatcher is built on a main-looper handler, and as it
 * tells its own DownloadCallback its tag once it lets go. task builds each task around a
 * FileEntry, the shared recording listener, an executor that runs work inline, and a callback that
 * logs "done" with the tag. run clears the log, runs one step, drains the looper and returns the
 * log as text, so each assertion compares the full sequence one step caused.
 */
package com.galbevel.connect.core.internal.filemanager.download3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.galbevel.connect.core.internal.filemanager.dispatch.ResultDispatcher;
import com.galbevel.connect.core.internal.filemanager.error.FileManagerException;
import com.galbevel.connect.core.internal.filemanager.listener.TransferListener;
import com.galbevel.connect.core.internal.filemanager.transfer.TransferRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The upload task's ends, as its job reports them, through the transfer request to the caller's listener. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    private final List<String> calls = new ArrayList<>();

    private final TransferListener listener = new TransferListener() {
        @Override public void onStart() { calls.add("start"); }
        @Override public void onComplete() { calls.add("complete"); }
        @Override public void onError(FileManagerException error) { calls.add("error " + error.getErrorCode()); }
        @Override public void onCancel() { calls.add("cancel"); }
        @Override public void onPause() { calls.add("pause"); }
        @Override public void onProgress(long transferred, long total, int percentage) { calls.add(transferred + "/" + total + " " + percentage + "%"); }
        @Override public void onFinish(String filePath) { calls.add("finish " + filePath); }
        @Override public void onResume() { calls.add("resume"); }
    };

    private DownloadTask task(String tag) {
        TransferRequest request = new TransferRequest(new ResultDispatcher(new Handler(Looper.getMainLooper())), listener);
        // Runnable::run as the executor makes any work the task hands off run on the calling
        // thread, inside run's step.
        return new DownloadTask(new FileEntry(new File("upload.bin"), "upload.bin"), request, Runnable::run, tag,
                new DownloadTask.DownloadCallback() {
                    @Override public void onFinish(String tag) { calls.add("done " + tag); }
                });
    }

    private String run(Runnable step) {
        calls.clear();
        step.run();
        shadowOf(Looper.getMainLooper()).idle();
        return calls.toString();
    }

    @Test
    public void eachEndReachesTheListenerAndReleasesTheTask() {
        DownloadTask done = task("a");
        // "done a" comes ahead of the listener's lines, and completion reports full progress as
        // 0/0 at 100% before finish with the id given to onComplete.
        assertEquals("[done a, 0/0 100%, finish id-7]", run(() -> done.onComplete("id-7")));
        assertFalse(done.isActive());
        DownloadTask failed = task("b");
        assertEquals("[done b, error 5]", run(() -> failed.onError(new FileManagerException(5, "x"))));
        DownloadTask cancelled = task("c");
        assertEquals("[done c, cancel]", run(cancelled::cancel));
        assertFalse(cancelled.isActive());
        // onStart alone reaches the listener but does not release the task, so no "done" line
        // appears.
        assertEquals("[start]", run(task("e")::onStart));
        DownloadTask connected = task("f");
        // onConnected after onStart is expected to reach the listener as its onComplete.
        assertEquals("[start, complete]", run(() -> { connected.onStart(); connected.onConnected(); }));
        DownloadTask busy = task("d");
        // onProgress(5, 50) is expected to show up as "5/0 50%"; contains is used because the
        // cancel adds its own lines to the same log.
        assertTrue(run(() -> { busy.onProgress(5, 50); busy.cancel(); }).contains("5/0 50%"));
    }
}
