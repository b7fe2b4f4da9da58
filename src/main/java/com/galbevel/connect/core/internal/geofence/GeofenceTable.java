package com.galbevel.connect.core.internal.geofence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.database.BaseDao;
import com.galbevel.connect.core.internal.database.DatabaseManager;
import com.galbevel.connect.core.internal.database.SqlDatabase;

import java.util.ArrayList;
import java.util.List;

public final class GeofenceTable extends BaseDao {

    private static int slotIndex = 0;
    private static int slotCounter = 1;
    private static long keySeed = 7177454500773989238L;
    private static char[] keyChars = {};

    public GeofenceTable(Context context, DatabaseManager.OwnerProvider ownerProvider) {
        super(context, decryptText("".length(), '\u0000', 12).intern(), ownerProvider);
        logTag = decryptText(12, '\u417b', 25).intern();
    }

    @Override
    public final void onCreate(SqlDatabase db) {
        int slot = slotIndex;
        slotCounter = (slot + 121) % 128;
        if (slot % 2 != 0) {
        }
        db.execSql(decryptText(37, '\u0000', 129).intern());
        int result = slotIndex;
        slotCounter = (result + 87) % 128;
        if (result % 2 == 0) {
        }
    }

    @Override
    public final void onUpgrade(SqlDatabase db, int oldVersion) {
        int slot = slotCounter;
        slotIndex = (slot + 1) % 128;
        if (slot % 2 != 0) {
        }
        switch (oldVersion) {
            case 1:
                db.execSql(decryptText(37, '\u0000', 129).intern());
            default:
                break;
        }
        int result = slotIndex;
        slotCounter = (result + 29) % 128;
        if (result % 2 == 0) {
        }
    }

    /**
     * Updates the row for the given key if it exists, otherwise inserts it.
     */
    public final boolean containsEntry(String keyIdentifier, String keyVal) {
        int slot = slotCounter + 111;
        slotIndex = slot % 128;
        if (slot % 2 != 0) {
            boolean hasKey = StringUtils.hasText(keyIdentifier);
            int trap = 23 / 0;
            switch (hasKey ? 1 : 0) {
                case 1:
                    break;
                default:
                    return false;
            }
        } else if (!StringUtils.hasText(keyIdentifier)) {
            return false;
        }

        if (StringUtils.hasText(keyVal)) {
            int input = slotIndex + 97;
            slotCounter = input % 128;
            if (input % 2 == 0) {
                String selection = decryptText(7888, '\u8d4e', 20).intern();
                String[] selectionArgs = new String[1];
                selectionArgs[1] = keyIdentifier;
                if (exists(selection, selectionArgs)) {
                    return update(buildValues(keyIdentifier, keyVal), decryptText(166, '\u8d4e', 13).intern(), new String[] {keyIdentifier});
                }
            } else {
                switch (exists(decryptText(166, '\u8d4e', 13).intern(), new String[] {keyIdentifier}) ? 1 : 0) {
                    case 1:
                        return update(buildValues(keyIdentifier, keyVal), decryptText(166, '\u8d4e', 13).intern(), new String[] {keyIdentifier});
                    default:
                        break;
                }
            }
            return insert(buildValues(keyIdentifier, keyVal)) > 0L;
        } else {
            return false;
        }
    }

    public final List<String> getKeys(String keyIdentifier) {
        List<String> keys = new ArrayList<>();

        List<Pair<String, String>> pairs = query(decryptText(179, '\u6eb8', 12).intern(), new String[] {keyIdentifier}, "", -1);

        int slot;
        if (StringUtils.hasItems(pairs)) {
            for (Pair<String, String> pair : pairs) {
                int input = slotIndex + 75;
                slotCounter = input % 128;
                if (input % 2 != 0) {
                    keys.add(pair.first);
                } else {
                    keys.add(pair.first);
                    ((Object) null).hashCode();
                }
            }
        }

        slot = slotIndex;
        slotCounter = (slot + 51) % 128;
        if (slot % 2 == 0) {
        }

        return keys;
    }

    public final boolean removeEntry(String keyIdentifier) {
        boolean result;
        int slot = slotCounter + 21;
        slotIndex = slot % 128;
        if (slot % 2 != 0) {
            String[] keyIdentifiers = new String[0];
            keyIdentifiers[0] = keyIdentifier;
            result = removeEntries(keyIdentifiers);
        } else {
            result = removeEntries(new String[]{keyIdentifier});
        }

        slot = slotIndex + 57;
        slotCounter = slot % 128;
        if (slot % 2 != 0) {

        } else {
            ((Object) null).hashCode();
        }

        return result;
    }

    public final boolean removeEntries(String[] keyIdentifiers) {
        int slot = slotIndex + 39;
        int length;
        slotCounter = slot % 128;
        if (slot % 2 == 0) {
            length = keyIdentifiers.length;
            int trap = 47 / 0;
            switch (length <= 0 ? 0 : 1) {
                case 1:
                    return delete(decryptText(191, '\uba68', 10).intern() + buildPlaceholders(length), keyIdentifiers);
                default:
                    break;
            }
        } else {
            length = keyIdentifiers.length;
            if (length > 0) {
                return delete(decryptText(191, '\uba68', 10).intern() + buildPlaceholders(length), keyIdentifiers);
            }
        }

        slot = slotCounter + 7;
        slotIndex = slot % 128;
        if (slot % 2 != 0) {
            length = ((Object[]) null).length;
            return false;
        }
        return false;
    }

    public final boolean clearAll() {
        int slot = slotCounter;
        slotIndex = (slot + 7) % 128;
        if (slot % 2 != 0) {
        }

        boolean deleted;
        deleted = delete(null, null);
        int result = slotIndex + 83;
        slotCounter = result % 128;
        if (result % 2 != 0) {
        } else {
            ((Object) null).hashCode();
        }
        return deleted;
    }

    @Override
    public final Object readRow(Cursor cursor) {
        int slotNum = slotCounter;
        slotIndex = (slotNum + 103) % 128;
        if (slotNum % 2 != 0) {
        }
        Pair<String, String> pair = toPair(cursor);
        int slot = slotIndex;
        slotCounter = (slot + 25) % 128;
        if (slot % 2 != 0) {
        }
        return pair;
    }

    private Pair<String, String> toPair(Cursor cursor) {
        Pair<String, String> pair;
        try {
            pair = new Pair<>(cursor.getString(cursor.getColumnIndexOrThrow(decryptText(201, '\u0000', 10).intern())), cursor.getString(cursor.getColumnIndexOrThrow(decryptText(191, '\uba68', 10).intern())));
            int slotNum = slotIndex + 101;
            slotCounter = slotNum % 128;
        } catch (Exception e) {
            if (FileLogger.canLog(LogCategory.GEOFENCE, true)) {
                FileLogger.logThrowable(LogCategory.GEOFENCE, logTag, decryptText(211, '\u0000', 31).intern(), e);
            }
            pair = null;
        }
        int slot = slotCounter + 95;
        slotIndex = slot % 128;
        if (slot % 2 == 0) {
            return pair;
        } else {
            int length = ((Object[]) null).length;
            return pair;
        }
    }

    private ContentValues buildValues(String key, String val) {
        ContentValues values = new ContentValues();
        try {
            values.put(decryptText(201, '\u0000', 10).intern(), key);
            values.put(decryptText(191, '\uba68', 10).intern(), val);
        } catch (Exception e) {
            if (FileLogger.canLog(LogCategory.GEOFENCE, true)) {
                FileLogger.logThrowable(LogCategory.GEOFENCE, logTag, decryptText(242, '\u152d', 38).intern(), e);
            }
            return values;
        }
        int slot = slotIndex;
        slotCounter = (slot + 79) % 128;
        if (slot % 2 == 0) {

        }
        return values;
    }

    // Builds the placeholder list for a where clause with the given number of arguments.
    private static String buildPlaceholders(int length) {
        StringBuilder placeholder = new StringBuilder(decryptText(280, '\u8738', 5).intern());

        int slot = slotIndex;
        slotCounter = (slot + 119) % 128;

        for (int i = 0; i < length - 1; i++) {
            int input = slotIndex;
            slotCounter = (input + 93) % 128;
            placeholder.append(decryptText(285, '\u4086', 2).intern());
            placeholder.append(decryptText(287, '\u8e75', 1).intern());
        }

        placeholder.append(decryptText(285, '\u4086', 2).intern()).append(decryptText(288, '\u6dbf', 2).intern());

        return placeholder.toString();
    }

    // Decodes len characters of keyChars starting at offset.
    private static String decryptText(int offset, char sharedKey, int len) {
        char[] response;
        int i;
        int slot = slotCounter;
        slotIndex = (slot + 65) % 128;
        if (slot % 2 != 0) {
            response = new char[len];
            i = 0;
        } else {
            response = new char[len];
            i = 0;
        }
        for (; i < len; i++) {
            response[i] = (char) (keyChars[offset + i] ^ (i * keySeed) ^ sharedKey);
        }
        String value = new String(response);

        int input = slotCounter + 87;
        slotIndex = input % 128;
        if (input % 2 != 0) {
            ((Object) null).hashCode();
        }
        return value;
    }
}
