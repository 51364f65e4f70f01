/*
 * Collects static helpers for dialogs, input checks, connectivity, moving to the login screen,
 * MIME lookup and searching a JSON array. Apart from the two public fields they keep no state, and
 * mRestartHomeScreen is a plain flag that other screens set and read.
 */
package com.galridex.reader.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import com.galridex.reader.activity.LoginScreenActivity;
import com.ot.courses.R;

import org.json.JSONArray;

public class Utility {

    /** Set before opening login or sign-up, so that the home screen restarts after it. */
    public static boolean mRestartHomeScreen = false;

    /** The status of a request that got no HTTP answer. */
    public static final int NULL_STATUS_CODE = -1;

    public static void alertdialog(Context context, String title, String message) {
        // The OK button only dismisses; nothing runs when the dialog closes.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static boolean isValidEmail(CharSequence email) {
        // Null is rejected before matching, and matches() requires the whole text to be an
        // address, not just to contain one.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginScreenActivity.class);
        // NEW_TASK allows starting from a non-activity context; CLEAR_TOP finishes the activities
        // above an existing login screen in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static String getMimeType(String url) {
        // The extension comes from the URL's last path segment; with none, the lookup finds no
        // type and the octet-stream fallback is used.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // Lowercasing lets an upper-case extension such as PNG map to image/png.
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    public static boolean isNumeric(String value) {
        try {
            // Trimming first means padded numbers pass; anything parseDouble accepts, such as
            // "49.7" or "1e3", counts as numeric, while "fifty" or null does not.
            Double.parseDouble(value.trim());
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    public static boolean checkJsonArrayContainsString(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            // optString renders each element as text, so a number 5 matches "5"; matching is exact
            // and case-sensitive, and an empty array gives false.
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
