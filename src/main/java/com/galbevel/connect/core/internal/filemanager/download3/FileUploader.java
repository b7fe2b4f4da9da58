/*
 * Uploads one file to a server as a multipart HTTP request on whatever thread runs it, and reports
 * each phase to an UploadListener. run calls performUpload, which resolves the URL, sets headers,
 * computes the exact body length from a front part, the file size and a back part, then writes
 * them in that order; writeFile streams the file in chunks of up to 1024 bytes and readResponse
 * parses the JSON reply. The volatile state field publishes the current phase to other threads,
 * and cancelAbort is polled between chunks so another thread can stop the transfer. Failures
 * become FileManagerException codes that run maps onto one listener callback.
 */
package com.galbevel.connect.core.internal.filemanager.download3;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.crypto.KeyValueStore;
import com.galbevel.connect.core.internal.crypto.UrlBuilder;
import com.galbevel.connect.core.internal.filemanager.error.FileManagerException;
import com.galbevel.connect.core.internal.filemanager.transfer.status.DownloadStatus;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FileUploader implements Runnable {
    // Character table and key used by decode()
    private static char[] encodedChars;
    /**
     * Multiplied by each character's index in decode; only the low 16 bits of the product survive
     * the cast to char.
     */
    private static long decodeKey;

    private static final String TAG;

    /**
     * The entry being uploaded; its size feeds the length header and its downloaded counter
     * carries progress.
     */
    private final FileEntry files;
    /**
     * Receives every callback and is also the lock held while state changes and the matching
     * callback runs, so other threads synchronizing on it see the two together.
     */
    private final UploadListener listener;

    /**
     * Built once per instance, with the current time in milliseconds between two copies of the
     * same decoded text; performUpload uses it in one header and in both framing parts of the
     * body.
     */
    private final String boundary = new StringBuilder()
            .append(decode(0, '\0', 5).intern())
            .append(Long.toString(System.currentTimeMillis()))
            .append(decode(0, '\0', 5).intern())
            .toString();

    /**
     * Set by readResponse from the reply and handed to onComplete; stays null if the upload fails
     * before a reply is parsed.
     */
    private String serverMessage = null;

    /**
     * Written by the upload thread and read by isInProgress and isCompleted from any thread, hence
     * volatile.
     */
    private volatile DownloadStatus state;
    /**
     * Polled by writeFile before each chunk; ABORTED or CANCELLED ends the loop with the matching
     * error code.
     */
    private volatile DownloadStatus cancelAbort;

    /**
     * Chunk size comes from available() capped at 1024, and the buffer is sized by the first
     * chunk, which later chunks never exceed since available() only shrinks. For a 2500-byte file
     * the chunks are 1024, 1024 and 452; the next read asks for 0 bytes, returns 0 and ends the
     * loop. An empty file gets a zero-length buffer and skips the loop, though onProgress is still
     * called once with 0 percent.
     */
    private void writeFile(DataOutputStream dataOutputStream, File file) throws FileManagerException {
        InputStream fileInputStream = null;
        int bytesRemaining;
        int maxBufferSize;
        byte[] buffer;
        int bytesRead;
        try {
            fileInputStream = new FileInputStream(file);
            bytesRemaining = fileInputStream.available();

            synchronized (listener) {
                state = DownloadStatus.IN_PROGRESS;
                listener.onProgress(files.getDownloaded(), 0);
            }

            // Buffer size is flexible based on file size
            maxBufferSize = Math.min(bytesRemaining, 1024);

            buffer = new byte[maxBufferSize];

            // Read file
            bytesRead = fileInputStream.read(buffer, 0, maxBufferSize);

            while (bytesRead > 0) {

                // Check for user cancellation
                if (cancelAbort == DownloadStatus.ABORTED) {
                    throw new FileManagerException(DownloadStatus.ABORTED.getCode(),
                            decode(359, '\0', 16).intern());
                }
                // Both exits leave through FileManagerException with their own code, which run
                // turns into onAborted or onCancelled.
                if (cancelAbort == DownloadStatus.CANCELLED) {
                    throw new FileManagerException(DownloadStatus.CANCELLED.getCode(),
                            decode(375, '\0', 14).intern());
                }

                try {
                    // Flushing after each chunk pushes it to the connection right away, so
                    // progress follows what has been handed over.
                    dataOutputStream.write(buffer, 0, maxBufferSize);
                    dataOutputStream.flush();

                    // Measured again after the write to size the next read and the progress step.
                    bytesRemaining = fileInputStream.available();
                    maxBufferSize = Math.min(bytesRemaining, 1024);

                    // Notify listener about upload progress
                    synchronized (listener) {
                        int progress1 = files.getPercent();
                        files.setDownloaded(files.getDownloaded() + maxBufferSize);
                        int progress2 = files.getPercent();

                        // Only notify when the progress value changes
                        if (progress2 > progress1) {
                            listener.onProgress(files.getDownloaded(), progress2);
                        }
                    }

                    bytesRead = fileInputStream.read(buffer, 0, maxBufferSize);
                } catch (IOException ex) {
                    throw new FileManagerException(DownloadStatus.ERROR.getCode(), ex);
                }
            }
        } catch (FileManagerException ex) {
            // Rethrown unchanged so the cancel and abort codes survive; any other exception, such
            // as the file failing to open, becomes ERROR.
            throw ex;
        } catch (Exception ex) {
            throw new FileManagerException(DownloadStatus.ERROR.getCode(), ex);
        } finally {
            try {
                // Runs on success, cancel and error; a close failure is only printed and does not
                // replace the exception in flight.
                closeStream(fileInputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole reply, joining lines with a one-character separator, and parses it as a JSON
     * object; one field becomes serverMessage and another is kept as error text. Unreadable input,
     * bad JSON, a logging failure or an empty message all land in the inner catch, which throws
     * ERROR with the reply's error text, or a fixed text when that is empty.
     */
    private void readResponse(HttpURLConnection httpURLConnection) throws FileManagerException {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        String error = "";

        try {
            // reads response
            try {
                // Thrown before the parsing try, so this failure keeps its own message and cause.
                inputStream = InstrumentationCallbacks.getInputStream(httpURLConnection);
            } catch (IOException ex) {
                throw new FileManagerException(DownloadStatus.ERROR.getCode(),
                        decode(274, '\0', 26).intern(), ex);
            }
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            try {
                String chunk;
                while ((chunk = bufferedReader.readLine()) != null) {
                    builder.append(chunk).append(decode(300, '\u8e90', 1).intern());
                }
                JSONObject json = new JSONObject(builder.toString());
                serverMessage = json.optString(decode(301, '\0', 7).intern());
                error = json.optString(decode(308, '\u53d4', 11).intern());

                if (FileLogger.canLog(LogCategory.TRANSFER, true)) {
                    FileLogger.log(LogCategory.TRANSFER, TAG, new StringBuilder()
                            .append(decode(319, '\ub653', 17).intern())
                            .append(json)
                            .append(decode(230, '\0', 12).intern())
                            .append(files.getFile().getAbsoluteFile())
                            .toString());
                }

                // Raise generic error for application
                if (StringUtils.isEmpty(serverMessage)) {
                    throw new Exception();
                }

            } catch (Exception ex) {
                throw new FileManagerException(DownloadStatus.ERROR.getCode(),
                        StringUtils.isEmpty(error) ? decode(336, '\ufb67', 23).intern() : error);
            }
        } finally {
            try {
                // Close failures here are printed rather than thrown, so they cannot hide the
                // parse result or error.
                closeStream(inputStream);
                closeStream(bufferedReader);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores null so callers can close streams that never opened; each close holds the class
     * lock, so closes from all instances run one at a time.
     */
    private static final void closeStream(final Closeable closeable) throws IOException {
        if (closeable != null) {
            synchronized (FileUploader.class) {
                closeable.close();
            }
        }
    }

    // Decodes a string from the character table
    private static String decode(int offset, char key, int length) {
        // Each output char is the table char at offset + i XOR (i * decodeKey) XOR key; at i = 0
        // the product is 0, so the first char is just the table char XOR key.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    static {
        encodedChars = new char[]{};
        decodeKey = 7999161173603367319L;
        TAG = FileUploader.class.getSimpleName();
    }

    /**
     * Nothing starts here; state stays null until run, so isInProgress and isCompleted both report
     * false before then.
     */
    public FileUploader(FileEntry files, UploadListener listener) {
        this.serverMessage = null;
        this.files = files;
        this.listener = listener;
    }

    /**
     * Sets cancelAbort to CANCELLED, so a running writeFile throws before its next chunk and run
     * ends in onCancelled; once the file is fully written the flag is no longer checked.
     */
    public final void resetAbortState() {
        cancelAbort = DownloadStatus.CANCELLED;
    }

    /**
     * True from the start of writeFile until run records a final state.
     */
    public final boolean isInProgress() {
        return state == DownloadStatus.IN_PROGRESS;
    }

    public final boolean isCompleted() {
        return state == DownloadStatus.COMPLETED;
    }

    /**
     * Moves through STARTED and onStart, then performUpload, then COMPLETED with the server
     * message. A failure's code picks ERROR, CANCELLED or ABORTED and the matching callback, with
     * state set under the listener lock first. An unknown code throws IllegalArgumentException out
     * of run with no callback, leaving state at its last phase.
     */
    @Override
    public void run() {
        // Run at background priority
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        try {
            state = DownloadStatus.STARTED;
            listener.onStart();
            performUpload();
            synchronized (listener) {
                state = DownloadStatus.COMPLETED;
                listener.onComplete(serverMessage);
            }
        } catch (FileManagerException e) {
            if (e.getErrorCode() == DownloadStatus.ERROR.getCode()) {
                // Error state
                synchronized (listener) {
                    state = DownloadStatus.ERROR;
                    listener.onError(e);
                }

            } else if (e.getErrorCode() == DownloadStatus.CANCELLED.getCode()) {
                // User cancellation
                synchronized (listener) {
                    state = DownloadStatus.CANCELLED;
                    listener.onCancelled();
                }

            } else if (e.getErrorCode() == DownloadStatus.ABORTED.getCode()) {
                // Abort
                synchronized (listener) {
                    state = DownloadStatus.ABORTED;
                    listener.onAborted();
                }
            } else {
                throw new IllegalArgumentException(
                        decode(5, '\0', 13).intern());
            }
        }
    }

    /**
     * Resolves the URL, connects, sends the multipart body and reads the reply in that order; the
     * connection is disconnected in the finally whatever happens.
     */
    private void performUpload() throws FileManagerException {
        URL url;
        try {
            String addr;

            // Resolve upload URL
            addr = UrlBuilder.build(ConnectPreferenceKeys.getUploadUrlKey());
            url = new URL(addr);

        } catch (MalformedURLException e) {
            throw new FileManagerException(DownloadStatus.ERROR.getCode(),
                    decode(18, '\u7005', 8).intern(), e);
        }

        // Initialize and connect HTTP connection
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            // The method and five headers come from decoded texts; one value ends with the
            // boundary, and others carry the cleaned file name and a value read from
            // KeyValueStore.
            conn.setRequestMethod(decode(26, '\ud558', 4).intern());
            conn.setRequestProperty(decode(30, '\0', 10).intern(), decode(40, '\0', 10).intern());
            conn.setRequestProperty(decode(50, '\0', 13).intern(), decode(63, '\u2a36', 8).intern());
            conn.setRequestProperty(decode(71, 'S', 12).intern(), decode(83, '\u5422', 29).intern() + boundary);
            conn.setRequestProperty(decode(112, '\0', 10).intern(), StringUtils.stripInvalidChars(files.getName()));
            conn.setRequestProperty(decode(122, '\0', 9).intern(), KeyValueStore.getString(decode(131, '\ue459', 3).intern()));

            // Compute Content-Length header and fixed streaming mode
            String back = new StringBuilder()
                    .append(decode(134, '\0', 4).intern())
                    .append(boundary)
                    .append(decode(138, '\uf04a', 2).intern())
                    .append(decode(140, '\ud2fd', 2).intern())
                    .toString();

            // Counted in chars, which matches bytes because writeBytes sends one byte per char;
            // the file part counts as its recorded size.
            long total = files.getSize() + back.length();

            // Frames the file part: a delimiter and the boundary, then part headers including the
            // cleaned file name, then the same two-char text twice before the file bytes.
            String front = new StringBuilder()
                    .append(decode(138, '\uf04a', 2).intern())
                    .append(boundary)
                    .append(decode(140, '\ud2fd', 2).intern())
                    .append(decode(142, '\0', 19).intern())
                    .append(decode(161, '\0', 19).intern())
                    .append(decode(180, '\u130f', 5).intern())
                    .append(decode(185, '\u9d81', 12).intern())
                    .append(StringUtils.stripInvalidChars(files.getName()))
                    .append(decode(197, '\0', 1).intern())
                    .append(decode(140, '\ud2fd', 2).intern())
                    .append(decode(140, '\ud2fd', 2).intern())
                    .toString();

            // For example a 2500-byte file, 60-char front and 40-char back give 2600, sent as a
            // header and as the streaming length.
            total += front.length();
            conn.setRequestProperty(decode(198, '\uacb1', 14).intern(), String.valueOf(total));
            // Fixed-length mode streams the body instead of buffering it, and expects exactly
            // total bytes before the stream closes.
            conn.setFixedLengthStreamingMode((int) total);

            // Verbose
            if (FileLogger.canLog(LogCategory.TRANSFER, true)) {
                Map<String, List<String>> request = conn.getRequestProperties();
                if (request != null) {
                    FileLogger.log(LogCategory.TRANSFER, TAG, new StringBuilder()
                            .append(decode(212, '\ue2c1', 18).intern())
                            .append(request.toString())
                            .append(decode(230, '\0', 12).intern())
                            .append(files.getFile().getAbsoluteFile())
                            .toString());
                }
            }

            // Each network step is announced to the instrumentation callbacks before and confirmed
            // after; an IOException is reported as a network error, then rethrown to the outer
            // catch.
            InstrumentationCallbacks.requestAboutToBeSent(conn);
            try {
                conn.connect();
                InstrumentationCallbacks.requestSent(conn);
            } catch (IOException e) {
                InstrumentationCallbacks.networkError(conn, e);
                throw e;
            }

            // CONNECTED is published only after connect succeeded.
            synchronized (listener) {
                state = DownloadStatus.CONNECTED;
                listener.onConnected();
            }

            // Write Form
            File file = files.getFile();
            DataOutputStream dataOutputStream = null;
            // Keeps the first failure from writing the body so the stream is still flushed and
            // closed before it is thrown.
            FileManagerException ex = null;
            try {
                InstrumentationCallbacks.requestAboutToBeSent(conn);
                OutputStream outputStream;
                try {
                    outputStream = conn.getOutputStream();
                    InstrumentationCallbacks.requestSent(conn);
                } catch (IOException ex1) {
                    InstrumentationCallbacks.networkError(conn, ex1);
                    throw ex1;
                }
                dataOutputStream = new DataOutputStream(outputStream);
                // Front, file bytes, then back, matching the length declared above.
                dataOutputStream.writeBytes(front);
                dataOutputStream.flush();

                writeFile(dataOutputStream, file);

                dataOutputStream.writeBytes(back);
            } catch (FileManagerException ex1) {
                ex = ex1;
            } catch (Exception ex1) {
                // Other failures, including an IOException from getOutputStream, become ERROR with
                // a fixed message; writeFile's own exceptions are kept as is so cancel and abort
                // codes survive.
                ex = new FileManagerException(DownloadStatus.ERROR.getCode(),
                        decode(264, '\u7577', 10).intern(), ex1);
            }

            // Cleanup stream
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.flush();
                    dataOutputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (ex != null) {
                // Raise fatal exception
                throw ex;
            }

            // Mark the whole file as transferred
            files.setDownloaded(files.getSize());
            // Reached only when the whole body was written without a stored failure.
            readResponse(conn);

        } catch (ProtocolException ex) {
            // ProtocolException is an IOException, so it is caught first to get its own message;
            // setRequestMethod can throw it.
            throw new FileManagerException(DownloadStatus.ERROR.getCode(),
                    decode(242, '\0', 14).intern(), ex);
        } catch (IOException ex) {
            throw new FileManagerException(DownloadStatus.ERROR.getCode(),
                    decode(256, '\ue8a0', 8).intern(), ex);
        } finally {
            if (conn != null) {
                // Runs on success and failure alike, releasing the connection.
                conn.disconnect();
            }
        }
    }

    /**
     * Called from the upload thread; apart from onStart each call happens while the listener is
     * locked, right after state changes, so other threads locking the listener wait for it.
     * onComplete receives the message parsed from the reply.
     */
    public interface UploadListener {
        void onCancelled();
        void onAborted();
        void onStart();
        /**
         * downloaded is the entry's byte counter and progress the percent from getPercent.
         */
        void onProgress(long downloaded, int progress);
        void onError(FileManagerException error);
        void onConnected();
        void onComplete(String serverError);
    }
}
