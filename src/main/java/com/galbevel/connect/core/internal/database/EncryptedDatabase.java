/*
 * Back end that stores the database with SQLCipher, opening it with a password through an inner
 * SQLiteOpenHelper subclass. SQLCipher's creation and upgrade callbacks are wrapped as SqlDatabase
 * and sent up to BaseDatabase's listener. Every database handed out passes through one shared
 * SqlCipherStatements adapter. Existence checks and deletion work directly on the file path
 * Android assigns to the database name.
 */
package com.galbevel.connect.core.internal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;

import com.d.c.CharPermutation;
import com.d.c.CharTeaDecipher;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public final class EncryptedDatabase extends BaseDatabase {

    private SqlCipherStatements statements;
    private EncryptedOpenHelper helper;


    public EncryptedDatabase(Context context, String databaseName, int version, String password) {
        super(context, databaseName, version);

        // The first four chars of the permuted buffer are the XOR key for the rest
        char[] key0 = "".toCharArray();
        long seed2 = -5496271228883334777L;
        char[] key = CharPermutation.permute(-5496271228883334777L, key0);
        for (int i = 4; i < key.length; i++)
        {
            // From index 4 on, each char is XORed with the four key chars in turn and with (i - 4)
            // * seed2, then cut to 16 bits.
            key[i] = (char)(key[i] ^ key[i % 4] ^ ((i - 4) * seed2));
        }
        // The four key chars are skipped, so the stored tag is key.length - 4 chars long; it
        // replaces the value BaseDatabase set.
        super.key = new String(key, 4, key.length - 4).intern();
          

        // SQLCipher needs its native libraries loaded before any database is opened, so this step
        // comes before the helper is built.
        SQLiteDatabase.loadLibs(context);
        // A single adapter serves every call. wrap rebinds it to the database just opened, so any
        // SqlDatabase returned earlier now points at the latest wrapped database.
        this.statements = new SqlCipherStatements();

        this.helper = new EncryptedOpenHelper(context, databaseName, version, password);
    }

    @Override
    public final void notifyOpened(SqlDatabase database) {
        super.notifyOpened(database);
    }

    @Override
    public final void notifyUpgrade(SqlDatabase database, int oldVersion, int newVersion) {
        super.notifyUpgrade(database, oldVersion, newVersion);
    }

    @Override
    public final SqlDatabase openWritable() {
        return this.helper.openWritable();
    }

    @Override
    public final SqlDatabase openReadable() {
        return this.helper.openReadable();
    }

    @Override
    public final void close2() {
        this.helper.close();
    }

    @Override
    public final boolean exists2() {
        boolean exists = false;
        // A failure to resolve the path is reported as false rather than thrown.
        try {
            exists = this.context.getDatabasePath(this.databaseName).exists();
        } catch (Exception e) {
            return exists;
        }
        return exists;
    }

    @Override
    public final boolean delete() {
        // Returns true only when the file existed and File.delete succeeded; a missing file or any
        // exception gives false.
        try {
            File databasePath = this.context.getDatabasePath(this.databaseName);
            if (databasePath.exists()) {
                return databasePath.delete();
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    
    final class EncryptedOpenHelper extends SQLiteOpenHelper {
        private static final char KEY_0 = '\u119e';
        private static final char KEY_1 = '\uafd4';
        private static final char KEY_2 = '\u4d44';
        private static final char KEY_3 = '\ud700';

        private SQLiteDatabase database;
        /**
         * The constructor replaces this value with its password argument before any open.
         */
        private String password = decode("").intern();
        /**
         * Counts openReadable calls not yet matched by close; openWritable leaves it unchanged.
         */
        private int openCount = 0;
        private EncryptedDatabase owner;

        
        public EncryptedOpenHelper(Context context, String databaseName, int version, String password) {
            super(context, databaseName, null, version);
            this.owner = EncryptedDatabase.this;
            this.password = password;

            if (FileLogger.canLog(LogCategory.DATABASE, true)) {
                FileLogger.log(LogCategory.DATABASE, EncryptedDatabase.this.key, decode("").intern() + EncryptedDatabase.this.databaseName);
            }
        }
       
        public final synchronized SqlDatabase openWritable() {
            // The writable handle is cached, and later calls reuse it until close brings the count
            // to zero and clears it.
            if (this.database == null) {
                this.database = super.getWritableDatabase(this.password);
            }
            return this.owner.statements.wrap(this.database);
        }

        public final synchronized SqlDatabase openReadable() {
            this.openCount++;
            return this.owner.statements.wrap(super.getReadableDatabase(this.password));
        }

        @Override
        public final synchronized void close() {
            this.openCount--;
            // Example: two openReadable calls followed by one close leave the count at 1 and the
            // database open. The next close reaches 0, closes the database and drops the cached
            // writable handle. Only an exact zero triggers the close.
            if (this.openCount == 0) {
                super.close();
                this.database = null;
            }
        }
        

        /**
         * SQLiteOpenHelper calls this only when the database file is first created, so
         * notifyOpened fires once per new database, during the helper's own open.
         */
        @Override
        public final void onCreate(SQLiteDatabase db) {
            this.owner.notifyOpened(this.owner.statements.wrap(db));
        }

        /**
         * Called when the stored schema version is lower than the version given to the
         * constructor.
         */
        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            this.owner.notifyUpgrade(this.owner.statements.wrap(db), oldVersion, newVersion);

        }

        /**
         * Decrypts two-char blocks in place with the fixed four-char key. The input length must
         * therefore be even, and output[0] must not exceed value.length - 1.
         */
        private String decode(String input)
        {
            char[] value = input.toCharArray();
            char[] output = new char[value.length];
            char[] buff = new char[2];
            for (int i = 0; i < value.length; i += 2)
            {
                buff[0] = value[i];
                buff[1] = value[i + 1];
                CharTeaDecipher.decryptBlock(buff, KEY_0, KEY_1, KEY_2, KEY_3);
                output[i] = buff[0];
                output[i + 1] = buff[1];
            }

            // The first decoded char holds the length of the text
            int length = output[0];
            return new String(output, 1, length);
        }
    }
    
    /**
     * Adapter from SqlDatabase to SQLCipher's SQLiteDatabase; each method acts on whichever
     * database wrap stored last.
     */
    final class SqlCipherStatements implements SqlDatabase<SQLiteDatabase> {
        private SQLiteDatabase database;

        private SqlCipherStatements() {
        }
        
        public final SqlDatabase wrap(SQLiteDatabase database) {
            this.database = database;
            return this;
        }

        @Override
        public final void execSql(String query) {
            this.database.execSQL(query);
        }

        /**
         * Runs a DISTINCT query with the given grouping and no having clause, ordering or limit.
         */
        @Override
        public final Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy) {
            return this.database.query(true, table, columns, selection, selectionArgs, groupBy, null, null, null);
        }

        /**
         * Runs a non-distinct query with ordering and a limit but no grouping.
         */
        @Override
        public final Cursor queryOrdered(String table, String[] columns, String selection, String[] selectionArgs, String sortOrder, String limit) {
            return this.database.query(table, columns, selection, selectionArgs, null, null, sortOrder, limit);
        }

        /**
         * insertOrThrow makes a failed insert surface as an exception instead of a -1 row id.
         */
        @Override
        public final long insert(String table, ContentValues args) throws Exception {
            return this.database.insertOrThrow(table, null, args);
        }

        @Override
        public final int delete(String table, String whereClause, String[] whereArgs) {
            return this.database.delete(table, whereClause, whereArgs);
        }

        @Override
        public final int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
            return this.database.update(table, values, whereClause, whereArgs);
        }

        /**
         * The query runs with no bound arguments, so every value must be written into the SQL
         * text.
         */
        @Override
        public final Cursor rawQuery(String query) {
            return this.database.rawQuery(query, null);
        }

        @Override
        public final void beginTransaction() {
            this.database.beginTransaction();
        }

        @Override
        public final void setTransactionSuccessful() {
            this.database.setTransactionSuccessful();
        }

        @Override
        public final void endTransaction() {
            this.database.endTransaction();
        }
    }
}
