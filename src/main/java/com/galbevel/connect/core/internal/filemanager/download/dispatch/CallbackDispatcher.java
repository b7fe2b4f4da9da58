package com.galbevel.connect.core.internal.filemanager.download.dispatch;

import android.os.Handler;

import com.galbevel.connect.core.internal.filemanager.download.callback.DownloadCallback;
import com.galbevel.connect.core.internal.filemanager.download.database.DatabaseComponent;
import com.galbevel.connect.core.internal.filemanager.download.model.DownloadTask;

import java.util.concurrent.Executor;

/**
 * CallbackDispatcher delivers download callbacks on the thread of the given handler,
 * in the order they were posted.
 */

public final class CallbackDispatcher {

    private Executor executor;

    /**
     * @param handler to which callbacks are posted
     */
    public CallbackDispatcher (final Handler handler) {
        this.executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    /**
     * Posts a DeliveryTask to the handler's thread, which then delivers the callback of the task
     * @param task for which callback has to be delivered
     */
    public final void post(DownloadTask task) {
        this.executor.execute(new DeliveryTask(task));
    }

    static final class DeliveryTask implements Runnable {

        private final DownloadTask task;
        private final DownloadCallback listener;
        private final DatabaseComponent state;

        /**
         * @param task for which callback has to be delivered
         */
        public DeliveryTask(DownloadTask task) {
            this.task = task;
            this.listener = task.getListener();
            this.state = task.getObserver();
        }

        /**
         * Invokes the listener method matching the task's state when it was posted
         */
        @Override
        public final void run() {
            if (listener != null) {
                switch (state) {
                    case STARTED:
                        listener.onStart();
                        break;
                    case IN_PROGRESS:
                        listener.onProgress(task.getStartOffset(), task.getDownloadedBytes(), task.getStatus());
                        break;
                    case RETRYING:
                        listener.onRetry();
                        break;
                    case COMPLETED:
                        listener.onComplete(task.getFile());
                        break;
                    case FINISHED:
                        listener.onFinish();
                        break;
                    case FAILED:
                        listener.onError(task.getResponse());
                        break;
                    case CANCELLED:
                        listener.onCancel();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
