/*
 * Converts millisecond durations and percentage positions into HH:mm:ss.SSS strings and plain
 * numbers. Formatting uses UTC so a duration prints as elapsed time with no zone offset, and hours
 * wrap after 24.
 */
package app.media;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeFormat {

    // Formats a millisecond value as HH:mm:ss.SSS in UTC
    public static String formatMillis(long millis) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(millis);
    }

    // Format trimmed time
    public static String formatTrimmedRange(long totalDurationMs, float leftPercent, float rightPercent) {
        // Example: 60000 ms with 10 and 50 gives 6000 and 30000, so the trimmed length 24000
        // prints as 00:00:24.000; a right edge left of the left edge is clamped to zero.
        long startMs = (long) ((leftPercent / 100.0F) * (totalDurationMs * 1.0));   // Left crop -> start
        long endMs = (long) ((rightPercent / 100.0F) * (totalDurationMs * 1.0));    // Right crop -> end
        long trimmedDuration = endMs - startMs;
        if (trimmedDuration <= 0) trimmedDuration = 0;
        Date date = new Date(trimmedDuration);
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);
    }

    public static long percentOf(long num, float percent) {
        return (long) (num * (percent / 100.0F));
    }

    public static float percentageOf(long whole, long num) {
        // A whole of zero does not throw, since the division is in double; it yields NaN or
        // Infinity.
        return (float) ((num * 1.0) / (whole * 1.0)) * 100;
    }

    /**
     * Scales minValue by pos percent, truncates to whole milliseconds and formats it, e.g. 8000 at
     * 25 gives 00:00:02.000.
     */
    public static String formatScaledTime(long minValue, float pos) {
        double newPos = minValue * 1.0 * (pos / 100.0F);
        Date leftDate = new Date((long) newPos);
        DateFormat df = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(leftDate);
    }
}
