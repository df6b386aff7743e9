/*
 * Formats dates with fixed patterns in the US locale, so digits stay ASCII in any device language;
 * each call makes its own formatter.
 */
package com.fentavik.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String formatYear(Date date) {
        return new SimpleDateFormat("yyyy", Locale.US).format(date);
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
