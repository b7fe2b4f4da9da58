package com.galbevel.connect.core.internal.filemanager.c.b.c;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * An executor that posts each runnable to a {@link Handler}'s queue.
 */
final class HandlerExecutor implements Executor {

  private Handler handler;

  HandlerExecutor(Handler handler) {
    this.handler = handler;
  }

  @Override public final void execute(Runnable command) {
    handler.post(command);
  }
}
