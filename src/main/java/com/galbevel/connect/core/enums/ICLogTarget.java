package com.galbevel.connect.core.enums;

/**
 * Where the SDK log is written (1-based position: FileLogger.configure).
 */
public enum ICLogTarget {
    File, Console
}
