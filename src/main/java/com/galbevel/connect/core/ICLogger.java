/*
 * Static entry point over FileLogger. startup initializes FileLogger with the application context,
 * decodes a directory name, and hands the private app directory of that name to FileLogger as its
 * log location. setLogOptions either closes FileLogger or maps the public type and target enums
 * onto a LogFlags value and a LogCategory. setRetentionDuration and getOutputLocation pass
 * straight through to FileLogger, so getOutputLocation reports whatever directory startup set.
 * startup therefore needs to run first.
 */
package com.galbevel.connect.core;

import android.content.Context;

import com.galbevel.connect.core.enums.ICLogTarget;
import com.galbevel.connect.core.enums.ICLogType;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.cache.log.LogFlags;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.cache.FileLogger;

import java.io.File;

/**
 * Static class for controlling logging.
 */
public class ICLogger {
    private static int rotationStateA = 0;
    private static int rotationStateB = 1;
    /**
     * These two flags choose which decode arm startup takes; both start true.
     */
    private static boolean primaryDecodeEnabled = true;
    private static boolean fallbackDecodeEnabled = true;
    /**
     * Subtracted from every table character that startup looks up.
     */
    private static int decodeKey = 208;
    private static char[] decodeTable = {};

    /**
     * Initializes logging on startup.
     *
     * @param context the context
     */
    public static void startup(Context context) {
        String key;
        try {
            // The two branches repeat the same steps: initialize FileLogger, turn the encoded
            // bytes into characters, and name the directory. Bytes are read from last to first,
            // each shifted by 127 to index decodeTable and then reduced by decodeKey, so bytes
            // [b0, b1, b2] produce characters from b2, b1 and b0 in that order.
            int i = (rotationStateA + 59) % 128;
            rotationStateB = i;
            int i2 = i % 2;
            char c = '\"';
            char[] cArr = null;
            if (i2 == 0) {
                FileLogger.initialize(context.getApplicationContext());
                byte[] bytes = ("".getBytes("ISO-8859-1"));
                char[] cArr2 = decodeTable;
                int c2 = decodeKey;
                int nullLength = ((Object[]) null).length;
                if (!primaryDecodeEnabled) {
                    c = 23;
                }
                switch (c) {
                    case '\"':
                        int length = bytes.length;
                        char[] cArr3 = new char[length];
                        for (int length2 = bytes.length; length2 > 0; length2--) {
                            cArr3[bytes.length - length2] = (char) (cArr2[bytes[length2 - 1] + 127] - c2);
                        }
                        key = new String(cArr3);
                        break;
                    default:
                        if (fallbackDecodeEnabled) {
                            int i3 = (rotationStateB + 99) % 128;
                            rotationStateA = i3;
                        }
                        for (int length3 = cArr.length; length3 > 0; length3--) {
                            cArr[cArr.length - length3] = (char) (cArr2[cArr[length3 - 1] - 127] - c2);
                        }
                        key = new String(cArr);
                        break;
                }
            } else {
                FileLogger.initialize(context.getApplicationContext());
                byte[] bytes2 = "".getBytes("ISO-8859-1");
                char[] cArr4 = decodeTable;
                int decode = decodeKey;
                if (!primaryDecodeEnabled) {
                    c = 23;
                }
                switch (c) {
                    case '\"':
                        int length4 = bytes2.length;
                        char[] cArr5 = new char[length4];
                        for (int length5 = bytes2.length; length5 > 0; length5--) {
                            cArr5[bytes2.length - length5] = (char) (cArr4[bytes2[length5 - 1] + 127] - decode);
                        }
                        key = new String(cArr5);
                        break;
                    default:
                        if (fallbackDecodeEnabled) {
                            int i3 = (rotationStateB + 99) % 128;
                            rotationStateA = i3;
                        }
                        for (int length6 = cArr.length; length6 > 0; length6--) {
                            cArr[cArr.length - length6] = (char) (cArr4[cArr[length6 - 1] - 127] - decode);
                        }
                        key = new String(cArr);
                        break;
                }
            }
            // Context.getDir with mode 0 (MODE_PRIVATE) creates the directory if needed and
            // returns it, and that directory becomes FileLogger's log location.
            File temp = context.getDir(key.intern(), 0);
            FileLogger.setLogDir(temp);
        } catch (ICException e) {
        } catch (Throwable t) {
            // Every other throwable, including the checked UnsupportedEncodingException that
            // getBytes declares, leaves startup unchanged through rethrow.
            throw rethrow(t);
        }
    }

    /**
     * Sets log options.
     *
     * @param type   the log type
     * @param target the log target
     */
    public static void setLogOptions(ICLogType type, ICLogTarget target) {
        // A null type, a null target or ICLogType.None all lead to FileLogger.close() and an early
        // return without reconfiguring.
        boolean enable = true;
        if (type == null) {
            enable = false;
        } else {
            int i = (rotationStateB + 63) % 128;
            rotationStateA = i;
            if (i % 2 != 0) {
                ((ICLogger) null).superHashCode();
            }
            if (target == null) {
                enable = false;
            } else if (type == ICLogType.None) {
                enable = false;
            }
        }
        if (!enable) {
            FileLogger.close();
            int i = (rotationStateA + 91) % 128;
            rotationStateB = i;
            if (i % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            return;
        }
        int i1 = (rotationStateA + 7) % 128;
        rotationStateB = i1;
        int flags;
        // Only the File target maps to LogFlags.FIRST; every other target maps to LogFlags.SECOND.
        switch (target) {
            case File:
                flags = LogFlags.FIRST;
                break;
            default:
                flags = LogFlags.SECOND;
                break;
        }
        LogCategory category;
        // Debug and Production map to their own categories, and any other type that got past the
        // None check maps to LogCategory.DEFAULT.
        switch (type) {
            case Debug:
                category = LogCategory.DEBUG;
                break;
            case Production:
                category = LogCategory.PRODUCTION;
                break;
            default:
                category = LogCategory.DEFAULT;
                break;
        }
        FileLogger.configure(flags, category);
    }

    /**
     * Sets retention duration.
     *
     * @param durationDays the duration days
     */
    public static void setRetentionDuration(int durationDays) {
        int i = (rotationStateB + 25) % 128;
        rotationStateA = i;
        if (!(i % 2 != 0)) {
        }
        // The day count goes to FileLogger as given, with no range check here.
        FileLogger.setRetentionDays(durationDays);
        int i2 = (rotationStateA + 5) % 128;
        rotationStateB = i2;
        if (i2 % 2 == 0) {
            ((ICLogger) null).superHashCode();
        }
    }

    /**
     * Gets output location.
     *
     * @return the output location
     */
    public static File getOutputLocation() {
        int i = (rotationStateB + 7) % 128;
        rotationStateA = i;
        if (i % 2 != 0) {
        }
        // Returns the directory FileLogger holds, which is the one startup set through setLogDir.
        File logDir = FileLogger.getLogDir();
        int i2 = (rotationStateB + 15) % 128;
        rotationStateA = i2;
        if (i2 % 2 != 0) {
            return logDir;
        }
        return logDir;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
