package com.galbevel.connect.core.internal.messaging.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.IMIconnect;
import com.galbevel.connect.core.enums.ICMessageStatus;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.database.BaseDao;
import com.galbevel.connect.core.internal.database.DatabaseManager;
import com.galbevel.connect.core.internal.database.SqlDatabase;
import com.galbevel.connect.core.messaging.ICMessage;
import com.galbevel.connect.core.messaging.ICThread;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class MessageTable extends BaseDao {

    public static final class Query {
        public String[] selectionArgs;

        public String selection;

        public Query(final String sel, final String[] args) {
            final String uid = IMIconnect.isRegistered() ? IMIconnect.getDeviceProfile().getAppUserId() : "";

            if (!StringUtils.isNotEmpty(uid)) {
                selection = sel;
                selectionArgs = args;
                return;
            }

            if (StringUtils.isEmpty(sel)) {
                selection = decodeText(7, 9, 290, "", false).intern();
            } else {
                final String intern = decodeText(1, 5, 249, "", false).intern();
                final String intern1 = decodeText(5, 7, 300, "", true).intern();
                selection = sel + intern + intern1 + decodeText(2, 2, 256, "", false).intern();
            }

            if (StringUtils.isEmptyArray(args)) {
                selectionArgs = new String[]{uid};
            } else {
                selectionArgs = Arrays.copyOf(args, args.length + 1);
                selectionArgs[args.length] = uid;
            }
        }

        // Decodes a string constant: shifts each char, then optionally rotates and reverses the result.
        private static String decodeText(int pos, int len, int offset, String str, boolean reverse) {
            final char[] chars = str.toCharArray();
            char[] cs = new char[len];

            int j = 0;
            while (j < len) {
                int i2 = (stateB + 69) % 128;
                stateA = i2;
                cs[j] = (char) (chars[j] + offset);
                cs[j] = (char) (cs[j] - xorKey);
                j += 1;
            }

            if (pos > 0) {
                int i3 = (stateA + 25) % 128;
                stateB = i3;
                if (i3 % 2 == 0) {
                    char[] cs2 = new char[len];
                    System.arraycopy(cs, 0, cs2, 0, len);
                    System.arraycopy(cs2, 1, cs, len >> pos, pos);
                    System.arraycopy(cs2, pos, cs, 1, len >> pos);
                } else {
                    char[] cs3 = new char[len];
                    System.arraycopy(cs, 0, cs3, 0, len);
                    System.arraycopy(cs3, 0, cs, len - pos, pos);
                    System.arraycopy(cs3, pos, cs, 0, len - pos);
                }
            }

            if (reverse) {
                char[] reversed = new char[len];
                int i4 = (stateA + 13) % 128;
                stateB = i4;

                for (int i5 = 0; i5 < len; i5 += 1) {
                    reversed[i5] = cs[(len - i5) - 1];
                }
                cs = reversed;
            }

            return new String(cs);
        }

        public static boolean hasAppUserId() {
            String id = "";
            int i2 = (stateA + 95) % 128;
            stateB = i2;
            if (i2 % 2 != 0) {
            }

            int i = IMIconnect.isRegistered() ? 41 : 64;
            switch (i) {
                case 64:
                    id = "";
                    int i3 = (stateB + 5) % 128;
                    stateA = i3;
                    break;
                case 41:
                    i2 = (stateB + 7) % 128;
                    stateA = i2;

                    id = IMIconnect.getDeviceProfile().getAppUserId();
                    break;
            }

            boolean hasId = StringUtils.isNotEmpty(id);

            i2 = (stateA + 13) % 128;
            stateB = i2;

            return hasId;
        }

        public static final String getAppUserId2() {
            String id = "";

            int i2 = (stateA + 45) % 128;
            stateB = i2;

            int i = IMIconnect.isRegistered() ? 67 : 86;
            switch (i) {
                case 67:
                    id = IMIconnect.getDeviceProfile().getAppUserId();
                    break;
                case 86:
                    int i3 = (stateB + 99) % 128;
                    stateA = i3;
                    break;
            }

            return id;
        }

        private static int stateA = 0;

        private static int stateB = 1;

        private static int xorKey = 194;

    }

    @Override
    public final Object readRow(Cursor c) {
        return readMessage(c);
    }

    public MessageTable(Context ctx, DatabaseManager.OwnerProvider ownerProvider) {
        super(ctx, decodeString(0, (char) 0, 14).intern(), ownerProvider);
        logTag = decodeString(14, (char) 0, 14).intern();
    }

    @Override
    public final void onCreate(SqlDatabase db) {
        int i = (nextIndex + 115) % 128;
        currentIndex = i;
        if (i % 2 == 0) {
            db.execSql(decodeString(102, (char) 7744, 775).intern());
        } else {
            db.execSql(decodeString(28, (char) 7744, 214).intern());
        }

        int i2 = (nextIndex + 123) % 128;
        currentIndex = i2;
        if (i2 % 2 == 0) {
            ((MessageTable) null).superHashCode();
        }
    }

    @Override
    public final void onUpgrade(SqlDatabase db, int oldVersion) {
        int i3 = (nextIndex + 53) % 128;
        currentIndex = i3;
        int i = i3 % 2 != 0 ? 20 : 82;

        switch (i) {
            case 20:
                switch (oldVersion) {
                    case 1:
                        db.execSql(decodeString(242, (char) 0, 90).intern());
                        break;
                }
                break;
            case 82:
                int i5 = 82 / 0;
                switch (oldVersion) {
                    case 1:
                        db.execSql(decodeString(242, (char) 0, 90).intern());
                        break;
                }
                break;
        }

        int i4 = (currentIndex + 93) % 128;
        nextIndex = i4;
    }

    public final boolean isStored(ICMessage message) {
        boolean didUpdate = false;

        int i = (nextIndex + 13) % 128;
        currentIndex = i;

        int messageIsNull = message == null ? 1 : 0;
        switch (messageIsNull) {
            case 0:
                boolean notEmpty = StringUtils.isNotEmpty(message.getTransactionId());
                if (notEmpty) {
                    int i2 = (currentIndex + 91) % 128;
                    nextIndex = i2;
                    boolean found;
                    if (i2 % 2 == 0) {
                        found = exists(decodeString(332, (char) 54584, 11).intern(), new String[]{message.getTransactionId()});
                    } else {
                        String selection = decodeString(32573, (char) 54584, 73).intern();
                        String[] args = new String[0];
                        args[0] = message.getTransactionId();
                        found = exists(selection, args);
                    }

                    if (!found) {
                        long id = insert(toContentValues(message));
                        if (id > 0L) {
                            int i3 = (nextIndex + 53) % 128;
                            currentIndex = i3;
                            didUpdate = true;
                        }
                    } else {
                        didUpdate = update(toContentValues(message), decodeString(332, (char) 54584, 11).intern(), new String[]{message.getTransactionId()});
                        int i3 = (nextIndex + 105) % 128;
                        currentIndex = i3;
                    }

                }
                break;
        }

        return didUpdate;
    }

    public final boolean allStored(List<ICMessage> messages) {

        int i = (nextIndex + 65) % 128;
        currentIndex = i;
        int i2 = StringUtils.isNotEmptyList(messages) ? 39 : 27;

        boolean allStored = false;
        switch (i2) {
            case 39:
                allStored = true;

                Iterator<ICMessage> iterator = messages.iterator();

                int i3 = (nextIndex + 101) % 128;
                currentIndex = i3;

                while (iterator.hasNext()) {
                    if (!isStored(iterator.next())) {
                        i3 = (nextIndex + 87) % 128;
                        currentIndex = i3;
                        allStored = false;
                    }
                }
                break;
            case 27:
                break;
        }

        return allStored;
    }

    public final ICMessage findByTransactionId(String transactionId) {
        int i = (nextIndex + 25) % 128;
        currentIndex = i;

        ICMessage m = (ICMessage) queryFirst(decodeString(332, (char) 54584, 11).intern(), new String[]{transactionId}, null);

        int i2 = (currentIndex + 3) % 128;
        nextIndex = i2;

        return m;
    }

    public final List<ICMessage> getMessages(String threadId, Date priorTo, int limit) {
        int i = (nextIndex + 23) % 128;
        currentIndex = i;
        int i2 = i % 2 != 0 ? 18 : 90;

        List<ICMessage> messages;
        switch (i2) {
            default:
                messages = queryMessages(threadId, priorTo, null, limit);
                break;
            case 90:
                messages = queryMessages(threadId, priorTo, null, limit);
                ((MessageTable) null).superHashCode();
                break;
        }

        return messages;
    }

    public final List<ICMessage> queryMessages(String threadId, Date fromDate, Date toDate, int limit) {
        int i2 = 0;

        if (toDate == null) {
            i2 = 90;
        } else {
            i2 = 0;
        }

        long toMillis = i2 != 0 ? 0L : toDate.getTime();

        long fromMillis;
        if (fromDate == null) {
            i2 = (currentIndex + 51) % 128;
            nextIndex = i2;
            fromMillis = 0L;
        } else {
            fromMillis = fromDate.getTime();
        }

        List<ICMessage> existingMessages = null;

        if (toMillis > 0) {
            i2 = (currentIndex + 69) % 128;
            nextIndex = i2;
            boolean inRange = i2 % 2 != 0 ? fromMillis > 1L : fromMillis > 0L;
            if (inRange) {
                existingMessages = queryList(decodeString(343, (char) 0, 56).intern(), new String[]{threadId, String.valueOf(fromMillis), String.valueOf(toMillis)}, limit);
                int i3 = (nextIndex + 13) % 128;
                currentIndex = i3;
                if (i3 % 2 == 0) {
                    int length = ((Object[]) null).length;
                }
                return existingMessages;
            }
        }

        if (toMillis > 0) {
            i2 = (currentIndex + 73) % 128;
            nextIndex = i2;
            if (i2 % 2 != 0) {
                String selection = decodeString(8866, (char) 5482, 71).intern();
                String[] args = new String[4];
                args[0] = threadId;
                args[1] = String.valueOf(toMillis);
                existingMessages = queryList(selection, args, limit);
            } else {
                existingMessages = queryList(decodeString(399, (char) 5482, 33).intern(), new String[]{threadId, String.valueOf(toMillis)}, limit);
            }
        } else if (fromMillis > 0) {
            i2 = (currentIndex + 67) % 128;
            nextIndex = i2;

            if (i2 % 2 != 0) {
                String selection = decodeString(19753, (char) 0, 62).intern();
                String[] args = new String[4];
                args[1] = threadId;
                args[1] = String.valueOf(fromMillis);
                existingMessages = queryList(selection, args, limit);
            } else {
                existingMessages = queryList(decodeString(432, (char) 0, 33).intern(), new String[]{threadId, String.valueOf(fromMillis)}, limit);
            }
        } else {
            existingMessages = queryList(decodeString(465, (char) 51894, 11).intern(), new String[]{threadId}, limit);
        }

        return existingMessages;
    }

    public final boolean hasRows(String conversationId) {
        int i = (nextIndex + 27) % 128;
        currentIndex = i;

        boolean deleted = delete(decodeString(332, (char) 54584, 11).intern(), new String[0]);
        int i2 = (nextIndex + 35) % 128;
        currentIndex = i2;
        if (i2 % 2 == 0) {
            ((MessageTable) null).superHashCode();
        }

        return deleted;
    }

    public final int countMatching(String threadId) {
        int count = 0;
        int i = (currentIndex + 47) % 128;
        nextIndex = i;
        int i2 = i % 2 != 0 ? 76 : 93;

        switch (i2) {
            case 76:
                boolean registered = Query.hasAppUserId();
                int i4 = 86 / 0;
                if (!registered) {
                    return 0;
                }
                break;
            case 93:
                if (!Query.hasAppUserId()) {
                    return 0;
                }
                break;
        }

        Query query = new Query(decodeString(476, (char) 18735, 12).intern(), new String[]{threadId});
        count = count(query.selection, query.selectionArgs);
        int i3 = (currentIndex + 103) % 128;
        nextIndex = i3;
        if (i3 % 2 != 0) {
            ((MessageTable) null).superHashCode();
        }
        return count;
    }

    public final int countReadInThread(String threadId) {
        int i = 0;
        int i2 = (nextIndex + 41) % 128;
        currentIndex = i2;
        int i3 = i2 % 2 == 0 ? 84 : 70;

        boolean hasId;
        switch (i3) {
            case 84:
                hasId = Query.hasAppUserId();
                ((MessageTable) null).superHashCode();
                break;
            default:
                hasId = Query.hasAppUserId();
                break;
        }

        if (!hasId) {
            int i4 = (nextIndex + 91) % 128;
            currentIndex = i4;
            if (i4 % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            return i;
        }

        final Query query = new Query(
            decodeString(488, (char) 0, 50).intern(),
            new String[]{threadId, "", String.valueOf(ICMessageStatus.Read.getInt())}
        );

        i = count(query.selection, query.selectionArgs);

        return i;
    }

    public final int countRead() {
        int i2 = (currentIndex + 35) % 128;
        nextIndex = i2;
        int i3 = i2 % 2 != 0 ? 34 : 24;

        boolean hasId;
        switch (i3) {
            case 34:
                hasId = Query.hasAppUserId();
                ((MessageTable) null).superHashCode();
                break;
            default:
                hasId = Query.hasAppUserId();
                break;
        }

        if (hasId) {
            final Query query = new Query(
                    decodeString(538, (char) 48384, 33).intern(),
                    new String[]{"", String.valueOf(ICMessageStatus.Read.getInt())}
            );

            return countGrouped(query.selection, query.selectionArgs, decodeString(571, (char) 50264, 9).intern());
        }

        int i4 = (nextIndex + 13) % 128;
        currentIndex = i4;
        return 0;
    }

    public final List<ICThread> getThreads(final int limit) {
        int i = (currentIndex + 53) % 128;
        nextIndex = i;
        int i2 = i % 2 != 0 ? 99 : 41;

        boolean hasId;
        switch (i2) {
            case 99:
                hasId = Query.hasAppUserId();
                int length = ((Object[]) null).length;
                break;
            default:
                hasId = Query.hasAppUserId();
                break;
        }

        if (hasId) {
            final Query query = new Query(
                    decodeString(538, (char) 48384, 33).intern(),
                    new String[]{"", String.valueOf(ICMessageStatus.Read.getInt())}
            );

            List<ICMessage> messages = query(query.selection, query.selectionArgs, decodeString(580, (char) 15089, 19).intern(), limit);
            final List<ICThread> threads = new ArrayList<>();

            for (final ICMessage message : messages) {
                threads.add(message.getThread());
            }
            return threads;
        }

        List<ICThread> threadList = new ArrayList<>();
        int i3 = (currentIndex + 39) % 128;
        nextIndex = i3;
        return threadList;
    }

    public final List<ICMessage> getAllMessages() {
        int i = (nextIndex + 19) % 128;
        currentIndex = i;

        final List<ICMessage> msgs = query(null, null, null, 0);

        int i2 = (currentIndex + 119) % 128;
        nextIndex = i2;
        if (i2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }

        return msgs;
    }

    public final boolean hasMessages() {
        final Query query = new Query(null, null);
        boolean hasMessages = delete(query.selection, query.selectionArgs);

        int i = (nextIndex + 3) % 128;
        currentIndex = i;

        return hasMessages;
    }

    private ICMessage readMessage(Cursor cursor) {
        ICMessage m = null;

        try {
            final String json = cursor.getString(cursor.getColumnIndexOrThrow(decodeString(599, (char) 62010, 8).intern()));

            m = ICMessage.fromJSON(new JSONObject(json));

        } catch (Exception e) {
            if (FileLogger.canLog(LogCategory.ERROR, true)) {
                FileLogger.logThrowable(
                    LogCategory.ERROR, 
                    logTag,
                    decodeString(607, (char) 0, 31).intern(), 
                    e
                );

            }
            return m;
        }

        int i = (currentIndex + 11) % 128;
        nextIndex = i;
        return m;
    }

    private List<ICMessage> queryList(String selection, String[] selectionArgs, int limit) {
        int i2 = (nextIndex + 91) % 128;
        currentIndex = i2;

        List<ICMessage> messages;
        
        if (Query.hasAppUserId()) {
            Query query = new Query(selection, selectionArgs);
            messages = this.query(query.selection, query.selectionArgs, decodeString(580, (char) 15089, 19).intern(), limit);
        } else {
            messages = new ArrayList<>();

            int i3 = (currentIndex + 43) % 128;
            nextIndex = i3;
            if (i3 % 2 != 0) {
                int i4 = 80 / 0;
            }
        }

        return messages;
    }

    private ContentValues toContentValues(ICMessage message) {
        ContentValues values = new ContentValues();
        
        try {
            values.put(decodeString(638, (char) 10436, 7).intern(), message.getUserId());
            values.put(decodeString(571, (char) 50264, 9).intern(), message.getThread().getId());
            values.put(decodeString(599, (char) 62010, 8).intern(), message.toJSON().toString());
            values.put(decodeString(645, (char) 0, 8).intern(), message.getTransactionId());

            Date date = message.getSubmittedAt();
            final String dateKey = decodeString(653, (char) 57988, 14).intern();
            if (date == null) {
                date = message.getCreatedAt();
                int i = (currentIndex + 107) % 128;
                nextIndex = i;
            }
            values.put(dateKey, date == null ? 0L : date.getTime());
            values.put(decodeString(667, (char) 39397, 8).intern(), message.isOutgoing() ? 1 : 0);
            values.put(decodeString(675, (char) 0, 14).intern(), message.getStatus().getInt());

            int i = (currentIndex + 101) % 128;
            nextIndex = i;

        } catch (Exception e) {
            if (FileLogger.canLog(LogCategory.ERROR, true)) {
                FileLogger.logThrowable(
                    LogCategory.ERROR, 
                    logTag,
                    decodeString(689, (char) 0, 38).intern(), 
                    e
                );
            }
        }
        return values;
    }

    // Decodes a string constant from the packed character table.
    private static String decodeString(int pos, char key, int len) {
        int i2 = (nextIndex + 35) % 128;
        currentIndex = i2;
        int i = i2 % 2 == 0 ? 10 : 79;

        char[] seq;
        int i3;
        switch (i) {
            case 10:
                seq = new char[len];
                i3 = 1;
                break;
            default:
                seq = new char[len];
                i3 = 0;
                break;
        }

        for (; i3 < len; i3 += 1) {
            seq[i3] = (char) (key ^ i3 * decodeSeed ^ decodeChars[pos + i3]);
            int i4 = (nextIndex + 7) % 128;
            currentIndex = i4;
        }
        
        return new String(seq);
    }
    private static char[] decodeChars;
    private static long decodeSeed;
    private static int nextIndex;
    private static int currentIndex;
    
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
    
    private int superHashCode() {
        return super.hashCode();
    }

    
    private static void initStatics() {
        nextIndex = 0;
        currentIndex = 1;

        try {
            char[] ch = new char[727];
            ByteBuffer.wrap("".getBytes("")).asCharBuffer().get(ch, 0, 727);
            decodeChars = ch;
            decodeSeed = -2578186236267364410L;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    static {
        initStatics();
    }
}
