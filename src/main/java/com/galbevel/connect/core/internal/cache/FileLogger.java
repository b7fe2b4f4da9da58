package com.galbevel.connect.core.internal.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Log;

import com.galbevel.connect.core.enums.ICErrorCode;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.cache.log.AndroidLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.cache.log.LogFileWriter;
import com.galbevel.connect.core.internal.cache.log.LogFlags;
import com.galbevel.connect.core.internal.cache.log.Logger;
import com.galbevel.connect.core.internal.crypto.DateUtils;
import com.galbevel.connect.core.internal.crypto.FileUtils;
import com.galbevel.connect.core.internal.crypto2.PreferencesUtil;
import com.d.c.CharPermutation;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is a static class that provides a means to configure a logging implementation and prevent unnecessary
 * processing of messages below the configured level.
 */
public final class FileLogger {

    // key used by decodeString(); must be initialized before any encoded string is decoded
    private static long decryptKey = 3980286257599762398L;

    // lookup table and offset used to decode the log file suffix
    private static char[] suffixTable = {};

    private static int suffixOffset = 217;

    private static LogCategory level = LogCategory.DEFAULT;

    private static Logger logger;

    private static File logDir;

    private static SharedPreferences prefs;

    public static final DateFormat dateFormat = new SimpleDateFormat(decodeString("").intern(), Locale.US);

    private static int retentionDays = 7;

    /**
     * Initializes the logger preferences, migrating previously stored values on first use.
     *
     * @param context app context
     */
    public static void initialize(@NonNull Context context) {
        prefs = PreferencesUtil.getPreferences(context, decodeString("").intern(), true);
        // copy the older prefs into the new data location on first initialization
        boolean firstInit = PreferencesUtil.readLong(prefs) == 0L;
        if (firstInit){
            SharedPreferences oldPrefs = PreferencesUtil.getPreferences(context, decodeString("").intern(), false);
            Map<String, String> prefData = PreferencesUtil.readAll(oldPrefs);

            PreferencesUtil.clearPreferences(prefs);
            PreferencesUtil.writeAll(prefs, prefData);
        }
        PreferencesUtil.writeLong(prefs, 1L);

    }

    /**
     * Sets the log cleanup retention period. Cleanup will only occur the next time <code>deleteOldLogs()</code> is called.
     * @param days number of days past the head of the log stream to be preserved
     */
    public static void setRetentionDays(int days) { retentionDays = days; }

    /**
     * Configures logging with a selected log flag value. The level denotes the minimum {@link LogCategory}
     * that will be written to the log.
     *
     * @param val   1-based position of the {@link LogFlags} value to use.
     * @param level {@link LogCategory} that represents minimum level saved to log.
     */
    public static void configure(int val, LogCategory level) {
        Logger logger = null;
        switch (LogFlags.values()[val-1]) {
            case LogFlags.FIRST:
                if (FileUtils.isExistingDirectory(logDir)) {
                    logger = new LogFileWriter(logDir);
                }
                break;
            case LogFlags.SECOND:
                logger = new AndroidLogger();
                break;
        }
        if (logger != null) {
            FileLogger.level = level;
            FileLogger.logger = logger;
            CacheManager.init(prefs);
        }
    }

    /**
     * Shuts down the cache manager and releases the current logger.
     */
    public static void close() {
        CacheManager.shutdown();
        if (logger != null) {
            logger = null;
        }
    }

    /**
     * Logs using the selected logger. If a logger is selected and enabled, the message will be sent to the
     * logger with an appropriate {@link LogCategory} that conforms to the general level categories available on Android.
     *
     * @param category the {@link LogCategory} of this message
     * @param tag the caller of this message
     * @param message the message to log
     */
    public static synchronized void log(LogCategory category, String tag, String message) {
        boolean loggable = logger != null && level.severity() <= category.severity();
        if (loggable) {
            logger.log(category, tag, message);
        }
    }

    /**
     * Logs using the selected logger. If a logger is selected and enabled, the message will be sent to the
     * logger with an appropriate {@link LogCategory} that conforms to the general level categories available on Android.
     *
     * @param category the {@link LogCategory} of this message
     * @param tag the caller of this message
     * @param message the message to log
     * @param t the throwable whose stack trace is appended to the message
     */
    public static synchronized void logThrowable(LogCategory category, String tag, String message, Throwable t) {
        boolean loggable = logger != null && level.severity() <= category.severity();
        if (loggable) {
            logger.log(category, tag, message + '\n' + Log.getStackTraceString(t));
        }
    }

    /**
     * Tests logging state against the given {@link LogCategory}
     *
     * @param category category to be tested for loggability
     * @return {@code true} if there is a logger active and its logging level is less than or equal to the tested category
     */
    public static boolean isLoggable(LogCategory category) {
        return logger != null && level.severity() <= category.severity();
    }

    /**
     * Variant of {@link #isLoggable(LogCategory)} that can be short-circuited.
     *
     * @param category the category to test against
     * @param attempted if {@code true}, the check is skipped and {@code false} is returned
     * @return {@code true} if not attempted, a logger is active and its level is less than or equal to the desired severity value
     */
    public static boolean canLog(LogCategory category, boolean attempted) {
        return  !attempted && logger != null && level.severity() <= category.severity();
    }

    /**
     * @return the currently set log directory
     */
    public static File getLogDir() {
        return logDir;
    }

    /**
     * Sets the log directory to the given file. The file must be preexisting and a directory.
     *
     * @param file {@link File} to be set
     * @throws ICException if the file is not a directory, or does not exist
     */
    public static void setLogDir(File file) throws ICException {
        if (!FileUtils.isExistingDirectory(file)) {
            throw new ICException(ICErrorCode.InvalidParameterValue, decodeString("").intern() + file.getAbsolutePath());
        }
        logDir = file;
    }

    /**
     * Deletes log files that are past their expiry date.
     */
    public static void deleteOldLogs() {
        if (FileUtils.isExistingDirectory(logDir)) {
            final Date expiry = DateUtils.addHours(DateUtils.startOfDay(new Date()), -Math.max(1, retentionDays) * 24);
            final Pattern pattern = Pattern.compile(decodeString("").intern());

            File[] deletes = logDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    try {
                        boolean aged = false;
                        if (name.toLowerCase().endsWith(decodeSuffix().intern())) {
                            Matcher match = pattern.matcher(name);
                            if (match.find()) {
                                Date test = DateUtils.parseWith(match.group(1), FileLogger.dateFormat);
                                aged = expiry.after(test);
                            }
                        }
                        return aged;
                    } catch (UnsupportedEncodingException e) {
                        throw sneakyThrow(e);
                    }
                }
            });

            for (File delete: deletes) {
                delete.delete();
            }
        }
    }

    /**
     * Decodes the encoded log file suffix through the suffix lookup table.
     */
    private static String decodeSuffix() throws UnsupportedEncodingException {
        byte[] encoded = "".getBytes("");
        int length = encoded.length;
        char[] decoded = new char[length];
        for (int i = 0; i < length; i++) {
            decoded[i] = (char) (suffixTable[encoded[length - 1 - i] + 127] - suffixOffset);
        }
        return new String(decoded);
    }

    /**
     * Decodes an encoded string; the first four characters of the permuted data are key material.
     */
    private static String decodeString(String s) {
        char[] chars = CharPermutation.permute(decryptKey, s.toCharArray());
        for (int i = 4; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ chars[i % 4] ^ (i - 4) * decryptKey);
        }
        return new String(chars, 4, chars.length - 4);
    }

    /**
     * Rethrows the given throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
