package com.galbevel.connect.core.internal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public final class SqliteDatabaseHelper extends BaseDatabase {
  // Lookup grid and grid width used by decodeLabel.
  private static char[] cipherTable = {};
  private static char cipherWidth = '\u0004';

  private String label;
  private OpenHelper opener;
  private DatabaseWrapper wrapper;

  public SqliteDatabaseHelper(final Context context, final String databaseName, int version) {
    super(context, databaseName, version);
    label = decodeLabel("").intern();
    wrapper = new DatabaseWrapper();
    this.opener =
        new OpenHelper(context, databaseName, version);
  }

  // Decodes a 19-char label: 18 chars as pairs through the grid, the last one by offset.
  private static String decodeLabel(final String encoded) {
    char[] input = encoded.toCharArray();
    char[] table = cipherTable;
    char width = cipherWidth;
    char[] output = new char[19];
    output[18] = (char) (input[18] - 94);
    for (int i = 0; i < 18; i += 2) {
      int first = input[i];
      int second = input[i + 1];
      if (first == second) {
        output[i] = (char) (first - 94);
        output[i + 1] = (char) (second - 94);
      } else {
        int firstRow = first / width;
        int firstCol = first % width;
        int secondRow = second / width;
        int secondCol = second % width;
        if (firstCol == secondCol) {
          int prevFirstRow = (firstRow + width - 1) % width;
          int prevSecondRow = (secondRow + width - 1) % width;
          output[i] = table[firstCol + prevFirstRow * width];
          output[i + 1] = table[secondCol + prevSecondRow * width];
        } else if (firstRow == secondRow) {
          int prevFirstCol = (firstCol + width - 1) % width;
          int prevSecondCol = (secondCol + width - 1) % width;
          output[i] = table[prevFirstCol + firstRow * width];
          output[i + 1] = table[prevSecondCol + secondRow * width];
        } else {
          output[i] = table[secondCol + firstRow * width];
          output[i + 1] = table[firstCol + secondRow * width];
        }
      }
    }
    return new String(output);
  }

  @Override public void notifyOpened(SqlDatabase db) {
    super.notifyOpened(db);
  }

  @Override public void notifyUpgrade(SqlDatabase db, int oldVersion, int newVersion) {
    super.notifyUpgrade(db, oldVersion, newVersion);
  }

  @Override public SqlDatabase openWritable() {
    return this.opener.openWritable();
  }

  @Override public SqlDatabase openReadable() {
    return this.opener.openReadable();
  }

  @Override public void close2() {
    this.opener.close();
  }

  @Override public boolean exists2() {
    boolean exists = false;
    try {
      exists = context.getDatabasePath(databaseName).exists();
    } catch (Exception e) {
      // IGNORE
    }
    return exists;
  }

  @Override public boolean delete() {
    boolean deleted = false;
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        deleted = SQLiteDatabase.deleteDatabase(context.getDatabasePath(databaseName));
      }
    } catch (Exception e) {
      // IGNORE
    }
    return deleted;
  }

  final class OpenHelper extends SQLiteOpenHelper {

    private int openCount;
    private SQLiteDatabase writableDb;

    public OpenHelper(final Context context,
        final String databaseName,
        int version) {
      super(context,
          databaseName,
          null,
          version);
      openCount = 0;
    }

    public synchronized SqlDatabase openWritable() {
      if (writableDb == null) {
        writableDb = super.getWritableDatabase();
      }
      return wrapper.bind(writableDb);
    }

    public synchronized SqlDatabase openReadable() {
      openCount++;
      return wrapper.bind(super.getReadableDatabase());
    }

    @Override
    public synchronized void close() {
      openCount--;
      if (openCount == 0) {
        super.close();
        writableDb = null;
      }
    }

    @Override public void onCreate(SQLiteDatabase db) {
      notifyOpened(wrapper.bind(db));
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion,
        int newVersion) {
      SqliteDatabaseHelper.this.notifyUpgrade(wrapper.bind(db), oldVersion, newVersion);
    }
  }

  final class DatabaseWrapper implements SqlDatabase<SQLiteDatabase> {

    private SQLiteDatabase database;

    private DatabaseWrapper() {
    }

    public SqlDatabase bind(SQLiteDatabase database) {
      this.database = database;
      return this;
    }

    @Override public void execSql(String script) {
      database.execSQL(script);
    }

    @Override public Cursor query(String tableName, String[] columns, String whereClause,
        String[] whereArgs, String groupBy) {
      return database.query(true,
          tableName,
          columns,
          whereClause,
          whereArgs,
          groupBy,
          null,
          null,
          null);
    }

    @Override public Cursor queryOrdered(String tableName, String[] columns, String whereClause,
        String[] whereArgs, String orderBy, String limit) {
      return database.query(tableName,
          columns,
          whereClause,
          whereArgs,
          null,
          null,
          orderBy,
          limit);
    }

    @Override public long insert(String tableName, ContentValues contentValues)
        throws Exception {
      return database.insertOrThrow(tableName, null, contentValues);
    }

    @Override public int delete(String tableName, String whereClause, String[] whereArgs) {
      return database.delete(tableName, whereClause, whereArgs);
    }

    @Override public int update(String tableName, ContentValues contentValues, String whereClause,
        String[] whereArgs) {
      return database.update(tableName, contentValues, whereClause, whereArgs);
    }

    @Override public Cursor rawQuery(String rawSql) {
      return database.rawQuery(rawSql, null);
    }

    @Override public void beginTransaction() {
      database.beginTransaction();
    }

    @Override public void setTransactionSuccessful() {
      database.setTransactionSuccessful();
    }

    @Override public void endTransaction() {
      database.endTransaction();
    }
  }
}
