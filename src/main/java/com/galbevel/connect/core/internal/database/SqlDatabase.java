/*
 * A common set of SQL operations, so the DAO code runs unchanged on the plain and the SQLCipher
 * back ends. Callers bracket multi-step writes with beginTransaction, setTransactionSuccessful and
 * endTransaction.
 */
package com.galbevel.connect.core.internal.database;

import android.content.ContentValues;
import android.database.Cursor;

public interface SqlDatabase<T> {
    public void execSql(String query);
    /**
     * query groups its results, while queryOrdered sorts and limits them.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy);
    public Cursor queryOrdered(String table, String[] columns, String selection, String[] selectionArgs, String sortOrder, String limit);
    public long insert(String table, ContentValues args) throws Exception;
    public int delete(String table, String whereClause, String[] whereArgs);
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs);
    public Cursor rawQuery(String sql);
    public void beginTransaction();
    public void setTransactionSuccessful();
    public void endTransaction();
}
