/*
 * Takes log entries from any thread and appends them in batches to a file in the given directory,
 * using a background thread. log only hands each entry to LogWriter, which adds a timestamped
 * LogRecord to a lock-free queue and starts a WriterThread if none is alive. The thread empties
 * the queue, formats each record and, holding the shared lock, appends the text to a file whose
 * name includes the current date formatted with FileLogger.dateFormat. Once the queue has stayed
 * empty for more than a second after the last write, the thread ends, and the next entry starts a
 * new one.
 */
package com.galbevel.connect.core.internal.cache.log;

import android.support.annotation.NonNull;

import com.d.c.CharBlockCipher;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.crypto.DateUtils;
import com.galbevel.connect.core.internal.crypto.FileUtils;
import com.galbevel.connect.core.internal.crypto.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Logger che accoda i messaggi e li scrive su file tramite un thread in background.
 */

public final class LogFileWriter implements Logger {

    /**
     * Key for decodeBlocks; each call works on its own clone, so anything cryptBlock does to the
     * key array cannot carry over into later calls.
     */
    private static int[] blockKey = {};

    private File logDir;
    private FileFilter fileFilter;
    /**
     * Holds the queue, lock and writer thread; the constructor creates it and resets it before any
     * log call can reach it.
     */
    private LogWriter writer;

    /**
     * Crea un logger che scrive i file di log nella cartella indicata.
     */
    public LogFileWriter(@NonNull File logDir) {

        this.logDir = logDir;

        fileFilter = new FileFilter() {

            private static final int CHAR_OFFSET = 291;
            private final char[] charTable = {};

            @Override
            public boolean accept(File file) {

                // Accepts a file only when its name ends with the decoded suffix; the suffix is
                // rebuilt on each call, and intern returns a shared instance.
                return file.getName().endsWith(decode("").intern());
            }

            // Decodifica una stringa offuscata tramite la tabella dei caratteri.
            private String decode(String s) {

                byte[] bytes;

                try {

                    bytes = s.getBytes("ISO-8859-1");
                } catch (UnsupportedEncodingException e) {

                    throw new IllegalStateException(e);
                }

                int length = bytes.length;
                char[] decoded = new char[length];

                for (int i = 0; i < length; i++) {

                    // Output char i comes from the input byte at the mirrored position, so with
                    // three bytes decoded[0] uses bytes[2]; adding 127 turns a signed byte into a
                    // table index, and CHAR_OFFSET is subtracted from the table entry.
                    decoded[i] = (char) (charTable[bytes[length - 1 - i] + 127] - CHAR_OFFSET);
                }

                return new String(decoded);
            }
        };

        writer = new LogWriter();
        // Without this call started stays false and lock, queue and flag stay null, so append
        // would discard every entry.
        writer.reset();
    }

    @Override
    public void log(LogCategory category, String tag, String message) {

        // Never blocks on file I/O; writing happens later on the writer thread.
        writer.append(category, tag, message);
    }

    // Decodifica una stringa cifrata a blocchi di quattro caratteri.
    private static String decodeBlocks(int[] data, int length) {

        char[] block = new char[4];
        // Each int packs two chars, so n ints give 2n chars (for example 4 ints give 8). The loop
        // reads ints in pairs, so data needs an even length.
        char[] decoded = new char[data.length << 1];
        int[] key = blockKey.clone();

        for (int i = 0; i < data.length; i += 2) {

            // The high 16 bits hold the first char of a pair and the low 16 bits the second; the
            // char cast keeps only the low 16 bits.
            block[0] = (char) (data[i] >> 16);
            block[1] = (char) data[i];
            block[2] = (char) (data[i + 1] >> 16);
            block[3] = (char) data[i + 1];

            CharBlockCipher.cryptBlock(block, key, false);

            decoded[i << 1] = block[0];
            decoded[(i << 1) + 1] = block[1];
            decoded[(i << 1) + 2] = block[2];
            decoded[(i << 1) + 3] = block[3];
        }

        // length drops the padding chars at the end of the last block, for example keeping 6 of 8.
        return new String(decoded, 0, length);
    }

    final class LogWriter {

        private ConcurrentLinkedQueue<LogRecord> queue;
        private ReentrantLock lock;
        private WriterThread thread;
        private AtomicBoolean flushPending;
        private boolean started;

        public LogWriter() {

            super();
        }

        /**
         * Interrupts any running writer, then replaces the lock, queue and flag; records still in
         * the old queue are not carried over.
         */
        public void reset() {

            started = false;

            if (thread != null) {

                thread.interrupt();
            }

            thread = null;

            lock = null;
            queue = null;
            flushPending = null;

            lock = new ReentrantLock();
            queue = new ConcurrentLinkedQueue<>();
            flushPending = new AtomicBoolean(false);

            started = true;
        }

        public void append(LogCategory category, String tag, String message) {

            if (started) {

                LogRecord record = new LogRecord(
                        DateUtils.now(), category, tag, message);

                // The record is queued before the thread check, so a writer that is already
                // running or is started just below will pick it up.
                queue.add(record);

                if (thread == null || !thread.isAlive()) {

                    // Second check under the lock, so two callers cannot both start a writer; the
                    // flag is set before start because run stops at once when it is false.
                    lock.lock();

                    try {

                        if (thread == null || !thread.isAlive()) {

                            flushPending.set(true);
                            thread = new WriterThread();
                            thread.start();
                        }
                    } finally {

                        lock.unlock();
                    }
                }
            }
        }

        final class LogRecord {

            private static final long DECODE_KEY = -6026268353297155001L;

            private long time;
            private LogCategory source;
            private String tag;
            private String message;

            public LogRecord(long time, LogCategory source, String tag, String message) {

                this.time = time;
                this.source = source;
                this.tag = tag;
                this.message = message;
            }

            /**
             * The Date is reused for every record and overwritten with setTime; a null date writes
             * nothing. Source and tag are each written between two separators only when they are
             * non-empty, and the message and its separator only when the message is non-empty.
             */
            public void format(StringBuilder sb, Date date) {

                if (date != null) {

                    date.setTime(time);
                    sb.append(DateUtils.formatDate(date));

                    String sourceName = source.toString();
                    if (!StringUtils.isNotEmpty(sourceName)) {

                    } else {

                        sb.append(decode("").intern());
                        sb.append(sourceName);
                        sb.append(decode("").intern());
                    }

                    if (!StringUtils.isNotEmpty(tag)) {

                    } else {

                        sb.append(decode("").intern());
                        sb.append(tag);
                        sb.append(decode("").intern());
                    }
                    sb.append(decode("").intern());
                    if (StringUtils.isNotEmpty(message)) {

                        sb.append(decode("").intern()).append(message);
                    }
                }
            }

            // Decodifica una stringa offuscata: il primo carattere fa da seme.
            private String decode(String s) {

                char[] chars = s.toCharArray();
                char seed = chars[0];
                char[] decoded = new char[chars.length - 1];

                for (int i = 1; i < chars.length; i++) {

                    // Output is one char shorter than the input because char 0 is the seed; char i
                    // is XORed with i times the seed and with DECODE_KEY, and the char cast keeps
                    // the low 16 bits.
                    decoded[i - 1] = (char) (chars[i] ^ i * seed ^ DECODE_KEY);
                }

                return new String(decoded);
            }
        }

        final class WriterThread extends Thread {

            private static final int CHAR_OFFSET = 110;
            private final char[] charTable = {};

            private LogWriter owner;
            private String systemProperty;
            private long lastFlush;
            private long lastWrite;
            private Date timestamp;

            public WriterThread() {

                super();

                owner = LogWriter.this;
                // Read once per thread and appended after every record; a missing property becomes
                // an empty string.
                systemProperty = System.getProperty(decode("").intern());
                lastFlush = 0;
                lastWrite = 0;
                timestamp = new Date();
            }

            @Override
            public synchronized void start() {

                super.start();

                // Both timers start when the thread starts, so the idle timeout counts from start
                // even before the first write.
                lastFlush = System.currentTimeMillis();
                lastWrite = lastFlush;
            }

            @Override
            public void run() {

                while (!isInterrupted()) {

                    if (owner.flushPending.get()) {

                        if (System.currentTimeMillis() - lastFlush > 1000) {

                            lastFlush = System.currentTimeMillis();
                        }

                        if (!owner.queue.isEmpty()) {

                            // Initial capacity assumes about 200 chars per queued record.
                            StringBuilder sb = new StringBuilder(owner.queue.size() * 200);
                            LogRecord record;

                            // Polls until the queue is empty, so records added while this batch is
                            // formatted join the same batch.
                            while ((record = owner.queue.poll()) != null) {

                                record.format(sb, timestamp);
                                sb.append(StringUtils.nullToEmpty(systemProperty));
                            }

                            // The same lock guards thread creation in append, so a write cannot
                            // overlap a new writer being started.
                            owner.lock.lock();

                            try {

                                // Opens in append mode, so batches with the same date string go
                                // into one file; any exception is swallowed and that batch is
                                // lost.
                                Writer writer = new BufferedWriter(
                                        new OutputStreamWriter(new FileOutputStream(
                                                        FileUtils.getChildFile(
                                                                LogFileWriter.this.logDir,
                                                                decodeBlocks(new int[]{}, 6).intern()
                                                                        + DateUtils.formatWith(new Date(), FileLogger.dateFormat)
                                                                        + decodeBlocks(new int[]{}, 4).intern()),

                                                true)));

                                writer.write(sb.toString());
                                writer.close();

                            } catch (Exception e) {

                            } finally {

                                owner.lock.unlock();
                            }

                            lastWrite = System.currentTimeMillis();

                        } else {

                            // Idle exit: after a write at t=0, empty checks at about 200, 400 …
                            // 1000 ms sleep again; the first check past 1000 ms clears the flag,
                            // and the next pass breaks.
                            if (System.currentTimeMillis() - lastWrite > 1000) {

                                owner.flushPending.set(false);

                            } else {

                                try {

                                    Thread.sleep(200);
                                } catch (InterruptedException e) {

                                    // The exception clears the thread's interrupt status, so after
                                    // the stack trace the loop goes on to its next check.
                                    e.printStackTrace();
                                }
                            }
                        }

                    } else {

                        // Reached only after the idle branch cleared the flag; the thread ends,
                        // and the next append starts a new one.
                        break;
                    }
                }
            }

            // Decodifica una stringa offuscata tramite la tabella dei caratteri.
            private String decode(String s) {

                // Same byte-to-table mapping as the file filter's decode, using this class's table
                // and CHAR_OFFSET.
                byte[] bytes;

                try {

                    bytes = s.getBytes("ISO-8859-1");
                } catch (UnsupportedEncodingException e) {

                    throw new IllegalStateException(e);
                }

                int length = bytes.length;
                char[] decoded = new char[length];

                for (int i = 0; i < length; i++) {

                    decoded[i] = (char) (charTable[bytes[length - 1 - i] + 127] - CHAR_OFFSET);
                }

                return new String(decoded);
            }
        }
    }
}
