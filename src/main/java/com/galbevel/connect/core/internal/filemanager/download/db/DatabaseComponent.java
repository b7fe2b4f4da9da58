/*
 * Gives subclasses writable and readable handles to one SQLite database, opened through a
 * DownloadDatabaseHelper that each instance builds from the given Context; the shown code never
 * uses the type parameter T.
 */
package com.galbevel.connect.core.internal.filemanager.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseComponent<T> {
    private DownloadDatabaseHelper helper;

    public DatabaseComponent(Context context){
        helper = new DownloadDatabaseHelper(context);
    }

    protected final SQLiteDatabase getWritableDb(){
        return helper.getWritableDatabase();
    }

    protected final SQLiteDatabase getReadableDb(){
        return helper.getReadableDatabase();
    }
}
