/*
 * Checks that CallbackDispatcher turns the state a DownloadTask reads from its observer into the
 * matching DownloadCallback method, run later on the handler's looper. step builds a task with a
 * given DatabaseComponent state and the shared recording callback. Each test posts tasks, drains
 * the main looper with idle, and compares the recorded calls. Nothing runs at post time, the state
 * that counts is the one at posting, and queued steps keep their order.
 */
package com.galbevel.connect.core.internal.filemanager.download.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.galbevel.connect.core.internal.filemanager.download.callback.DownloadCallback;
import com.galbevel.connect.core.internal.filemanager.download.database.DatabaseComponent;
import com.galbevel.connect.core.internal.filemanager.download.error.DownloadException;
import com.galbevel.connect.core.internal.filemanager.download.model.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallbackDispatcherTest {

    /**
     * Each callback method appends one line here, so a test reads what was delivered, and in what
     * order, from this list.
     */
    private final List<String> calls = new ArrayList<>();

    private final DownloadCallback callback = new DownloadCallback() {
        @Override public void onStart() { calls.add("start"); }
        @Override public void onProgress(long current, long total, int progress) { calls.add("progress " + current + "/" + total + " " + progress + "%"); }
        @Override public void onComplete(File file) { calls.add("complete " + file.getName()); }
        @Override public void onCancel() { calls.add("cancel"); }
        @Override public void onPause() { calls.add("pause"); }
        @Override public void onError(DownloadException exception) { calls.add("error " + exception.getErrorCode()); }
        @Override public void onFinish() { calls.add("finish"); }
        @Override public void onRetry() { calls.add("retry"); }
    };

    /**
     * Every task built here reports to the same callback; a test that wants a silent task clears
     * the listener afterwards.
     */
    private DownloadTask step(DatabaseComponent state) {
        DownloadTask task = new DownloadTask();
        task.setObserver(state);
        task.setListener(callback);
        return task;
    }

    @Test
    public void eachStepReachesItsCallbackOnTheHandlerThread() {
        CallbackDispatcher dispatcher = new CallbackDispatcher(new Handler(Looper.getMainLooper()));
        dispatcher.post(step(DatabaseComponent.STARTED));
        // Posting only queues the step on the main looper's handler, so no callback has run until
        // the looper is idled.
        assertEquals(0, calls.size());
        DownloadTask progress = step(DatabaseComponent.IN_PROGRESS);
        progress.setStartOffset(50);
        progress.setDownloadedBytes(200);
        progress.setStatus(25);
        // The progress line is expected to read start offset 50 over downloaded bytes 200 at
        // status 25, giving "progress 50/200 25%".
        dispatcher.post(progress);
        DownloadTask complete = step(DatabaseComponent.COMPLETED);
        complete.setFile(new File("a.png"));
        dispatcher.post(complete);
        DownloadTask failed = step(DatabaseComponent.FAILED);
        failed.setResponse(new DownloadException(404, "gone"));
        dispatcher.post(failed);
        dispatcher.post(step(DatabaseComponent.RETRYING));
        dispatcher.post(step(DatabaseComponent.CANCELLED));
        dispatcher.post(step(DatabaseComponent.FINISHED));
        DownloadTask unheard = step(DatabaseComponent.STARTED);
        unheard.setListener(null);
        // A task with no listener is posted as well; eight steps go in but only seven calls come
        // out, so it is passed over without an error.
        dispatcher.post(unheard);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, calls.size());
        // containsAll ignores order; the order is checked on its own in
        // stepsArriveInTheOrderTheyWerePosted.
        assertTrue(calls.containsAll(Arrays.asList("start", "progress 50/200 25%", "complete a.png", "error 404",
                "retry", "cancel", "finish")));
    }

    @Test
    public void aStepIsDeliveredAsItWasPosted() {
        DownloadTask task = step(DatabaseComponent.STARTED);
        new CallbackDispatcher(new Handler(Looper.getMainLooper())).post(task);
        // Changing the observer after posting must not change what is delivered: the callback
        // still hears "start", not "finish".
        task.setObserver(DatabaseComponent.FINISHED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("start"), calls);
    }

    @Test
    public void stepsArriveInTheOrderTheyWerePosted() {
        CallbackDispatcher dispatcher = new CallbackDispatcher(new Handler(Looper.getMainLooper()));
        dispatcher.post(step(DatabaseComponent.STARTED));
        dispatcher.post(step(DatabaseComponent.FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("start", "finish"), calls);
    }
}
