/*
 * Ties a DatabaseModule to a storage back end chosen by the password: a null or empty password
 * gives a SqliteDatabaseHelper, any other password an EncryptedDatabase. The constructor installs
 * a listener on that back end, which routes open and upgrade events to the overridable
 * notifyOpened and notifyUpgrade hooks. It also hands the module an OwnerProvider so the module
 * can reach this manager. The public access methods are synchronized on the manager and delegate
 * to the back end.
 */
package com.galbevel.connect.core.internal.database;

import android.content.Context;
import android.text.TextUtils;

public abstract class DatabaseManager<T extends DatabaseModule> {
    private BaseDatabase helper;
    T component;
    private DatabaseManager owner;
    private BaseDatabase.DatabaseListener listener;

    
    public DatabaseManager(Context context, String databaseName, int version, String password, T component) {
        this.listener = new BaseDatabase.DatabaseListener() {
            @Override
            public void notifyOpened(SqlDatabase database) {
                DatabaseManager.this.notifyOpened(database);
            }

            @Override
            public void notifyUpgrade(SqlDatabase database, String name, int oldVersion) {
                DatabaseManager.this.notifyUpgrade(database, name, oldVersion);
            }
        };
        // owner always holds this manager, and the OwnerProvider given to the module reads it on
        // each getOwner call.
        this.owner = this;
        this.component = component;
        
        final DatabaseManager self = this;
        this.component.attach(new OwnerProvider() {
            @Override
            public final DatabaseManager getOwner() {
                return ((DatabaseManager) self).owner;
            }
        });

        // TextUtils.isEmpty is true for null as well as for a zero-length string, so both cases
        // select the unencrypted helper.
        if (TextUtils.isEmpty(password)) {
            this.helper = new SqliteDatabaseHelper(context, databaseName, version);
        } else {
            this.helper = new EncryptedDatabase(context, databaseName, version, password);
        }
        this.helper.setListener(this.listener);
    }

    public final synchronized SqlDatabase openWritable() {
        return this.helper.openWritable();
    }

    public final synchronized SqlDatabase openReadable() {
        return this.helper.openReadable();
    }


    public final synchronized T getHelper() {
        return this.component;  
    
    }

    protected synchronized void close() {
        this.helper.close2();
    }

    /**
     * Empty hooks: subclasses override them to react to the creation and upgrade events forwarded
     * by the back end's listener.
     */
    protected void notifyOpened(SqlDatabase database) {
    }

    protected void notifyUpgrade(SqlDatabase database, String log, int version) {
    }

    public final synchronized boolean exists() {
        return this.helper.exists2();
    }

    public final synchronized boolean delete() {
        return this.helper.delete();
    }

    public static abstract interface OwnerProvider {
        public abstract DatabaseManager getOwner();
    }
}
