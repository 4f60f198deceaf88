/*
 * Turns a yyyy-MM-dd string into epoch milliseconds at local midnight, using the default time
 * zone.
 */
package app.logan.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateParser {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static long parseToMillis(String dateString) {
        // Stays 0 when parsing fails, so a bad string yields 0 rather than an exception.
        long millis = 0;
        try {
            millis = dateFormat.parse(dateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }
}
