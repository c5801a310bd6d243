package com.elrofen.baseapp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text and timestamps (milliseconds) in the phone's time zone.
 */
public class DateUtils {

    /**
     * The current time in the given pattern, e.g. "yyyy-MM-dd-HH-mm-ss".
     */
    public static String getTimeStrByStyle(String style) {
        return changeTimeStrByStyle(System.currentTimeMillis(), style);
    }

    /**
     * A timestamp in the given pattern, e.g. "MM-dd".
     */
    public static String changeTimeStrByStyle(long time, String style) {
        return new SimpleDateFormat(style, Locale.getDefault()).format(new Date(time));
    }

    public static String getTime(long time, String style) {
        return changeTimeStrByStyle(time, style);
    }

    /**
     * The day of a timestamp, as in a history group header.
     */
    public static String getTimeString(long time) {
        return changeTimeStrByStyle(time, "yyyy-MM-dd");
    }

    /**
     * The timestamp of a date text in the given pattern; 0 when the text does not parse.
     */
    public static long changeTimeStampByStyle(String date, String style) {
        try {
            return new SimpleDateFormat(style, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Today at 00:00.
     */
    public static long getDayTimestamp() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
