/*
 * Wraps a Handler in an Executor, so each FileTask report runs on the Handler's thread in the
 * order it was posted. post wraps the task in a TaskRunnable. When the runnable runs, it reads the
 * task's callback and current state and calls the matching FileOperationCallback method. The state
 * is read at run time, not at post time. A static lock serialises every TaskRunnable, including
 * those from different dispatchers.
 */
package com.galbevel.connect.core.internal.filemanager.c.b.c;

import android.os.Handler;

import com.galbevel.connect.core.internal.filemanager.c.b.b.FileTask;
import com.galbevel.connect.core.internal.filemanager.c.c.FileOperationCallback;

import java.util.concurrent.Executor;

/**
 * Dispatches task states to a {@link Handler}, in the order they are posted.
 */
public final class TaskDispatcher {
  private Executor executor;

  public TaskDispatcher(Handler handler) {
    executor = new HandlerExecutor(handler);
  }

  /** Posts the current state of a {@link FileTask} to its callback. */
  public final void post(FileTask task) {
    executor.execute(new TaskRunnable(task));
  }

  /** A {@link Runnable} that reports the task's state to its callback. */
  static final class TaskRunnable implements Runnable {
    private static final Object LOCK = new Object();
    private final FileTask task;

    public TaskRunnable(FileTask task) {
      this.task = task;
    }

    @Override public final void run() {
      synchronized (LOCK) {
        // A task with no callback is skipped without reporting anything.
        FileOperationCallback resultListener = task.allowUnencryptedDatabaseFallback();
        if (resultListener != null) {
          switch (task.setAllowUnencryptedDatabaseFallback()) {
            case setServerDomain:
              resultListener.onStart();
              break;
            case values_3:
              resultListener.onSuccess();
              break;
            case valueOf:
              resultListener.onUpdate(task.ICConfig(), task.setServerDomain(), task.valueOf());
              break;
            case getServerDomain_2:
              // setServerDomain() is passed as both total and processed, so the two are equal in
              // the update sent just before onError.
              resultListener.onUpdate(task.setServerDomain(), task.setServerDomain(), task.valueOf());
              resultListener.onError(task.getServerDomain());
              break;
            case setAllowUnencryptedDatabaseFallback:
              resultListener.onCancel();
              break;
            case allowUnencryptedDatabaseFallback:
              resultListener.onFinish();
              break;
            case getEnvironment:
              resultListener.onProgress(task.values());
              break;
            // No case calls onRetry, and any state not listed produces no callback.
            default:
            break;
          }
        }
      }
    }
  }
}
