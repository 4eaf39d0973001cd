package utils;

import java.util.Locale;

public class TimeUtils {
    /**
     * "mm:ss" of a count of milliseconds given as text; 75000 gives "01:15".
     */
    public static String formatMillis(String millis) {
        long seconds = Long.parseLong(millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
