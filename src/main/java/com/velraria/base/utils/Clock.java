package com.velraria.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The wall clock and day-based dates in the device's time zone.
 */
public final class Clock {

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Today moved by dayOffset days, in the given pattern (e.g. "yyyy-MM-dd").
     */
    public static String formatDate(String pattern, int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }

    /**
     * The time of the date text, or 0 when it does not match the pattern.
     */
    public static long parseDate(String pattern, String date) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 1 when first is later than second, -1 when earlier, 0 when the same.
     */
    public static int compareDate(String first, String second, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        return Long.signum(format.parse(first).getTime() - format.parse(second).getTime());
    }
}
