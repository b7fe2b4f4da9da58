/*
 * Writes messages to android.util.Log at the priority that matches their category.
 */
package com.galbevel.connect.core.internal.cache.log;

import android.util.Log;

import com.galbevel.connect.core.internal.crypto.StringUtils;

public final class AndroidLogger implements Logger {

  @Override
  public final void log(final LogCategory category, final String tag, final String message) {
    // Tag and message both pass through StringUtils.nullToEmpty before they reach Log.
    final String tagLocal = StringUtils.nullToEmpty(tag);
    final String messageLocal = StringUtils.nullToEmpty(message);
    switch (category) {
      case DEBUG:
        Log.d(tagLocal, messageLocal);
        break;
      case INFO:
        Log.i(tagLocal, messageLocal);
        break;
      case WARN:
        Log.w(tagLocal, messageLocal);
        break;
      case ERROR:
        Log.e(tagLocal, messageLocal);
        break;
      // SILENT writes nothing.
      case SILENT:
        break;
      // Any category not matched above falls back to verbose priority.
      default:
        Log.v(tagLocal, messageLocal);
        break;
    }
  }
}
