/*
 * Base for a group of DAOs that share one database. When the back end reports creation or an
 * upgrade, dispatchOpened and dispatchUpgrade pass the database to the DAOs' onCreate or onUpgrade
 * in array order. An exception from any DAO skips the remaining ones and is written to the file
 * log under the MODULE category, when that category may log.
 */
package com.galbevel.connect.core.internal.database;

import android.content.Context;

import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;

public abstract class DatabaseModule {
    protected String key = decode("").intern();
    protected Context context;

    public DatabaseModule(Context context) {
        this.context = context;
    }

    public final void dispatchOpened(SqlDatabase database) {
        try {
            BaseDao[] components = getComponents();

            // Only the first two entries returned by getComponents are visited; a shorter array
            // throws here and ends up in the catch below.
            for (int i = 0; i < 2; i++) {
                components[i].onCreate(database);
            }

        } catch (Exception e) {
            if (FileLogger.canLog(LogCategory.MODULE, true)) {
                FileLogger.logThrowable(LogCategory.MODULE, this.key, decode("").intern(), e);
            }
        }

    }

    public final void dispatchUpgrade(SqlDatabase database, int version) {
        try {
            BaseDao[] components = getComponents();

            for (int i = 0; i < 2; i++) {
                components[i].onUpgrade(database, version);
            }

        } catch (Exception e) {
            if (FileLogger.canLog(LogCategory.MODULE, true)) {
                FileLogger.logThrowable(LogCategory.MODULE, this.key, decode("").intern(), e);
            }
        }
    }

    /**
     * Same char scheme as BaseDatabase.decode, with a different seed.
     */
    private static String decode(String input) {
        long seed = 1354978827971045563L;
        char[] value = input.toCharArray();
        char transformKey = value[0];
        char[] output = new char[value.length - 1];

        for (int i = 1; i < value.length; i++) {
            output[i - 1] = (char) (value[i] ^ ((i * transformKey) ^ seed));
        }

        return new String(output);
    }

    protected abstract BaseDao[] getComponents();
    protected abstract void attach(DatabaseManager.OwnerProvider owner);
}
