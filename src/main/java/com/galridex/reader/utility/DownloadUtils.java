/*
 * Turns a byte count into a short size string, dividing by 1024 per unit step.
 */
package com.galridex.reader.utility;

import java.util.Locale;

public class DownloadUtils {

    /**
     * Bytes as a short size, e.g. 1536 gives "1.5 KB" and 1572864 gives "1.5 MB".
     */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        // Stops at TB, so very large counts keep growing in that unit rather than moving past it.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Counts under 1024, negatives included, keep the exact integer with no decimal.
        if (unit == 0) {
            return size + " B";
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
