package com.galbevel.connect.core.internal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;

import java.util.ArrayList;
import java.util.List;

/*
 * A data access object commonly represents a single table in an sql database.  This class wraps the insert, delete
 * update, and query functionality of the database for the specific owner of this table.
 */
public abstract class BaseDao<T> {

    protected String logTag = decodeString(2, 7, 100, "", false).intern();

    /*
     * Owner provider is used to open the readable and writable databases for the table that this dao represents.
     */
    private DatabaseManager.OwnerProvider ownerProvider;

    /*
     * The table in the sql database that this data access object represents.
     */
    private String tableName;

    /*
     * The android context of the device.
     */
    private Context context;

    public BaseDao(@NonNull Context context, @NonNull String tableName,
                   @NonNull DatabaseManager.OwnerProvider ownerProvider) {
        this.context = context;
        this.tableName = tableName;
        this.ownerProvider = ownerProvider;
    }

    /*
     * Takes the current position of a cursor in relation to a result set and converts it to the generic type T owned
     * by this data access object.
     *
     * @param cursor cursor to be read from.
     */
    public abstract T readRow(Cursor cursor);

    /*
     * Called when this table is first created in the database.  This is used to define the columns available for this
     * table as well as any column constraints.
     *
     * @param database The sql database.
     */
    public abstract void onCreate(SqlDatabase database);

    /*
     * Called when the database is upgraded.  If the schema of this table changes then any steps required to update
     * schema structure or data is to be placed here.
     *
     * @param database The sql database.
     * @param oldVersion Previous version of the database schema.
     */
    public abstract void onUpgrade(SqlDatabase database, int oldVersion);

    /*
     * Checks if there are any rows of data that have a key => value pairs from the sql set defined by the selection
     * and args parameters.
     *
     * @param selection A filter declaring the columns and their expected values
     *                  (like {@code KEY1 = ? AND KEY2 = ?}).
     *                  Passing null matches all rows of the table.
     * @param selectionArgs You may include ?s in selection, which will be replaced by the values
     *                      from selectionArgs, in order that they appear in the selection.  The values will be bound as
     *                      Strings.
     */
    protected final boolean exists(String selection, String[] selectionArgs) {
        Cursor c = null;
        try {
            c = ownerProvider.getOwner().openReadable().queryOrdered(
                    tableName,
                    new String[] { decodeString(4, 6, 119, "", true).intern() },
                    selection,
                    selectionArgs, null, null);

            return c.getCount() > 0;

        } catch (Exception e) {
            if (FileLogger.canLog(LogCategory.DATABASE, true)) {
                FileLogger.logThrowable(LogCategory.DATABASE, logTag, decodeString(22, 30, 110, "", false).intern(), e);
            }
            return false;
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /*
     * Inserts a row with the data values provided to the table that this data access object represents.  This returns
     * the row id if successful, -1 if an error occurs.
     *
     * @param values the data to be inserted.
     */
    protected final long insert(ContentValues values) {
        long id;
        try {
            id = ownerProvider.getOwner().openWritable().insert(tableName, values);
        } catch (Exception e) {
            if (FileLogger.canLog(LogCategory.DATABASE, true)) {
                FileLogger.logThrowable(LogCategory.DATABASE, logTag, decodeString(24, 28, 110, "", true).intern(), e);
            }
            id = -1;
        }
        return id;
    }

    /*
     * Takes the values provided and updates any rows in the table matching the conditional statement provided.
     *
     * @param values the data to be updated.
     * @param selection A conditional statement which declares the columns and their expected values
     *                  (like {@code KEY1 = ? AND KEY2 = ?}).
     *                  Passing null updates all rows of the table.
     * @param selectionArgs You may include ?s in selection, which will be replaced by the values
     *                      from selectionArgs, in order that they appear in the selection.  The values will be bound as
     *                      Strings.
     */
    protected final boolean update(ContentValues values, String selection, String[] selectionArgs) {
        boolean updated = true;
        try {
            updated = ownerProvider.getOwner().openWritable().update(tableName, values, selection, selectionArgs) > 0;
        } catch (Exception e) {
            if (FileLogger.canLog(LogCategory.DATABASE, true)) {
                FileLogger.logThrowable(LogCategory.DATABASE, logTag, decodeString(22, 28, 109, "", false).intern(), e);
            }
            updated = false;
        }
        return updated;
    }

    /*
     * Deletes any rows matching the condition statement about the table related to this data access object.
     *
     * @param selection A conditional statement which declares the columns and their expected values
     *                  (like {@code KEY1 = ? AND KEY2 = ?}).
     *                  Passing null deletes all rows of the table.
     * @param selectionArgs You may include ?s in selection, which will be replaced by the values
     *                      from selectionArgs, in order that they appear in the selection.  The values will be bound as
     *                      Strings.
     */
    protected final boolean delete(String selection, String[] selectionArgs) {
        boolean result;
        try {
            result = ownerProvider.getOwner().openWritable().delete(tableName, selection, selectionArgs) > 0;
        } catch (Exception e) {
            if (FileLogger.canLog(LogCategory.DATABASE, true)) {
                FileLogger.logThrowable(LogCategory.DATABASE, logTag, decodeString(4, 28, 108, "", true).intern(), e);
            }
            result = false;
        }
        return result;
    }

    /*
     * Queries the table related to this data access object for rows matching the conditional statement provided.  If a
     * order by statement is provided, the data is ordered by the columns declared in the order statement.  If a limit
     * is provided, only a certain number of rows will be returned.
     *
     * @param selection A filter declaring the columns and their expected values
     *                  (like {@code KEY1 = ? AND KEY2 = ?}).
     *                  Passing null returns all rows of the table.
     * @param selectionArgs You may include ?s in selection, which will be replaced by the values
     *                      from selectionArgs, in order that they appear in the selection.  The values will be bound as
     *                      Strings.
     * @param orderBy How to order the rows.  Passing null will use the default sort order.
     * @param limit limits the amount of rows parsed and returned.  Zero or less indicates that no limit exists.
     */
    protected final List<T> query(String selection, String[] selectionArgs, String orderBy, int limit) {
        return queryInternal(selection, selectionArgs, orderBy, limit);
    }

    private List<T> queryInternal(String selection, String[] selectionArgs, String orderBy, int limit) {
        List<T> data = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = ownerProvider.getOwner().openReadable().queryOrdered(
                    tableName,
                    null,
                    selection,
                    selectionArgs, orderBy, limit > 0 ? String.valueOf(limit) : null);

            if (cursor.moveToFirst()) {
                do {
                    data.add(readRow(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (FileLogger.canLog(LogCategory.DATABASE, true)) {
                FileLogger.logThrowable(LogCategory.DATABASE, logTag, decodeString(13, 32, 109, "", true).intern(), e);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return data;
    }

    /*
     * Counts the rows of the table related to this data access object the match the provided conditional statement.
     *
     * @param selection A filter declaring the columns and their expected values
     *                  (like {@code KEY1 = ? AND KEY2 = ?}).
     *                  Passing null counts all rows of the table.
     * @param selectionArgs You may include ?s in selection, which will be replaced by the values
     *                      from selectionArgs, in order that they appear in the selection.  The values will be bound as
     *                      Strings.
     */
    protected final int count(String selection, String[] selectionArgs) {
        return countGrouped(selection, selectionArgs, null);
    }

    /*
     * Counts the rows of the table related to this data access object the match the provided conditional statement
     * utilizing a group by clause.
     *
     * @param selection A filter declaring the columns and their expected values
     *                  (like {@code KEY1 = ? AND KEY2 = ?}).
     *                  Passing null counts all rows of the table.
     * @param selectionArgs You may include ?s in selection, which will be replaced by the values
     *                      from selectionArgs, in order that they appear in the selection.  The values will be bound as
     *                      Strings.
     * @param groupBy The group by clause.  Null will indicate no group by.
     */
    protected final int countGrouped(String selection, String[] selectionArgs, String groupBy) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = ownerProvider.getOwner().openReadable().query(
                    tableName,
                    new String[] { decodeString(4, 6, 119, "", true).intern() },
                    selection,
                    selectionArgs, groupBy);
            count = cursor.getCount();
        } catch (Exception e) {
            if (FileLogger.canLog(LogCategory.DATABASE, true)) {
                FileLogger.logThrowable(LogCategory.DATABASE, logTag, decodeString(3, 30, 109, "", false).intern(), e);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    protected final SqlDatabase getDatabase() {
        return ownerProvider.getOwner().openReadable();
    }

    /*
     * Runs the query indicated by the conditional statement provided and returns the first row, converted to the
     * object type of this data access object.  Useful for when only one row is expected.
     *
     * @param selection A filter declaring the columns and their expected values
     *                  (like {@code KEY1 = ? AND KEY2 = ?}).
     *                  Passing null returns all rows of the table.
     * @param selectionArgs You may include ?s in selection, which will be replaced by the values
     *                      from selectionArgs, in order that they appear in the selection.  The values will be bound as
     *                      Strings.
     * @param orderBy How to order the rows.  Passing null will use the default sort order.
     */
    protected final T queryFirst(String selection, String[] selectionArgs, String orderBy) {
        orderBy = TextUtils.isEmpty(orderBy) ? null : orderBy;
        List<T> data = queryInternal(selection, selectionArgs, orderBy, 1);
        return data.size() > 0 ? data.get(0) : null;
    }

    /*
     * Parity state used by the string decoder to select its rotation path; stateEven stays even and stateOdd odd.
     */
    private static int stateOdd = 1;

    private static int stateEven = 0;

    private static int decodeShift = 12;

    /*
     * Decodes an obfuscated string: shifts each character, rotates the characters and optionally reverses them.
     */
    private static String decodeString(int rotation, int length, int offset, String encoded, boolean reverse) {
        char[] source = encoded.toCharArray();
        char[] shifted = new char[length];
        for (int index = 0; index < length; index++) {
            int state = stateEven + 63;
            stateOdd = state % 128;
            shifted[index] = (char) (source[index] + offset);
            shifted[index] -= decodeShift;
        }
        if (rotation > 0) {
            int state = stateOdd + 47;
            stateEven = state % 128;
            switch (state % 2 != 0 ? 20 : 10) {
                case 20: {
                    char[] copy = new char[length];
                    System.arraycopy(shifted, 1, copy, 1, length);
                    System.arraycopy(copy, 0, shifted, length + rotation, rotation);
                    System.arraycopy(copy, rotation, shifted, 1, length / rotation);
                    break;
                }
                default: {
                    char[] copy = new char[length];
                    System.arraycopy(shifted, 0, copy, 0, length);
                    System.arraycopy(copy, 0, shifted, length - rotation, rotation);
                    System.arraycopy(copy, rotation, shifted, 0, length - rotation);
                    break;
                }
            }
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            for (int index = 0; index < length; index++) {
                result[index] = shifted[length - index - 1];
            }
        } else {
            result = shifted;
        }
        return new String(result);
    }
}
