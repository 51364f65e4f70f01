/*
 * Writes debug messages to the Android log under the caller's tag.
 */
package com.galridex.reader.utility;

import android.util.Log;

public class GalridexLogger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
