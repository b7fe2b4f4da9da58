/*
 * Supplies the thread and message DAOs for a MessageCache, and on construction deciphers a stored
 * name with CharTeaDecipher under four char keys. The stores are created only in attach, so until
 * it runs the getters return null and getComponents returns an array of nulls.
 */
package com.galbevel.connect.core.internal.messaging.cache;

import android.content.Context;

import com.d.c.CharTeaDecipher;
import com.galbevel.connect.core.internal.database.BaseDao;
import com.galbevel.connect.core.internal.database.DatabaseManager;
import com.galbevel.connect.core.internal.database.DatabaseModule;

public final class StoreProvider extends DatabaseModule {

    private static char cipherKey0 = '\u099e';
    private static char cipherKey1 = '\ub0ad';
    private static char cipherKey2 = '\u3ef2';
    private static char cipherKey3 = '\ud3fa';

    private ThreadStore threadStore;

    private MessageTable messageStore;

    private String decodedName;

    public StoreProvider(Context context) {
        super(context);
        // deciphered two chars at a time; the first plain char holds the length
        char[] encoded = "".toCharArray();
        char[] decoded = new char[encoded.length];
        char[] pair = new char[2];
        // Reads chars in pairs, so an odd-length input would index past the end; after
        // deciphering, decoded[0] gives how many following chars form the name.
        for (int i = 0; i < encoded.length; i += 2) {
            pair[0] = encoded[i];
            pair[1] = encoded[i + 1];
            CharTeaDecipher.decryptBlock(pair, cipherKey0, cipherKey1, cipherKey2, cipherKey3);
            decoded[i] = pair[0];
            decoded[i + 1] = pair[1];
        }
        char length = decoded[0];
        decodedName = new String(decoded, 1, length).intern();
    }

    @Override
    public final void attach(DatabaseManager.OwnerProvider provider) {
        // Both stores are built from the same context and owner provider.
        threadStore = new ThreadStore(context, provider);
        messageStore = new MessageTable(context, provider);
    }

    public final ThreadStore getThreadStore() {
		return threadStore;
	}

	public final MessageTable getMessageStore() {
		return messageStore;
	}

    @Override
    public final BaseDao[] getComponents() {
        // Thread store comes before message store in the returned array.
        return new BaseDao[] { threadStore, messageStore };
    }

}
