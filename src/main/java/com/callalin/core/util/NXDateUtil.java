/*
 * Formats the current time or a given Date with a pattern, and parses date strings again to shift
 * or reformat them. All of it uses Locale.US and the default time zone. Parsing methods log and
 * return the input when it does not fit the pattern.
 */
package com.callalin.core.util;

import com.callalin.core.log.NXLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date strings in SimpleDateFormat patterns. A date that does not parse is returned unchanged.
 */
public class NXDateUtil {

    public static String getCurrentTimeFormat(String format) {
        return formattedDate(new Date(), format);
    }

    public static String getTodayDateString(String format) {
        return formattedDate(new Date(), format);
    }

    /** Moves a date string by the given hours, keeping its format. */
    public static String changeHour(String date, String format, int hours) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFormat.parse(date));
            // With "HH:mm", "23:30" plus 2 hours gives "01:30", because the day is not in the
            // pattern and is dropped on formatting.
            calendar.add(Calendar.HOUR_OF_DAY, hours);
            return dateFormat.format(calendar.getTime());
        } catch (ParseException | NullPointerException e) {
            NXLog.error("Can not change hour of " + date + " : " + e.getMessage());
            return date;
        }
    }

    public static String formattedDate(String date, String fromFormat, String toFormat) {
        try {
            // Here the formatter is built inside the try, so a null fromFormat also returns the
            // input.
            return formattedDate(new SimpleDateFormat(fromFormat, Locale.US).parse(date), toFormat);
        } catch (ParseException | NullPointerException e) {
            NXLog.error("Can not format " + date + " : " + e.getMessage());
            return date;
        }
    }

    /**
     * Nothing is caught here: a null date or format throws.
     */
    public static String formattedDate(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }
}
