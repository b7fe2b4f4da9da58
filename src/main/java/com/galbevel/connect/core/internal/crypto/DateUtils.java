/*
 * Formats and parses dates through one shared DateFormat, built at class load with the US locale
 * and a fixed time zone, and adds helpers for the current time, the start of a day and adding
 * hours. formatDate and parseDate lock on the shared formatter, while formatWith and parseWith use
 * a formatter the caller passes in. The pattern and the zone name come from decodeString, which
 * reads keyChars and key. Static fields initialize in textual order, so those two fields must stay
 * declared above formatter.
 */
package com.galbevel.connect.core.internal.crypto;

import com.galbevel.connect.core.internal.crypto.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {
    private static int indexA = 0;
    private static int indexB = 1;
    private static char[] keyChars = new char[]{};
    private static long key = 5617275756512207588L;
    /**
     * Shared by all threads, so formatDate and parseDate both synchronize on this object before
     * using it.
     */
    private static final DateFormat formatter = new SimpleDateFormat(DateUtils.decodeString(0, '\uebab', 28).intern(), Locale.US);

    static {
        // The zone is set once here, so output from formatDate and parseDate does not depend on
        // the device's default zone.
        formatter.setTimeZone(TimeZone.getTimeZone(DateUtils.decodeString(28, '\u009d', 3).intern()));
        int n = indexB + 105;
        indexA = n % 128;
        if (n % 2 != 0) {
        }
    }

    public static String formatDate(Date date) {
        String string;
        // A null date gives an empty string instead of an exception.
        if (date == null) {
            string = "";
        } else {
            DateFormat dateFormat = formatter;
            // SimpleDateFormat keeps mutable parse and format state, so concurrent callers must
            // take turns on the shared instance.
            synchronized (dateFormat) {
                string = formatter.format(date);
            }
        }
        return string;
    }

    public static String formatWith(Date date, DateFormat formatter) {
        int n = indexA + 71;
        indexB = n % 128;
        boolean bl = n % 2 == 0;
        String string = formatter.format(date);
        if (bl) {
            ((DateUtils)null).hashCode();
        }
        return string;
    }

    /**
     * Wall-clock milliseconds since the Unix epoch.
     */
    public static long now() {
        int n = indexA + 87;
        indexB = n % 128;
        if (n % 2 == 0) {
        }
        long l = System.currentTimeMillis();
        int n2 = indexA + 81;
        indexB = n2 % 128;
        if (n2 % 2 == 0) {
            ((DateUtils)null).hashCode();
        }
        return l;
    }

    public static Date parseWith(String string, DateFormat formatter) {
        int n = indexA + 101;
        indexB = n % 128;
        boolean bl = n % 2 != 0;
        // Any exception from the caller's formatter is caught here and reported as a null result.
        try {
            if (!bl) {
                Date date = formatter.parse(string);
                int n2 = 78 / 0;
                return date;
            }
            return formatter.parse(string);
        }
        catch (Exception e) {
            return null;
        }
    }

    public static Date parseDate(String date) {
        // Input that fails StringUtils.isNotEmpty returns null without parsing.
        if (StringUtils.isNotEmpty(date)) {
            DateFormat dateFormat = formatter;
            synchronized (dateFormat) {
                try {
                    return formatter.parse(date);
                }
                catch (ParseException e) {
                    // The stack trace is printed and control falls through to the null return.
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static Date startOfDay(Date date) {
        int n = indexA + 79;
        indexB = n % 128;
        boolean bl = n % 2 == 0;
        Calendar calendar = Calendar.getInstance();
        Date date2;
        if (!bl) {
            // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND in the default zone.
            // For example, 14:35:20.500 becomes 00:00:00.000 on the same day.
            calendar.setTime(date);
            calendar.set(11, 0);
            calendar.set(12, 0);
            calendar.set(13, 0);
            calendar.set(14, 0);
            date2 = calendar.getTime();
        } else {
            calendar.setTime(date);
            calendar.set(61, 1);
            calendar.set(125, 0);
            calendar.set(12, 0);
            calendar.set(12, 1);
            date2 = calendar.getTime();
        }
        int n2 = indexB + 41;
        indexA = n2 % 128;
        if (n2 % 2 != 0) {
        }
        return date2;
    }

    public static Date addHours(Date date, int hours) {
        int n = indexB + 59;
        indexA = n % 128;
        boolean bl = n % 2 != 0;
        Calendar calendar = Calendar.getInstance();
        Date date2;
        if (!bl) {
            calendar.setTime(date);
            // Field 10 is Calendar.HOUR, and add carries into the date. For example, 22:00 plus 5
            // gives 03:00 the next day, and a negative count moves back.
            calendar.add(10, hours);
            date2 = calendar.getTime();
        } else {
            calendar.setTime(date);
            calendar.add(82, hours);
            date2 = calendar.getTime();
        }
        int n2 = indexB + 51;
        indexA = n2 % 128;
        if (n2 % 2 != 0) {
        }
        return date2;
    }

    private static String decodeString(int n, char c, int n2) {
        int n3 = indexA + 65;
        indexB = n3 % 128;
        boolean bl = n3 % 2 != 0;
        char[] cArray = !bl ? new char[n2] : new char[n2];
        for (int i = 0; i < n2; ++i) {
            n3 = indexA + 47;
            indexB = n3 % 128;
            if (n3 % 2 == 0) {
            }
            // Each output char is keyChars[n + i] XORed with i times key and with c, so the result
            // depends on the offset, the length and the seed.
            cArray[i] = (char)(keyChars[n + i] ^ (long)i * key ^ (long)c);
        }
        String string = new String(cArray);
        n3 = indexB + 13;
        indexA = n3 % 128;
        if (n3 % 2 != 0) {
        }
        return string;
    }

}
