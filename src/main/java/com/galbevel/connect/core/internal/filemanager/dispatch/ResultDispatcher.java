/*
 * Moves transfer events from the thread that reports them onto the thread of a given Android
 * Handler, and turns each one into a TransferListener call. dispatch wraps a DownloadRecord in a
 * DeliveryTask and posts it, and the task picks the listener method from the record's status. One
 * record is reused for a whole transfer, so the status is copied when the task is built. Byte
 * counts, attempt, path and error are read only when the task runs.
 */
package com.galbevel.connect.core.internal.filemanager.dispatch;

import android.os.Handler;

import com.galbevel.connect.core.internal.filemanager.listener.TransferListener;
import com.galbevel.connect.core.internal.filemanager.transfer.download.state.DownloadRecord;
import com.galbevel.connect.core.internal.filemanager.transfer.status.DownloadStatus;

import java.util.concurrent.Executor;

public final class ResultDispatcher {

    private Executor executor;

    public ResultDispatcher(Handler handler) {
        super();
        // Posting through the Handler makes every delivery run in queue order on that Handler's
        // thread, never on the caller's.
        executor = new Executor() {
            @Override
            public final void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public final void dispatch(DownloadRecord task) {
        executor.execute(new DeliveryTask(task));
    }

    static final class DeliveryTask implements Runnable {

        /**
         * Static, so deliveries from every dispatcher and every transfer run one at a time.
         */
        private static final Object lock = new Object();
        private final DownloadRecord task;
        private final DownloadStatus status;

        public DeliveryTask(DownloadRecord task) {
            super();
            this.task = task;
            // Captured here so that status changes made to the shared record after dispatch cannot
            // change which callback this task makes.
            this.status = task.getStatus();
        }

        @Override
        public final void run() {
            synchronized (lock) {
                TransferListener listener;
                listener = task.getListener();
                // A record with no listener is delivered to no one, without error.
                if (listener != null) {
                    switch (status) {
                        case START:
                            listener.onStart();
                            break;
                        case FINISH:
                            listener.onComplete();
                            break;
                        case CHUNK:
                            listener.onProgress(task.getDownloadedBytes(), task.getExpectedBytes(), task.getAttempt());
                            break;
                        case FAILURE:
                            listener.onProgress(task.getExpectedBytes(), task.getExpectedBytes(), task.getAttempt());
                            listener.onFinish(task.getPath());
                            break;
                        case PAUSE:
                            listener.onCancel();
                            break;
                        case CANCEL:
                            listener.onResume();
                            break;
                        case ERROR:
                            listener.onError(task.getError());
                            break;
                        // Statuses with no case, such as PROGRESS, deliver nothing.
                        default:
                            ;
                    }
                }
            }
        }


    }
}
