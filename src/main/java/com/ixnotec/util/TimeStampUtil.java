package com.ixnotec.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps of transcript lines: the current time, or a line's time in milliseconds since the
 * epoch, formatted for the user.
 */
public class TimeStampUtil {

    public static String getCustomFormatTimeStamp(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    public static String getDateAndTimeInWeekdayFormat() {
        return new SimpleDateFormat("EEE, h:mm a", Locale.getDefault()).format(new Date());
    }

    /**
     * A stamp that is not a number of milliseconds is shown as it is.
     */
    public static String getUserLocaleTimeFormat(String timeStamp, String format) {
        long millis;
        try {
            millis = Long.parseLong(timeStamp.trim());
        } catch (NumberFormatException e) {
            return timeStamp;
        }
        DateFormat dateFormat = format == null || format.isEmpty()
                ? DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())
                : new SimpleDateFormat(format, Locale.getDefault());
        return dateFormat.format(new Date(millis));
    }
}
