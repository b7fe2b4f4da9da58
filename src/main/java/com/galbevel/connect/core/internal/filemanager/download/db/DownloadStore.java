/*
 * Stores download records in a SQLite table whose name, column names and SQL statements are all
 * rebuilt at run time by decodeString from one shared character table. Callers can insert a
 * record, check for a row matching a key and status, update a row's progress offset or file path,
 * delete by key, and read back every row for a key as DownloadRecord objects. The static
 * createTable and recreateTable take a database handle directly, while the instance methods use
 * the helper inherited from DatabaseComponent.
 */
package com.galbevel.connect.core.internal.filemanager.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class DownloadStore extends DatabaseComponent<DownloadRecord> {
    private static char[] encodedChars = {};
    /**
     * decodeString multiplies this by each character's position, so the same table character
     * decodes differently at different positions.
     */
    private static long charKey = -8977959970094415113L;

    public DownloadStore(Context context){
        super(context);
    }
    public static void createTable(SQLiteDatabase db){
        // The statement is decoded from table offsets 0 to 147; intern makes equal decoded strings
        // share one instance.
        db.execSQL(decodeString(0, '\0', 148).intern());
    }

    public static void recreateTable(SQLiteDatabase db){
        db.execSQL(decodeString(148, '\0', 37).intern());
    }

    public final boolean insert(DownloadRecord record) {
        SQLiteDatabase db = this.getWritableDb();
        try {
            String table = decodeString(217, '\u3969', 16).intern();
            ContentValues values = new ContentValues();
            values.put(decodeString(185, '\0', 3).intern(), record.getUrl());
            values.put(decodeString(188, '\u6466', 3).intern(), record.getFilePath());
            values.put(decodeString(191, '\u801b', 10).intern(), record.getName());
            values.put(decodeString(201, '\u58eb', 5).intern(), record.getDownloadedBytes());
            values.put(decodeString(206, '\u38d6', 3).intern(), record.getTotalSize());
            values.put(decodeString(209, '\u2eec', 8).intern(), record.getLastModified());
            // insertOrThrow throws on failure instead of returning -1, so every failed insert
            // reaches the catch and returns false.
            db.insertOrThrow(
                    table,
                    null,
                    values
            );
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final boolean exists(String key, int status){
        SQLiteDatabase db = this.getReadableDb();
        // Binds key, then status, to the statement's placeholders in that order. The result is
        // true when at least one row matched, because only the first moveToNext is checked.
        Cursor cursor = db.rawQuery(
                decodeString(233, '\ua47e', 59).intern(),
                new String[]{key, String.valueOf(status)}
        );
        boolean exists = cursor.moveToNext();
        cursor.close();
        return exists;
    }

    public final boolean deleteByKey(String key) {
        SQLiteDatabase db = this.getWritableDb();
        try {
            // delete returns the count of removed rows, so a key with no match gives false, the
            // same as an exception.
            if (db.delete(
                    decodeString(217, '\u3969', 16).intern(),
                    decodeString(292, '\0', 5).intern(),
                    new String[]{key}
            ) > 0)
                return true;
            else return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void updateProgress(String key, int status, long currentOffset){
        SQLiteDatabase db = this.getWritableDb();
        // Binds the offset, then the key, then the status, matching the placeholder order of the
        // decoded statement. execSQL reports no row count, so an update that matches no row goes
        // unnoticed.
        db.execSQL(
                decodeString(297, '\0', 69).intern(),
                new String[]{
                        String.valueOf(currentOffset),
                        key,
                        String.valueOf(status),
                }
        );
    }

    public final void updateColumn(String key, String filePath) {
        SQLiteDatabase db = this.getWritableDb();
        // Binds filePath, then key. Like updateProgress, this method returns nothing to show
        // whether a row changed.
        db.execSQL(
                decodeString(366, '\u6be9', 55).intern(),
                new String[]{
                        filePath,
                        key
                }
        );
    }

    public final List<DownloadRecord> queryByKey(String key){
        SQLiteDatabase db = this.getReadableDb();
        // String.valueOf turns a null key into the text "null" instead of passing null.
        Cursor cursor = db.query(
                decodeString(217, '\u3969', 16).intern(),
                null,
                decodeString(292, '\0', 5).intern(),
                new String[]{String.valueOf(key)},
                null, null, null
        );
        List<DownloadRecord> records = new ArrayList<>();
        // The loop reads the current row, then exits once moveToNext fails. An empty result yields
        // an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                DownloadRecord record = new DownloadRecord();
                // insert never writes the column read here (offset 421), so its value comes from
                // the schema or from a later update.
                record.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(decodeString(421, '\0', 6).intern())));
                record.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(decodeString(185, '\0', 3).intern())));
                record.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow(decodeString(188, '\u6466', 3).intern())));
                record.setName(cursor.getString(cursor.getColumnIndexOrThrow(decodeString(191, '\u801b', 10).intern())));
                record.setDownloadedBytes(cursor.getLong(cursor.getColumnIndexOrThrow(decodeString(201, '\u58eb', 5).intern())));
                record.setTotalSize(cursor.getLong(cursor.getColumnIndexOrThrow(decodeString(206, '\u38d6', 3).intern())));
                record.setLastModified(cursor.getLong(cursor.getColumnIndexOrThrow(decodeString(209, '\u2eec', 8).intern())));
                records.add(record);
                if (!cursor.moveToNext()) {
                    break;
                }
            } while (true);
        }
        cursor.close();
        return records;
    }

    // Decodes a string stored in the encoded character table, starting at the given offset.
    private static String decodeString(int offset, char mask, int length) {
        // Each output char is the table char at offset + index, XORed with index * charKey and
        // with mask, then narrowed to 16 bits. At index 0 only the mask applies. offset + length
        // must not exceed the table length, or an ArrayIndexOutOfBoundsException is thrown.
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (encodedChars[offset + index] ^ index * charKey ^ mask);
        }
        return new String(chars);
    }
}
