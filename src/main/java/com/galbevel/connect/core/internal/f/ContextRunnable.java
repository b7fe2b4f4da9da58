package com.galbevel.connect.core.internal.f;

import android.content.Context;

/**
 * A {@link Runnable} that hands a stored {@link Context} to a static helper.
 */
final class ContextRunnable implements Runnable {
  private Context context;

  ContextRunnable(Context context) {
    this.context = context;
  }

  @Override public final void run() {
    valueOf.ICConfig(context);
  }
}
