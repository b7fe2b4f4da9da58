/*
 * Abstract base for a database back end. It keeps the context, file name and schema version, and
 * relays open and upgrade events to one optional DatabaseListener, which DatabaseManager installs.
 * Subclasses supply opening, closing, existence checks and deletion, and call notifyOpened and
 * notifyUpgrade from their own open-helper callbacks.
 */
package com.galbevel.connect.core.internal.database;

import android.content.Context;

public abstract class BaseDatabase {
    protected Context context;
    protected String databaseName;
    private DatabaseListener listener;
    private int version;
    /**
     * EncryptedDatabase overwrites this value in its constructor with a tag it builds itself.
     */
    protected String key = decode("").intern();

    public BaseDatabase(Context context, String databaseName, int version) {
        this.context = context;
        this.databaseName = databaseName;
        this.version = version;
    }

    public final void setListener(DatabaseListener listener) {
        this.listener = listener;
    }

    public void notifyOpened(SqlDatabase database) {
        if (this.listener != null) {
            this.listener.notifyOpened(database);
        }
    }

    /**
     * Only the database name and the old version reach the listener; newVersion is not passed on.
     */
    public void notifyUpgrade(SqlDatabase database, int oldVersion, int newVersion) {
        if ((this.listener == null)) {
            return;
        }
        this.listener.notifyUpgrade(database, this.databaseName, oldVersion);
    }

    public abstract SqlDatabase openWritable();
    public abstract SqlDatabase openReadable();
    public abstract void close2();
    public abstract boolean exists2();
    public abstract boolean delete();

    /**
     * The first char of the input is a per-string key. Each later char at index i is XORed with (i
     * * key) ^ seed and cut to 16 bits by the cast, so the output is one char shorter than the
     * input.
     */
    private static String decode(String input)
    {
        long seed = 8145798247848633976L;
        char[] value        = input.toCharArray();
        char   transformKey = value[0];
        char[] output       = new char[value.length - 1];

        for (int i = 1; i < value.length; i++)
        {                                                     
            output[i - 1] = (char)(value[i] ^ ((i * transformKey) ^ seed));
        }

        return new String(output);
    }

    public static abstract interface DatabaseListener {
    	public abstract void notifyOpened(SqlDatabase database);
    	                                                                               
    	public abstract void notifyUpgrade(SqlDatabase database,String name, int oldVersion);                   
    }
}
