/*
 * Declares a single sink for messages tagged with a category.
 */
package com.galbevel.connect.core.internal.cache.log;

public interface Logger {

  void log(final LogCategory category, final String tag, final String message);
}
