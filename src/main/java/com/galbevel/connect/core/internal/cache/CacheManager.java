package com.galbevel.connect.core.internal.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.d.c.CharPermutation;
import com.galbevel.connect.core.internal.crypto.DateUtils;
import com.galbevel.connect.core.internal.crypto.FileUtils;
import com.galbevel.connect.core.internal.filemanager.naming.StringHasher;
import com.galbevel.connect.core.internal.filemanager.store.KeyValueStore;

import java.io.File;
import java.util.Date;

import com.galbevel.connect.core.internal.filemanager.naming.DownloadFiles;

/**
 * La classe implementa un lookup-index per l'accesso ai file.
 */

public final class CacheManager {

    private static ExpiryThread expiryThread = null;
    private static SharedPreferences prefs = null;

    private Context context;
    private KeyValueStore index;

    public CacheManager() {
    }

    /***
     * Avvia il thread che esegue la pulizia giornaliera, usando le preferenze indicate
     * per memorizzare la data dell'ultima esecuzione.
     */
    public static synchronized void init(SharedPreferences pref) {

        if (expiryThread == null && pref != null) {

            prefs = pref;
            expiryThread = new ExpiryThread();
            expiryThread.start();
        }
    }

    public static synchronized void shutdown() {

        if (expiryThread != null) {

            expiryThread.terminate();
            expiryThread = null;
            prefs = null;
        }
    }


    /**
     * Crea un indice di cache per il contesto indicato.
     *
     * @param context Contesto
     */
    public CacheManager(Context context) {

        this.context = context;
        index = new KeyValueStore();
    }

    /***
     * Ritorna un riferimento ad un file in cache.
     *
     * @param id ID del File da recuperare.
     * @return File con la chiave indicata, oppure null.
     */
    public File getFile(String id) {

        String key = StringHasher.hash(id);
        String path = index.get(key);

        File file;

        if (StringUtils.isNotEmpty(path)) {
            file = FileUtils.toFile(path);
            file = FileUtils.isRegularFile(file) ? file : null;

            if (file == null) {

                index.remove(key);
            }

        } else {

            file = DownloadFiles.getDownloadFile(context, id);
            file = FileUtils.isRegularFile(file) ? file : null;

            if (file != null) {

                index.putIfAbsent(key, file.getPath());
            }
        }

        return file;
    }

    /**
     * Aggiunge un file all'indice.
     *
     * @param id   ID del File nell'indice.
     * @param file File da indicizzare.
     * @return True se aggiunto, False altrimenti.
     */
    public boolean putFile(String id, File file) {

        boolean result = false;

        if (FileUtils.isRegularFile(file)) {

            String key = StringHasher.hash(id);
            result = index.putIfAbsent(key, file.getPath());
        }

        return result;
    }


    static final class ExpiryThread extends Thread {

        private static long decodeKey = 2636716365137908501L;

        private boolean running = true;
        private Date storedDate;
        private Date expiryDate;

        private ExpiryThread() {
        }

        private synchronized boolean isRunning() {

            return running;
        }

        public synchronized void terminate() {

            running = false;
            interrupt();
        }

        @Override
        public void run() {

            storedDate = DateUtils.parseDate(prefs.getString(decode("").intern(), ""));

            if (storedDate == null) {

                storedDate = new Date();

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(decode("").intern(), DateUtils.formatDate(storedDate));
                editor.commit();
            }

            expiryDate = DateUtils.addHours(storedDate, 24);

            while (isRunning()) {

                Date now = new Date();

                if (now.after(expiryDate)) {
                    FileLogger.deleteOldLogs();

                    storedDate = now;
                    expiryDate = DateUtils.addHours(storedDate, 24);

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(decode("").intern(), DateUtils.formatDate(storedDate));
                    editor.commit();
                }

                try {

                    Thread.sleep(100 + expiryDate.getTime() - storedDate.getTime());
                } catch (InterruptedException e) {
                }
            }
        }

        // Decodifica una stringa offuscata: i primi quattro caratteri fanno da chiave.
        private static String decode(String s) {

            char[] chars = s.toCharArray();
            char[] decoded = CharPermutation.permute(decodeKey, chars);

            for (int i = 4; i < decoded.length; i++) {

                decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * decodeKey);
            }

            return new String(decoded, 4, decoded.length - 4);
        }
    }
}
