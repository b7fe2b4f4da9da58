package com.galbevel.connect.core.internal.filemanager.download.database;

/**
 * The step of a download that CallbackDispatcher delivers to its callback.
 */
public enum DatabaseComponent {
    STARTED, IN_PROGRESS, RETRYING, COMPLETED, FINISHED, FAILED, CANCELLED
}
