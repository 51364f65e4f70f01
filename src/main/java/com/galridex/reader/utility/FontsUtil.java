/*
 * Keeps TrueType fonts in a fonts folder under the app's private files directory and returns their
 * paths, downloading a font the first time its name is asked for.
 */
package com.galridex.reader.utility;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FontsUtil {

    private File mFontsDir;

    public FontsUtil(Context context) {
        mFontsDir = new File(context.getFilesDir(), "fonts");
    }

    /**
     * The cached font file's path; a font not cached yet is fetched from onlineUrl first.
     */
    public String getFontPath(String fontName, String onlineUrl) {
        // The font name alone is the cache key, so a different onlineUrl for a name already cached
        // is not fetched.
        File font = new File(mFontsDir, fontName + ".ttf");
        if (!font.exists()) {
            mFontsDir.mkdirs();
            // The download goes to a .part file, and the .ttf name is taken only by the rename
            // after the streams close.
            File part = new File(mFontsDir, fontName + ".part");
            // The network read runs on the calling thread, so callers must keep it off the Android
            // main thread.
            try (InputStream in = new URL(onlineUrl).openStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If the rename fails the partial file is deleted; the .ttf path is returned in every
            // case.
            if (!part.renameTo(font)) {
                part.delete();
            }
        }
        return font.getAbsolutePath();
    }
}
