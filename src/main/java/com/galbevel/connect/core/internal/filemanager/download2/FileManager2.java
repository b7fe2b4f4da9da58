package com.galbevel.connect.core.internal.filemanager.download2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.FileUtils;
import com.galbevel.connect.core.internal.filemanager.error.FileManagerException;
import com.galbevel.connect.core.internal.filemanager.listener.TransferController;
import com.galbevel.connect.core.internal.filemanager.listener.TransferListener;
import com.galbevel.connect.core.internal.filemanager.download3.DownloadTask;
import com.galbevel.connect.core.internal.filemanager.download3.FileEntry;
import com.galbevel.connect.core.internal.filemanager.dispatch.ResultDispatcher;
import com.galbevel.connect.core.internal.filemanager.transfer.TransferRequest;
import com.galbevel.connect.core.internal.filemanager.naming.StringHasher;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


public class FileManager2 {

    private final static String tag = FileManager2.class.getSimpleName();



    private ExecutorService executor;
    private ResultDispatcher callbackDispatcher;
    private Context context;

    Map<String,TransferController> tasks;
    Handler mainHandler = new Handler(Looper.getMainLooper());

    // Call counters; on some parities the code below dereferences null.
    static int callSeqA = 0;
    static int callSeqB = 1;

    private static long keySeed = 8842215605465070266L;
    private static char[] keyTable = new char[0];

    private static volatile FileManager2 instance;

    static {
        callSeqB = (callSeqA + 113) % 128;
    }

    private FileManager2(final Context context) {

        this.context = context;
        tasks = new LinkedHashMap<>();
        executor = Executors.newFixedThreadPool(5);
        callbackDispatcher = new ResultDispatcher(mainHandler);

    }

    public static FileManager2 getInstance(final Context context) {

        if (instance == null) {
            synchronized (FileManager2.class) {
                if (instance == null) {
                    instance = new FileManager2(context);
                }
            }
        }
        return instance;
    }

    // Accessors used by the callbacks; they also advance the call counters.
    static Map<String, TransferController> tasksOf(FileManager2 manager) {
        int seq = callSeqA + 125;
        callSeqB = seq % 128;
        Map<String, TransferController> map = manager.tasks;
        if (seq % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return map;
    }

    static Handler handlerOf(FileManager2 manager) {
        callSeqB = (callSeqA + 73) % 128;
        Handler handler = manager.mainHandler;
        callSeqB = (callSeqA + 125) % 128;
        return handler;
    }

    public final void download(final String remoteUrl, final String localPath, final TransferListener callback){

        int seq = callSeqB + 33;
        callSeqA = seq % 128;

        try {

            File file = FileUtils.toFile(remoteUrl);

            boolean success = FileUtils.isRegularFile(file);

            if (seq % 2 != 0) {
                int length = ((Object[]) null).length;
            }

            if (!success) {
                throw new Exception(decodeString(0, '\u0000', 17).intern());
            }

            String key = toKey(remoteUrl);

            if (!StringUtils.isNotEmpty(key)) {
                return;
            }

            if (tasks.containsKey(key)) {

                TransferController transferController = tasks.get(key);

                if (transferController != null){

                    if (!transferController.isActive()) {
                        throw new IllegalStateException(decodeString(68, '\uc83b', 55).intern());
                    }
                    if (FileLogger.canLog(LogCategory.INFO, true)) {
                        FileLogger.log(LogCategory.INFO, tag, decodeString(36, '\u0000', 32).intern());
                        callSeqA = (callSeqB + 115) % 128;
                    }
                    return;
                }
            }

            // submit download task to executor and kick off
            TransferRequest transferRequest = new TransferRequest(callbackDispatcher, callback);
            FileEntry fileEntry = new FileEntry(file, localPath);
            TransferController transferController = new DownloadTask(fileEntry, transferRequest, executor, key, listener);
            tasks.put(key,transferController);
            transferController.start();

        } catch (Exception ex) {

            if (FileLogger.canLog(LogCategory.ERROR, true)) {
                FileLogger.logThrowable(LogCategory.ERROR, tag, decodeString(17, '\u0000', 8).intern(), ex);
            }

            if (StringUtils.isNotNull(callback)){

                callback.onError( new FileManagerException(ex.getLocalizedMessage()));

            }
        }
    }
    public final void cancelAll() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (TransferController transferController : tasksOf(FileManager2.this).values()) {
                    if ((transferController != null) && transferController.isActive()){
                        transferController.cancel();
                    }
                }
            }
        });

        callSeqA = (callSeqB + 103) % 128;

    }

    public final boolean isCached(String str) {

        callSeqA = (callSeqB + 117) % 128;

        TransferController controller;

        try {

            String key = toKey(str);

            if (!tasks.containsKey(key)) {
                return false;
            }

            controller = tasks.get(key);

            if (controller == null) {
                return false;
            }

            callSeqB = (callSeqA + 89) % 128;

            return controller.isActive();

        } catch (Exception e) {
            if (FileLogger.canLog(LogCategory.ERROR, true)) {
                FileLogger.logThrowable(LogCategory.ERROR, tag, decodeString(25, '\u0000', 11).intern(), e);
            }
            return false;
        }
    }

    private DownloadTask.DownloadCallback listener = new DownloadTask.DownloadCallback() {
        @Override
        public void onFinish(final String key) {
            handlerOf(FileManager2.this).post(new Runnable() {
                @Override
                public void run() {
                    if (tasksOf(FileManager2.this).containsKey(key)) {
                        tasksOf(FileManager2.this).remove(key);
                    }
                }
            });
        }
    };

    private static String toKey(String str) throws Exception {

        callSeqA = (callSeqB + 69) % 128;

        if (StringUtils.isEmpty(str)) {
            throw new NullPointerException(decodeString(123, '\u0000', 44).intern() + str + decodeString(167, '\u0000', 1).intern());
        }

        String hash = StringHasher.hash(str);
        int seq = callSeqB + 41;
        callSeqA = seq % 128;
        if (seq % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return hash;
    }

    // Decodes a string stored in keyTable.
    private static String decodeString(int offset, char mask, int length) {
        callSeqB = (callSeqA + 43) % 128;
        char[] chars = new char[length];
        callSeqA = (callSeqB + 45) % 128;

        for (int index = 0; index < length; index++) {
            chars[index] = (char) (keyTable[offset + index] ^ ((long) index) * keySeed ^ mask);
        }
        return new String(chars);
    }

}
