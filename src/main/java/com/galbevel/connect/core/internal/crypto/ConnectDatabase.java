package com.galbevel.connect.core.internal.crypto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galbevel.connect.core.enums.ICMessageType;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.database.DatabaseManager;
import com.galbevel.connect.core.internal.database.SqlDatabase;
import com.galbevel.connect.core.internal.geofence.GeofenceRegion;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ConnectDatabase extends DatabaseManager<GeofenceModule>
{
    private static ConnectDatabase instance;
    private static int rotateIndex = 0;
    private static int rotateStep = 1;
    private static char[] table;
    private static long key;
    
    static {
        try {
            final char[] table2 = new char[1233];
            ByteBuffer.wrap("".getBytes("")).asCharBuffer().get(table2, 0, 1233);
            ConnectDatabase.table = table2;
            ConnectDatabase.key = -3488486084710492812L;
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    private static synchronized boolean hasInstance() {
        boolean exists = true;
        if (ConnectDatabase.instance != null) {
            ConnectDatabase.rotateIndex = (ConnectDatabase.rotateStep + 119) % 128;
        }
        else {
            ConnectDatabase.rotateStep = (ConnectDatabase.rotateIndex + 41) % 128;
            exists = false;
        }
        return exists;
    }
    
    public static synchronized ConnectDatabase getInstance(final Context context) {
        final int n = ConnectDatabase.rotateStep + 107;
        ConnectDatabase.rotateIndex = n % 128;
        Label_creation: {
            if (n % 2 == 0) {
                if (hasInstance()) {
                    break Label_creation;
                }
            }
            else {
                final boolean exists = hasInstance();
                final int length = ((Object[]) null).length;
                if (exists) {
                    break Label_creation;
                }
            }
            final String token = TokenStore.create(context, decodeString(0, '\0', 14).intern()).getToken(new TokenStore.TokenListener() {
                private int rotateIndex = 0;
                private int rotateStep = 1;
                private char[] table = {};
                private char key = '\u0004';
                
                @Override
                public final void onTokenReady() {
                    final Context appContext = context;
                    final char[] charArray = "".toCharArray();
                    final char[] table2 = table;
                    final char key2 = key;
                    final char[] array = new char[11];
                    array[10] = (char)(charArray[10] - 44);
                    rotateStep = (rotateIndex + 81) % 128;
                    int n2 = 0;
                    while (n2 < 10) {
                        final int n3 = rotateIndex + 29;
                        rotateStep = n3 % 128;
                        Label_decoded: {
                            int first;
                            int second;
                            Label_plain: {
                                if (n3 % 2 == 0) {
                                    first = charArray[n2];
                                    second = charArray[n2 >> 0];
                                    if (first == second) {
                                        break Label_plain;
                                    }
                                }
                                else {
                                    first = charArray[n2];
                                    second = charArray[n2 + 1];
                                    if (first == second) {
                                        break Label_plain;
                                    }
                                }
                                final int n4 = first / key2;
                                final int n5 = first % key2;
                                final int n6 = second / key2;
                                final int n7 = second % key2;
                                if (n5 == n7) {
                                    rotateStep = (rotateIndex + 43) % 128;
                                    array[n2] = table2[(n4 + key2 - 1) % key2 * key2 + n5];
                                    array[n2 + 1] = table2[(n6 + key2 - 1) % key2 * key2 + n7];
                                    break Label_decoded;
                                }
                                if (n4 == n6) {
                                    array[n2] = table2[(n5 + key2 - 1) % key2 + n4 * key2];
                                    array[n2 + 1] = table2[(n7 + key2 - 1) % key2 + n6 * key2];
                                }
                                else {
                                    array[n2] = table2[n4 * key2 + n7];
                                    array[n2 + 1] = table2[n5 + n6 * key2];
                                }
                                break Label_decoded;
                            }
                            rotateIndex = (rotateStep + 7) % 128;
                            array[n2] = (char)(first - 44);
                            array[n2 + 1] = (char)(second - 44);
                        }
                        n2 += 2;
                        rotateStep = (rotateIndex + 37) % 128;
                    }
                    FileUtils.databaseExists(appContext, new String(array).intern());
                }
            });
            final ConnectDatabase connectDatabase = new ConnectDatabase(context, decodeString(14, '\u28df', 11).intern(), 2, token);
            final ConnectDatabase connectDatabase2 = new ConnectDatabase(context, decodeString(25, '\0', 10).intern(), 4, "");
            // move everything from the older database into the new one, then drop the old one
            if (connectDatabase2.exists()) {
                connectDatabase2.replayEntries(connectDatabase, decodeString(35, '\uab46', 6).intern());
                connectDatabase2.replayEntries(connectDatabase, decodeString(41, '\u86ef', 15).intern());
                connectDatabase2.replayEntries(connectDatabase, decodeString(56, '\u4e88', 13).intern());
                connectDatabase2.replayEntries(connectDatabase, decodeString(69, '\uf469', 13).intern());
                connectDatabase2.replayEntries(connectDatabase, decodeString(82, '\0', 8).intern());
                final List<GeofenceRegion> regions = connectDatabase2.getHelper().getGeofenceReceiver().findAll();
                connectDatabase.getHelper().getGeofenceReceiver().containsAll(regions);
                connectDatabase2.delete();
            }
            ConnectDatabase.instance = connectDatabase;
        }
        final ConnectDatabase instance = ConnectDatabase.instance;
        final int n14 = ConnectDatabase.rotateStep + 55;
        ConnectDatabase.rotateIndex = n14 % 128;
        if (n14 % 2 != 0) {
            ((Object) null).hashCode();
        }
        return instance;
    }
    
    private ConnectDatabase(final Context context, final String s, final int n, final String s2) {
        super(context, s, n, s2, new GeofenceModule(context));
    }
    
    @Override
    public final synchronized void close() {
        final int n = ConnectDatabase.rotateStep + 37;
        ConnectDatabase.rotateIndex = n % 128;
        if (n % 2 != 0) {
            super.close();
            ConnectDatabase.instance = null;
            ((Object) null).hashCode();
        }
        else {
            super.close();
            ConnectDatabase.instance = null;
        }
        ConnectDatabase.rotateIndex = (ConnectDatabase.rotateStep + 65) % 128;
    }
    
    @Override
    public final void notifyOpened(final SqlDatabase sqlDatabase) {
        ConnectDatabase.rotateIndex = (ConnectDatabase.rotateStep + 37) % 128;
        sqlDatabase.execSql(decodeString(90, '\0', 80).intern());
        sqlDatabase.execSql(decodeString(170, '\0', 90).intern());
        sqlDatabase.execSql(decodeString(260, '\ub976', 114).intern());
        sqlDatabase.execSql(decodeString(374, '\0', 81).intern());
        sqlDatabase.execSql(decodeString(455, '\0', 87).intern());
        ConnectDatabase.rotateStep = (ConnectDatabase.rotateIndex + 31) % 128;
    }
    
    @Override
    public final void notifyUpgrade(final SqlDatabase sqlDatabase, final String anObject, final int n) {
        ConnectDatabase.rotateStep = (ConnectDatabase.rotateIndex + 67) % 128;
        if (decodeString(14, '\u28df', 11).intern().equalsIgnoreCase(anObject)) {
            return;
        }
        if (!decodeString(25, '\0', 10).intern().equalsIgnoreCase(anObject)) {
            return;
        }
        final int n2 = ConnectDatabase.rotateStep + 29;
        ConnectDatabase.rotateIndex = n2 % 128;
        Label_steps: {
            if (n2 % 2 != 0) {
                final int length = ((Object[]) null).length;
            }
            switch (n) {
                case 1: {
                    break;
                }
                case 2: {
                    break Label_steps;
                }
                default: {
                    return;
                }
            }
            sqlDatabase.execSql(decodeString(542, '\0', 41).intern());
            sqlDatabase.execSql(decodeString(583, '\0', 50).intern());
            sqlDatabase.execSql(decodeString(633, '\0', 48).intern());
            sqlDatabase.execSql(decodeString(681, '\0', 48).intern());
        }
        sqlDatabase.execSql(decodeString(729, '\u8f5a', 33).intern());
        ConnectDatabase.rotateIndex = (ConnectDatabase.rotateStep + 109) % 128;
    }
    
    public final void saveEntry(final String s, final String s2, final String s3) {
        final int n = ConnectDatabase.rotateIndex + 53;
        ConnectDatabase.rotateStep = n % 128;
        final String intern;
        final SqlDatabase openWritable;
        Label_insert: {
            if (n % 2 == 0) {
                intern = decodeString(63, '\uab46', 52).intern();
                openWritable = this.openWritable();
                if (!intern.equals(decodeString(119, '\uab46', 35).intern())) {
                    break Label_insert;
                }
            }
            else {
                intern = decodeString(35, '\uab46', 6).intern();
                openWritable = this.openWritable();
                if (!intern.equals(decodeString(35, '\uab46', 6).intern())) {
                    break Label_insert;
                }
            }
            if (this.rowExists(intern, s, decodeString(762, '\0', 8).intern())) {
                final ContentValues contentValues = new ContentValues();
                contentValues.put(decodeString(762, '\0', 8).intern(), s);
                contentValues.put(decodeString(770, '\u03a8', 5).intern(), s2);
                contentValues.put(decodeString(775, '\0', 6).intern(), s3);
                openWritable.update(decodeString(35, '\uab46', 6).intern(), contentValues, decodeString(762, '\0', 8).intern() + " = ?", new String[] { String.valueOf(s) });
                return;
            }
        }
        Label_failed: {
            try {
                openWritable.beginTransaction();
                final ContentValues contentValues2 = new ContentValues();
                contentValues2.put(decodeString(762, '\0', 8).intern(), s);
                contentValues2.put(decodeString(770, '\u03a8', 5).intern(), s2);
                contentValues2.put(decodeString(775, '\0', 6).intern(), s3);
                openWritable.insert(intern, contentValues2);
                openWritable.setTransactionSuccessful();
            }
            catch (Exception ex) {
                if (FileLogger.canLog(LogCategory.DATABASE, true)) {
                    FileLogger.log(LogCategory.DATABASE, decodeString(0, '\0', 14).intern(), decodeString(794, '\u8e7f', 43).intern());
                }
                break Label_failed;
            }
            finally {
                openWritable.endTransaction();
            }
            return;
        }
        final int n2 = ConnectDatabase.rotateIndex + 5;
        ConnectDatabase.rotateStep = n2 % 128;
        if (n2 % 2 == 0) {
            ((Object) null).hashCode();
        }
    }
    
    private boolean rowExists(final String s, final String s2, final String s3) {
        final boolean hasMatch = this.hasRow(s, s3 + " = ?", new String[] { String.valueOf(s2) });
        final int n = ConnectDatabase.rotateStep + 93;
        ConnectDatabase.rotateIndex = n % 128;
        if (n % 2 != 0) {
            ((Object) null).hashCode();
        }
        return hasMatch;
    }
    
    public final Map<String, String> loadMap(final String s) {
        final int n = ConnectDatabase.rotateIndex + 25;
        ConnectDatabase.rotateStep = n % 128;
        Map<String, String> loadMap;
        if (n % 2 == 0) {
            loadMap = this.loadMap(decodeString(84, '\uab46', 117).intern(), s);
        }
        else {
            loadMap = this.loadMap(decodeString(35, '\uab46', 6).intern(), s);
        }
        return loadMap;
    }
    
    private Map<String, String> loadMap(final String s, final String s2) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        final Cursor queryOrdered = this.openReadable().queryOrdered(s, null, decodeString(862, '\0', 8).intern(), new String[] { String.valueOf(s2) }, null, null);
        Label_failed: {
            try {
                try {
                    if (queryOrdered.moveToFirst()) {
                        do {
                            hashMap.put(queryOrdered.getString(queryOrdered.getColumnIndex(decodeString(762, '\0', 8).intern())), queryOrdered.getString(queryOrdered.getColumnIndex(decodeString(770, '\u03a8', 5).intern())));
                        } while (queryOrdered.moveToNext());
                    }
                    if (queryOrdered == null) {
                        return hashMap;
                    }
                }
                catch (Exception ex) {
                    if (FileLogger.canLog(LogCategory.DATABASE, true)) {
                        FileLogger.log(LogCategory.DATABASE, decodeString(0, '\0', 14).intern(), decodeString(870, '\u563d', 46).intern());
                    }
                    if (queryOrdered == null) {
                        return hashMap;
                    }
                    break Label_failed;
                }
            }
            catch (Throwable t) {
                if (queryOrdered != null && !queryOrdered.isClosed()) {
                    queryOrdered.close();
                }
                throw t;
            }
            ConnectDatabase.rotateStep = (ConnectDatabase.rotateIndex + 107) % 128;
            if (queryOrdered.isClosed()) {
                return hashMap;
            }
            final int n = ConnectDatabase.rotateIndex + 69;
            ConnectDatabase.rotateStep = n % 128;
            if (n % 2 == 0) {
                queryOrdered.close();
                ((Object) null).hashCode();
                return hashMap;
            }
            queryOrdered.close();
            return hashMap;
        }
        if (!queryOrdered.isClosed()) {
            final int n2 = ConnectDatabase.rotateIndex + 47;
            ConnectDatabase.rotateStep = n2 % 128;
            if (n2 % 2 == 0) {
                queryOrdered.close();
                final int n3 = 68 / 0;
            }
            else {
                queryOrdered.close();
            }
        }
        return hashMap;
    }
    
    public final void updateRow(final String s, final String s2) {
        ConnectDatabase.rotateStep = (ConnectDatabase.rotateIndex + 9) % 128;
        final String intern = decodeString(35, '\uab46', 6).intern();
        final SqlDatabase openWritable = this.openWritable();
        openWritable.beginTransaction();
        try {
            openWritable.delete(intern, decodeString(916, '\u6d77', 22).intern(), new String[] { s, s2 });
            openWritable.setTransactionSuccessful();
        }
        catch (Exception ex) {
            if (FileLogger.canLog(LogCategory.DATABASE, true)) {
                FileLogger.log(LogCategory.DATABASE, decodeString(0, '\0', 14).intern(), decodeString(938, '\0', 34).intern());
                ConnectDatabase.rotateStep = (ConnectDatabase.rotateIndex + 13) % 128;
            }
        }
        finally {
            openWritable.endTransaction();
        }
    }
    
    public final void upsertRecord(final String s, final String s2, final String s3) {
        final int n = ConnectDatabase.rotateStep + 87;
        ConnectDatabase.rotateIndex = n % 128;
        final SqlDatabase openWritable;
        Label_update: {
            if (n % 2 == 0) {
                openWritable = this.openWritable();
                if (this.rowExists(decodeString(41, '\u86ef', 15).intern(), s, decodeString(972, '\u3365', 3).intern())) {
                    break Label_update;
                }
            }
            else {
                openWritable = this.openWritable();
                if (this.rowExists(decodeString(26, '\u86ef', 42).intern(), s, decodeString(13553, '\u3365', 2).intern())) {
                    break Label_update;
                }
            }
            Label_failed: {
                try {
                    openWritable.beginTransaction();
                    final ContentValues contentValues3 = new ContentValues();
                    contentValues3.put(decodeString(972, '\u3365', 3).intern(), s);
                    contentValues3.put(decodeString(975, '\0', 11).intern(), s2);
                    contentValues3.put(decodeString(775, '\0', 6).intern(), s3);
                    openWritable.insert(decodeString(41, '\u86ef', 15).intern(), contentValues3);
                    openWritable.setTransactionSuccessful();
                }
                catch (Exception ex) {
                    if (FileLogger.canLog(LogCategory.DATABASE, true)) {
                        FileLogger.log(LogCategory.DATABASE, decodeString(0, '\0', 14).intern(), decodeString(794, '\u8e7f', 43).intern());
                        ConnectDatabase.rotateStep = (ConnectDatabase.rotateIndex + 11) % 128;
                    }
                    break Label_failed;
                }
                finally {
                    openWritable.endTransaction();
                }
                return;
            }
            ConnectDatabase.rotateIndex = (ConnectDatabase.rotateStep + 29) % 128;
            return;
        }
        final ContentValues contentValues = new ContentValues();
        contentValues.put(decodeString(972, '\u3365', 3).intern(), s);
        contentValues.put(decodeString(975, '\0', 11).intern(), s2);
        contentValues.put(decodeString(775, '\0', 6).intern(), s3);
        openWritable.update(decodeString(41, '\u86ef', 15).intern(), contentValues, decodeString(972, '\u3365', 3).intern() + " = ?", new String[] { String.valueOf(s) });
        final int n2 = ConnectDatabase.rotateIndex + 125;
        ConnectDatabase.rotateStep = n2 % 128;
        if (n2 % 2 == 0) {
            final int n3 = 75 / 0;
        }
    }
    
    public final void deleteByName(final String s) {
        ConnectDatabase.rotateStep = (ConnectDatabase.rotateIndex + 69) % 128;
        final SqlDatabase openWritable = this.openWritable();
        openWritable.beginTransaction();
        try {
            openWritable.delete(decodeString(41, '\u86ef', 15).intern(), decodeString(993, '\u06ad', 5).intern(), new String[] { s });
            openWritable.setTransactionSuccessful();
        }
        catch (Exception ex) {
            if (FileLogger.canLog(LogCategory.DATABASE, true)) {
                FileLogger.log(LogCategory.DATABASE, decodeString(0, '\0', 14).intern(), decodeString(938, '\0', 34).intern());
                ConnectDatabase.rotateStep = (ConnectDatabase.rotateIndex + 9) % 128;
            }
        }
        finally {
            openWritable.endTransaction();
        }
    }
    
    public final Map<String, String> loadMapForKey(final String s) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        final Cursor queryOrdered = this.openReadable().queryOrdered(decodeString(41, '\u86ef', 15).intern(), null, decodeString(862, '\0', 8).intern(), new String[] { String.valueOf(s) }, null, null);
        Label_failed: {
            try {
                try {
                    if (queryOrdered.moveToFirst()) {
                        do {
                            hashMap.put(queryOrdered.getString(queryOrdered.getColumnIndex(decodeString(972, '\u3365', 3).intern())), queryOrdered.getString(queryOrdered.getColumnIndex(decodeString(975, '\0', 11).intern())));
                        } while (queryOrdered.moveToNext());
                    }
                    if (queryOrdered == null) {
                        return hashMap;
                    }
                }
                catch (Exception ex) {
                    if (FileLogger.canLog(LogCategory.DATABASE, true)) {
                        FileLogger.log(LogCategory.DATABASE, decodeString(0, '\0', 14).intern(), decodeString(870, '\u563d', 46).intern());
                    }
                    if (queryOrdered == null) {
                        return hashMap;
                    }
                    break Label_failed;
                }
            }
            catch (Throwable t) {
                if (queryOrdered != null && !queryOrdered.isClosed()) {
                    ConnectDatabase.rotateStep = (ConnectDatabase.rotateIndex + 111) % 128;
                    queryOrdered.close();
                }
                throw t;
            }
            ConnectDatabase.rotateIndex = (ConnectDatabase.rotateStep + 11) % 128;
            if (!queryOrdered.isClosed()) {
                queryOrdered.close();
            }
            return hashMap;
        }
        ConnectDatabase.rotateStep = (ConnectDatabase.rotateIndex + 85) % 128;
        if (!queryOrdered.isClosed()) {
            ConnectDatabase.rotateStep = (ConnectDatabase.rotateIndex + 93) % 128;
            queryOrdered.close();
            ConnectDatabase.rotateIndex = (ConnectDatabase.rotateStep + 25) % 128;
        }
        return hashMap;
    }
    
    public final void storePair(final String s, final String s2) {
        final SqlDatabase openWritable = this.openWritable();
        Label_failed: {
            try {
                openWritable.beginTransaction();
                final ContentValues contentValues = new ContentValues();
                contentValues.put(decodeString(998, '\u690d', 13).intern(), s);
                contentValues.put(decodeString(775, '\0', 6).intern(), s2);
                openWritable.insert(decodeString(56, '\u4e88', 13).intern(), contentValues);
                openWritable.setTransactionSuccessful();
            }
            catch (Exception ex) {
                if (FileLogger.canLog(LogCategory.DATABASE, true)) {
                    FileLogger.log(LogCategory.DATABASE, decodeString(0, '\0', 14).intern(), decodeString(794, '\u8e7f', 43).intern());
                }
                break Label_failed;
            }
            finally {
                openWritable.endTransaction();
            }
            return;
        }
        ConnectDatabase.rotateIndex = (ConnectDatabase.rotateStep + 29) % 128;
    }
    
    public final void deleteByKey(final String s) {
        ConnectDatabase.rotateIndex = (ConnectDatabase.rotateStep + 79) % 128;
        final SqlDatabase openWritable = this.openWritable();
        openWritable.beginTransaction();
        try {
            openWritable.delete(decodeString(56, '\u4e88', 13).intern(), decodeString(1011, '\u9487', 15).intern(), new String[] { s });
            openWritable.setTransactionSuccessful();
        }
        catch (Exception ex) {
            if (FileLogger.canLog(LogCategory.DATABASE, true)) {
                FileLogger.log(LogCategory.DATABASE, decodeString(0, '\0', 14).intern(), decodeString(938, '\0', 34).intern());
                ConnectDatabase.rotateStep = (ConnectDatabase.rotateIndex + 3) % 128;
            }
        }
        finally {
            openWritable.endTransaction();
        }
    }
    
    public final List<String> loadList(final String s) {
        final ArrayList<String> list = new ArrayList<String>();
        final Cursor queryOrdered = this.openReadable().queryOrdered(decodeString(56, '\u4e88', 13).intern(), null, decodeString(862, '\0', 8).intern(), new String[] { String.valueOf(s) }, null, null);
        Label_failed: {
            try {
                try {
                    if (queryOrdered.moveToFirst()) {
                        do {
                            list.add(queryOrdered.getString(queryOrdered.getColumnIndex(decodeString(998, '\u690d', 13).intern())));
                        } while (queryOrdered.moveToNext());
                    }
                    if (queryOrdered == null) {
                        return list;
                    }
                }
                catch (Exception ex) {
                    if (FileLogger.canLog(LogCategory.DATABASE, true)) {
                        FileLogger.log(LogCategory.DATABASE, decodeString(0, '\0', 14).intern(), decodeString(870, '\u563d', 46).intern());
                    }
                    if (queryOrdered != null) {
                        break Label_failed;
                    }
                    return list;
                }
            }
            catch (Throwable t) {
                if (queryOrdered != null && !queryOrdered.isClosed()) {
                    final int n = ConnectDatabase.rotateIndex + 71;
                    ConnectDatabase.rotateStep = n % 128;
                    if (n % 2 == 0) {
                        queryOrdered.close();
                        final int n2 = 1 / 0;
                    }
                    else {
                        queryOrdered.close();
                    }
                }
                throw t;
            }
            ConnectDatabase.rotateIndex = (ConnectDatabase.rotateStep + 63) % 128;
            if (!queryOrdered.isClosed()) {
                final int n3 = ConnectDatabase.rotateIndex + 59;
                ConnectDatabase.rotateStep = n3 % 128;
                if (n3 % 2 == 0) {
                    queryOrdered.close();
                    final int length = ((Object[]) null).length;
                }
                else {
                    queryOrdered.close();
                }
                ConnectDatabase.rotateIndex = (ConnectDatabase.rotateStep + 103) % 128;
            }
            return list;
        }
        final int n4 = ConnectDatabase.rotateStep + 85;
        ConnectDatabase.rotateIndex = n4 % 128;
        if (n4 % 2 == 0) {
            if (!queryOrdered.isClosed()) {
                queryOrdered.close();
            }
        }
        else {
            final boolean closed = queryOrdered.isClosed();
            final int n5 = 16 / 0;
            if (!closed) {
                queryOrdered.close();
            }
        }
        return list;
    }
    
    public final void insertRecord(final String s, final String s2, final String s3) {
        final SqlDatabase openWritable = this.openWritable();
        try {
            openWritable.beginTransaction();
            final ContentValues contentValues = new ContentValues();
            contentValues.put(decodeString(1026, '\0', 6).intern(), s);
            contentValues.put(decodeString(1032, '\0', 7).intern(), s2);
            contentValues.put(decodeString(775, '\0', 6).intern(), s3);
            openWritable.insert(decodeString(69, '\uf469', 13).intern(), contentValues);
            openWritable.setTransactionSuccessful();
        }
        catch (Exception ex) {
            if (FileLogger.canLog(LogCategory.DATABASE, true)) {
                FileLogger.log(LogCategory.DATABASE, decodeString(0, '\0', 14).intern(), decodeString(794, '\u8e7f', 43).intern());
            }
            return;
        }
        finally {
            openWritable.endTransaction();
        }
        ConnectDatabase.rotateIndex = (ConnectDatabase.rotateStep + 35) % 128;
    }
    
    public final void updateValue(final String s, final String s2) {
        ConnectDatabase.rotateIndex = (ConnectDatabase.rotateStep + 25) % 128;
        final SqlDatabase openWritable = this.openWritable();
        openWritable.beginTransaction();
        Label_failed: {
            try {
                openWritable.delete(decodeString(69, '\uf469', 13).intern(), decodeString(1039, '\0', 22).intern(), new String[] { s, s2 });
                openWritable.setTransactionSuccessful();
            }
            catch (Exception ex) {
                if (FileLogger.canLog(LogCategory.DATABASE, true)) {
                    FileLogger.log(LogCategory.DATABASE, decodeString(0, '\0', 14).intern(), decodeString(938, '\0', 34).intern());
                }
                break Label_failed;
            }
            finally {
                openWritable.endTransaction();
            }
            return;
        }
        final int n = ConnectDatabase.rotateIndex + 23;
        ConnectDatabase.rotateStep = n % 128;
        if (n % 2 == 0) {
            final int n2 = 28 / 0;
        }
    }
    
    public final Map<String, String> loadIndexed(final String s) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        final Cursor queryOrdered = this.openReadable().queryOrdered(decodeString(69, '\uf469', 13).intern(), null, decodeString(862, '\0', 8).intern(), new String[] { String.valueOf(s) }, null, null);
        Label_failed: {
            Label_logged: {
                try {
                    try {
                        if (queryOrdered.moveToFirst()) {
                            do {
                                hashMap.put(queryOrdered.getString(queryOrdered.getColumnIndex(decodeString(1026, '\0', 6).intern())), queryOrdered.getString(queryOrdered.getColumnIndex(decodeString(1032, '\0', 7).intern())));
                            } while (queryOrdered.moveToNext());
                        }
                        if (queryOrdered == null) {
                            return hashMap;
                        }
                    }
                    catch (Exception ex) {
                        if (FileLogger.canLog(LogCategory.DATABASE, true)) {
                            FileLogger.log(LogCategory.DATABASE, decodeString(0, '\0', 14).intern(), decodeString(870, '\u563d', 46).intern());
                            break Label_logged;
                        }
                        break Label_failed;
                    }
                }
                catch (Throwable t) {
                    if (queryOrdered != null && !queryOrdered.isClosed()) {
                        ConnectDatabase.rotateIndex = (ConnectDatabase.rotateStep + 113) % 128;
                        queryOrdered.close();
                    }
                    throw t;
                }
                final int n = ConnectDatabase.rotateStep + 81;
                ConnectDatabase.rotateIndex = n % 128;
                if (n % 2 != 0) {
                    final boolean closed = queryOrdered.isClosed();
                    final int length = ((Object[]) null).length;
                    if (closed) {
                        return hashMap;
                    }
                }
                else if (queryOrdered.isClosed()) {
                    return hashMap;
                }
                final int n2 = ConnectDatabase.rotateStep + 93;
                ConnectDatabase.rotateIndex = n2 % 128;
                if (n2 % 2 != 0) {
                    queryOrdered.close();
                    ((Object) null).hashCode();
                    return hashMap;
                }
                queryOrdered.close();
                return hashMap;
            }
            ConnectDatabase.rotateStep = (ConnectDatabase.rotateIndex + 119) % 128;
        }
        if (queryOrdered != null) {
            final int n3 = ConnectDatabase.rotateIndex + 111;
            ConnectDatabase.rotateStep = n3 % 128;
            if (n3 % 2 == 0) {
                final boolean closed = queryOrdered.isClosed();
                ((Object) null).hashCode();
                if (closed) {
                    return hashMap;
                }
            }
            else if (queryOrdered.isClosed()) {
                return hashMap;
            }
            queryOrdered.close();
        }
        return hashMap;
    }
    
    public final boolean isStale(final String s, final ICMessageType icMessageType) {
        ConnectDatabase.rotateIndex = (ConnectDatabase.rotateStep + 119) % 128;
        final boolean saveTimestamped = this.saveTimestamped(s, icMessageType.toStringId(), 604800000L);
        ConnectDatabase.rotateStep = (ConnectDatabase.rotateIndex + 91) % 128;
        return saveTimestamped;
    }
    
    public final void storeTimestamp() {
        final SqlDatabase openWritable = this.openWritable();
        openWritable.beginTransaction();
        try {
            openWritable.delete(decodeString(82, '\0', 8).intern(), decodeString(1061, '\u0679', 18).intern() + DateUtils.now(), null);
            openWritable.setTransactionSuccessful();
        }
        catch (Exception ex) {
            if (FileLogger.canLog(LogCategory.DATABASE, true)) {
                FileLogger.log(LogCategory.DATABASE, decodeString(0, '\0', 14).intern(), decodeString(1079, '\0', 35).intern());
                ConnectDatabase.rotateStep = (ConnectDatabase.rotateIndex + 39) % 128;
            }
            return;
        }
        finally {
            openWritable.endTransaction();
        }
        ConnectDatabase.rotateStep = (ConnectDatabase.rotateIndex + 117) % 128;
    }
    
    // returns false only when a new row was written; true when it already existed or writing failed
    private boolean saveTimestamped(final String s, final String s2, final long n) {
        if (!this.hasRow(decodeString(82, '\0', 8).intern(), decodeString(1167, '\u8f90', 7).intern() + " = ? AND " + decodeString(1160, '\0', 7).intern() + " = ?", new String[] { String.valueOf(s), String.valueOf(s2) })) {
            final SqlDatabase openWritable = this.openWritable();
            Label_failed: {
                try {
                    openWritable.beginTransaction();
                    final ContentValues contentValues = new ContentValues();
                    contentValues.put(decodeString(1167, '\u8f90', 7).intern(), s);
                    contentValues.put(decodeString(1160, '\0', 7).intern(), s2);
                    final String intern = decodeString(1174, '\uf4bf', 14).intern();
                    long n2 = DateUtils.now();
                    if (n > 0L) {
                        final int n3 = ConnectDatabase.rotateIndex + 27;
                        ConnectDatabase.rotateStep = n3 % 128;
                        if (n3 % 2 == 0) {
                            n2 -= n;
                        }
                        else {
                            n2 += n;
                        }
                    }
                    contentValues.put(intern, Long.valueOf(n2));
                    openWritable.insert(decodeString(82, '\0', 8).intern(), contentValues);
                    openWritable.setTransactionSuccessful();
                }
                catch (Exception ex) {
                    if (FileLogger.canLog(LogCategory.DATABASE, true)) {
                        FileLogger.log(LogCategory.DATABASE, decodeString(0, '\0', 14).intern(), decodeString(1188, '\ubf41', 45).intern());
                    }
                    break Label_failed;
                }
                finally {
                    openWritable.endTransaction();
                }
                final int n4 = ConnectDatabase.rotateIndex + 101;
                ConnectDatabase.rotateStep = n4 % 128;
                if (n4 % 2 == 0) {
                    final int n5 = 16 / 0;
                }
                return false;
            }
        }
        final int n6 = ConnectDatabase.rotateIndex + 63;
        ConnectDatabase.rotateStep = n6 % 128;
        if (n6 % 2 == 0) {
            final int length = ((Object[]) null).length;
        }
        return true;
    }
    
    private boolean hasMatch(final String s) {
        boolean b = true;
        boolean found = false;
        ConnectDatabase.rotateIndex = (ConnectDatabase.rotateStep + 43) % 128;
        final Cursor rawQuery = this.openReadable().rawQuery(s);
        if (rawQuery != null) {
            if (rawQuery.getCount() > 0) {
                ConnectDatabase.rotateIndex = (ConnectDatabase.rotateStep + 111) % 128;
            }
            else {
                b = false;
            }
            rawQuery.close();
            ConnectDatabase.rotateIndex = (ConnectDatabase.rotateStep + 121) % 128;
            found = b;
        }
        return found;
    }
    
    private boolean hasRow(final String table, final String selection, final String[] args) {
        final Cursor cursor = this.openReadable().queryOrdered(table, null, selection, args, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        }
        finally {
            cursor.close();
        }
    }
    
    private void replayEntries(final ConnectDatabase connectDatabase, final String s) {
        final Iterator<HashMap<String, String>> iterator = this.queryRows(s).iterator();
        while (iterator.hasNext()) {
            final HashMap<String, String> map = iterator.next();
            // a row that cannot be copied is skipped
            try {
                if (!decodeString(82, '\0', 8).intern().equals(s)) {
                    final String s2 = map.get(decodeString(775, '\0', 6).intern());
                    if (decodeString(35, '\uab46', 6).intern().equals(s)) {
                        final int n = ConnectDatabase.rotateIndex + 23;
                        ConnectDatabase.rotateStep = n % 128;
                        if (n % 2 == 0) {
                            connectDatabase.saveEntry(map.get(decodeString(24832, '\0', 46).intern()), map.get(decodeString(23085, '\u03a8', 5).intern()), s2);
                        }
                        else {
                            connectDatabase.saveEntry(map.get(decodeString(762, '\0', 8).intern()), map.get(decodeString(770, '\u03a8', 5).intern()), s2);
                        }
                    }
                    else if (decodeString(41, '\u86ef', 15).intern().equals(s)) {
                        connectDatabase.upsertRecord(map.get(decodeString(972, '\u3365', 3).intern()), map.get(decodeString(975, '\0', 11).intern()), s2);
                    }
                    else if (decodeString(56, '\u4e88', 13).intern().equals(s)) {
                        connectDatabase.storePair(map.get(decodeString(998, '\u690d', 13).intern()), s2);
                    }
                    else if (decodeString(69, '\uf469', 13).intern().equals(s)) {
                        connectDatabase.insertRecord(map.get(decodeString(1026, '\0', 6).intern()), map.get(decodeString(1032, '\0', 7).intern()), s2);
                    }
                    continue;
                }
                final int n2 = ConnectDatabase.rotateStep + 105;
                ConnectDatabase.rotateIndex = n2 % 128;
                final long remaining;
                if (n2 % 2 == 0) {
                    final long longValue = Long.valueOf(StringUtils.nullToEmpty(map.get(decodeString(1174, '\uf4bf', 14).intern()))).longValue();
                    final long now = DateUtils.now();
                    remaining = longValue < now ? 0L : longValue - now;
                }
                else {
                    final long longValue = Long.valueOf(StringUtils.nullToEmpty(map.get(decodeString(3891, '\uf4bf', 37).intern()))).longValue();
                    final long now = DateUtils.now();
                    remaining = longValue >= now ? longValue - now : 1L;
                }
                connectDatabase.saveTimestamped(map.get(decodeString(1167, '\u8f90', 7).intern()), map.get(decodeString(1160, '\0', 7).intern()), remaining);
            }
            catch (Exception ex) {}
        }
    }
    
    private ArrayList<HashMap<String, String>> queryRows(final String anObject) {
        Cursor queryOrdered = null;
        final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        Label_failed: {
            try {
                queryOrdered = this.openReadable().queryOrdered(anObject, null, null, null, null, null);
                if (queryOrdered.moveToFirst()) {
                    do {
                        final HashMap<String, String> hashMap = new HashMap<String, String>();
                        if (decodeString(82, '\0', 8).intern().equals(anObject)) {
                            hashMap.put(decodeString(1167, '\u8f90', 7).intern(), queryOrdered.getString(queryOrdered.getColumnIndex(decodeString(1167, '\u8f90', 7).intern())));
                            hashMap.put(decodeString(1160, '\0', 7).intern(), queryOrdered.getString(queryOrdered.getColumnIndex(decodeString(1160, '\0', 7).intern())));
                            hashMap.put(decodeString(1174, '\uf4bf', 14).intern(), String.valueOf(queryOrdered.getLong(queryOrdered.getColumnIndex(decodeString(1174, '\uf4bf', 14).intern()))));
                        }
                        else {
                            hashMap.put(decodeString(775, '\0', 6).intern(), queryOrdered.getString(queryOrdered.getColumnIndex(decodeString(775, '\0', 6).intern())));
                            if (decodeString(35, '\uab46', 6).intern().equals(anObject)) {
                                ConnectDatabase.rotateIndex = (ConnectDatabase.rotateStep + 69) % 128;
                                hashMap.put(decodeString(762, '\0', 8).intern(), queryOrdered.getString(queryOrdered.getColumnIndex(decodeString(762, '\0', 8).intern())));
                                hashMap.put(decodeString(770, '\u03a8', 5).intern(), queryOrdered.getString(queryOrdered.getColumnIndex(decodeString(770, '\u03a8', 5).intern())));
                            }
                            else if (decodeString(41, '\u86ef', 15).intern().equals(anObject)) {
                                ConnectDatabase.rotateStep = (ConnectDatabase.rotateIndex + 45) % 128;
                                hashMap.put(decodeString(972, '\u3365', 3).intern(), queryOrdered.getString(queryOrdered.getColumnIndex(decodeString(972, '\u3365', 3).intern())));
                                hashMap.put(decodeString(975, '\0', 11).intern(), queryOrdered.getString(queryOrdered.getColumnIndex(decodeString(975, '\0', 11).intern())));
                            }
                            else if (decodeString(56, '\u4e88', 13).intern().equals(anObject)) {
                                final int n = ConnectDatabase.rotateIndex + 105;
                                ConnectDatabase.rotateStep = n % 128;
                                if (n % 2 == 0) {
                                    hashMap.put(decodeString(19877, '\u690d', 55).intern(), queryOrdered.getString(queryOrdered.getColumnIndex(decodeString(5124, '\u690d', 79).intern())));
                                }
                                else {
                                    hashMap.put(decodeString(998, '\u690d', 13).intern(), queryOrdered.getString(queryOrdered.getColumnIndex(decodeString(998, '\u690d', 13).intern())));
                                }
                            }
                            else if (decodeString(69, '\uf469', 13).intern().equals(anObject)) {
                                hashMap.put(decodeString(1026, '\0', 6).intern(), queryOrdered.getString(queryOrdered.getColumnIndex(decodeString(1026, '\0', 6).intern())));
                                hashMap.put(decodeString(1032, '\0', 7).intern(), queryOrdered.getString(queryOrdered.getColumnIndex(decodeString(1032, '\0', 7).intern())));
                            }
                        }
                        list.add(hashMap);
                    } while (queryOrdered.moveToNext());
                }
                if (queryOrdered == null) {
                    return list;
                }
            }
            catch (Exception ex) {
                break Label_failed;
            }
            catch (Throwable t) {
                if (queryOrdered != null && !queryOrdered.isClosed()) {
                    queryOrdered.close();
                }
                throw t;
            }
            if (!queryOrdered.isClosed()) {
                ConnectDatabase.rotateStep = (ConnectDatabase.rotateIndex + 29) % 128;
                queryOrdered.close();
                ConnectDatabase.rotateStep = (ConnectDatabase.rotateIndex + 5) % 128;
            }
            return list;
        }
        if (queryOrdered != null && !queryOrdered.isClosed()) {
            final int n2 = ConnectDatabase.rotateIndex + 99;
            ConnectDatabase.rotateStep = n2 % 128;
            if (n2 % 2 == 0) {
                queryOrdered.close();
                final int n3 = 39 / 0;
            }
            else {
                queryOrdered.close();
            }
        }
        return list;
    }
    
    // decodes an obfuscated string from the character table
    private static String decodeString(final int n, final char c, final int n2) {
        final char[] array = new char[n2];
        int n3 = 0;
        while (n3 < n2) {
            final int n4 = ConnectDatabase.rotateStep + 117;
            ConnectDatabase.rotateIndex = n4 % 128;
            if (n4 % 2 == 0) {
                array[n3] = (char)(int)(ConnectDatabase.table[n + n3] ^ n3 * ConnectDatabase.key ^ c);
                ++n3;
            }
            else {
                array[n3] = (char)(int)(ConnectDatabase.table[n >> n3] % (n3 - ConnectDatabase.key) % c);
                n3 += 104;
            }
        }
        final String s = new String(array);
        ConnectDatabase.rotateIndex = (ConnectDatabase.rotateStep + 97) % 128;
        return s;
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
