/*
 * Builds MessageCache database managers, each with its own StoreProvider, either for a client id
 * obtained through TokenStore or for a client id the caller supplies. Both public factories go
 * through createMergedInstance. It opens a second manager and, if that database exists, copies its
 * messages into the new one, hands its threads to the new thread store, and deletes it. Database
 * names and error text come from decode, which maps bytes through a static table and key.
 */
package com.galbevel.connect.core.internal.messaging.cache;

import android.content.Context;

import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.enums.ICErrorCode;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.crypto.FileUtils;
import com.galbevel.connect.core.internal.crypto.TokenStore;
import com.galbevel.connect.core.internal.database.DatabaseManager;
import com.galbevel.connect.core.messaging.ICMessage;
import com.galbevel.connect.core.messaging.ICThread;

import java.util.List;

public final class MessageCache extends DatabaseManager<StoreProvider> {

    /**
     * Passes legacy as true, so the old database is looked up with an empty client id instead of
     * the new one.
     */
    public static synchronized MessageCache getInstance(Context context) {
        return createMergedInstance(context, TokenStore.create(context, decode("").intern()).getToken(new TokenStore.TokenListener() {

            @Override
            public final void onTokenReady() {
                // the first char seeds the XOR mask applied to the rest
                char[] encoded = "".toCharArray();
                // The first char is the seed and is not part of the output, so the result is one
                // char shorter than the input.
                char seed = encoded[0];
                char[] decoded = new char[encoded.length - 1];
                for (int i = 1; i < encoded.length; i++) {
                    // Each char is XORed with its index times the seed and with listenerMask, then
                    // narrowed to a char.
                    decoded[i - 1] = (char) (encoded[i] ^ i * seed ^ listenerMask);
                }

                FileUtils.databaseExists(context, new String(decoded).intern());

            }
        }), true);
    }

    public static synchronized MessageCache getInstanceFor(Context context, String clientId) throws ICException {
        // A blank client id is rejected with InvalidParameterValue before any database is opened.
        if (StringUtils.isBlank(clientId)) {
            throw new ICException(ICErrorCode.InvalidParameterValue, decode("").intern());
        }

        return createMergedInstance(context, clientId, false);
    }

    /**
     * Order matters: everything is read from oldDb and written into newDb before oldDb.delete()
     * runs, so deleting earlier would lose the preserved messages.
     */
    private static synchronized MessageCache createMergedInstance(Context context, String newClientId, boolean legacy) {
        MessageCache newDb = new MessageCache(context, decode("").intern(), newClientId);
        // With legacy true the old manager gets an empty client id; otherwise it reuses
        // newClientId.
        DatabaseManager<StoreProvider> oldDb = new MessageCache(context, decode("").intern(), legacy ? "" : newClientId);

        // When no old database exists, nothing is copied or deleted and the fresh manager is
        // returned unchanged.
        if (oldDb.exists()) {
            List<ICMessage> messagesToPreserve = oldDb.getHelper().getMessageStore().getAllMessages();
            List<ICThread> threadsToPreserve = oldDb.getHelper().getThreadStore().getAllThreads();

            newDb.getHelper().getMessageStore().allStored(messagesToPreserve);
            newDb.getHelper().getThreadStore().deleteThreads(threadsToPreserve);
            oldDb.delete();
        }

        return newDb;
    }

    private MessageCache(Context context, String name, String clientId) {
        // Schema version is fixed at 1.
        super(context, name, 1, clientId, new StoreProvider(context));
    }

    private static long listenerMask = -2359901234005105285L;

    private static char[] decodeTable = {};
    private static int decodeKey = 119;

    private static String decode(String s) {
        try {
            byte[] bytes = s.getBytes("");
            char[] table = decodeTable;
            int key = decodeKey;

            // bytes are read back to front and mapped through the table
            char[] result = new char[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                // Output char i comes from table[b + 127] - key, where b is the byte at the
                // mirrored position; a byte of -127 reads index 0 and a byte of 127 reads index
                // 254.
                result[i] = (char) (table[bytes[bytes.length - 1 - i] + 127] - key);
            }

            return new String(result);
        } catch (Throwable t) {
            // Any failure, checked or unchecked, is rethrown without wrapping.
            throw rethrow(t);
        }
    }

    /**
     * The cast to the generic T lets a checked exception escape without a throws clause; the
     * RuntimeException return type only lets callers write throw rethrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
