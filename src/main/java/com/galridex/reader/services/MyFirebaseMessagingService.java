/*
 * Turns FCM data messages into an activity intent chosen by the payload's category and link, saves
 * the payload as JSON in the notification table, and posts a notification that opens that intent.
 * onMessageReceived parses the payload into instance fields, and sendNotification then reads those
 * fields for its title, text, icon and image, so the two must run in that order for each message.
 * Icon and image bitmaps are loaded through Glide on the calling thread before the notification is
 * built. onNewToken uploads a refreshed registration token on a background task and stores it in
 * the session only after a 200 reply.
 */
package com.galridex.reader.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ot.courses.R;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.NewsDetailActivity;
import com.galridex.reader.activity.PostDetailActivity;
import com.galridex.reader.activity.SplashScreenActivity;
import com.galridex.reader.activity.StoreCategoryActivity;
import com.galridex.reader.activity.StoreCourseDetailActivity;
import com.galridex.reader.activity.WalletTransactionsActivity;
import com.galridex.reader.activity.WebviewActivity;
import com.galridex.reader.datamanagers.GalridexDbUtility;
import com.galridex.reader.network.ApiClient;
import com.galridex.reader.network.ServiceResponse;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.GalridexLogger;
import com.galridex.reader.utility.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each message starts from empty fields, so no value carries over from an earlier message on the
 * same instance; sendNotification clears customIcon and customImage after use.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Per-message values from the data payload live in fields so that sendNotification can read
     * them without parameters.
     */
    private String title = "";
    private String message = "";
    private String type ="";
    private String link = "";
    private String customImage = "";
    private String customIcon = "";
    private String subLink = "";
    private String courseType = "";
    /**
     * Filled from the payload's courseId key or overwritten by parsing the link; it decides
     * whether the stored JSON gets a courseId and whether a course cover image is fetched.
     */
    private String mCourseId = "";
    /**
     * Set on each message and each token refresh before use; SaveFcmPushToken reads it from a
     * background thread.
     */
    private SessionUtility mPrefs;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message with an empty data map produces no intent, no database row and no notification
        // here.
        if (remoteMessage.getData().size() > 0) {
            // ************** FOR SAVING DATA INTO DB AND NOTIFICATION REDIRECTION *****************//
            mPrefs = SessionUtility.getInstance(MyFirebaseMessagingService.this);
            // The chained assignment leaves a payload without a category key with type "", which
            // falls to the default branch of the switch below.
            title = message = type = link = subLink = courseType = mCourseId = "";
            Map<String, String> myMap = remoteMessage.getData();
            // Every payload entry is copied into this object unchanged, including keys that are
            // not routed on, and it becomes the stored notification row.
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : myMap.entrySet()) {
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Keys missing from this switch are only kept in the JSON; they affect neither
                // routing nor display.
                switch (entry.getKey()) {
                    case "title":
                        title = entry.getValue();
                        break;
                    case "message":
                        message = entry.getValue();
                        break;
                    case "category":
                        type = entry.getValue();
                        break;
                    case "link":
                        link = entry.getValue();
                        break;
                    case "customImage":
                        customImage = entry.getValue();
                        break;
                    case "customIcon":
                        customIcon = entry.getValue();
                        break;
                    case "subLink":
                        subLink = entry.getValue();
                        break;
                    case "courseType":
                        courseType = entry.getValue();
                        break;
                    case "courseId":
                        mCourseId = entry.getValue();
                        break;
                }
            }
            Intent intent = null;
            // Matching is case-sensitive, so a category such as "homepage" in lower case goes to
            // the default branch.
            switch (type) {
                case "HOMEPAGE":
                    intent = new Intent(MyFirebaseMessagingService.this, SplashScreenActivity.class);
                    break;
                case "COURSE_PLAYER":
                    if (link != null) {
                        // When the user is logged out, intent stays null, and the check after the
                        // switch opens the splash screen instead.
                        if (mPrefs.isLoggedIn()) {
                            intent = new Intent(MyFirebaseMessagingService.this, CourseTocActivity2.class);
                            // For ".../abc/take", cutting at "/take" leaves ".../abc", and the
                            // text after the last '/' gives course id "abc".
                            if (link.endsWith("/take")) {
                                String tempLink = link.substring(0, link.lastIndexOf("/take"));
                                int valueStartIndex = tempLink.lastIndexOf('/');
                                mCourseId = tempLink.substring(valueStartIndex + 1);
                            } else if (link.contains("/take#high=")) {
                                // For ".../abc/take#high=" with nothing after "=", removing the
                                // suffix leaves ".../abc", giving "abc" with no lecture extra.
                                if (link.endsWith("/take#high=")) {
                                    String tempLink = link.replace("/take#high=", "");
                                    int valueStartIndex = tempLink.lastIndexOf('/');
                                    mCourseId = tempLink.substring(valueStartIndex + 1);
                                } else {
                                    // For ".../abc/take#high=lec5", the part after "=" is "lec5".
                                    // Cutting the link at the suffix leaves ".../abc", so the
                                    // course id is "abc".
                                    String lectureName = link.split("=")[1];
                                    String tempLink = link.substring(0, link.indexOf("/take#high="));
                                    int valueStartIndex = tempLink.lastIndexOf('/');
                                    mCourseId = tempLink.substring(valueStartIndex + 1);
                                    // If the link holds a second "=", split keeps only the text
                                    // between the first and second "=" as the lecture name.
                                    intent.putExtra("ITEMS_ADDED", lectureName);
                                }
                            } else if (link.endsWith("/take#discussions")) {
                                String tempLink = link.replace("/take#discussions", "");
                                int valueStartIndex = tempLink.lastIndexOf('/');
                                mCourseId = tempLink.substring(valueStartIndex + 1);
                                intent.putExtra("OPEN_DISCUSSION", true);
                            } else if (link.contains("/take#discussions-")) {
                                // The post id is the text after the last '-' anywhere in the link:
                                // ".../abc/take#discussions-42" gives "42", and removing
                                // "/take#discussions-42" leaves ".../abc", so the course id is
                                // "abc".
                                String postId = link.substring(link.lastIndexOf('-') + 1);
                                String tempLink = link.replace("/take#discussions-" + postId, "");
                                int valueStartIndex = tempLink.lastIndexOf('/');
                                mCourseId = tempLink.substring(valueStartIndex + 1);
                                intent.putExtra("OPEN_DISCUSSION", true);
                                intent.putExtra("POST_ID", postId);
                            } else if (link.contains("/take#")) {
                                String lectureName = link.split("#")[1];
                                String tempLink = link.substring(0, link.indexOf("/take#"));
                                int valueStartIndex = tempLink.lastIndexOf('/');
                                mCourseId = tempLink.substring(valueStartIndex + 1);
                                intent.putExtra("OPEN_ITEM", lectureName);
                            }
                            // If no pattern matched, COURSE_ID keeps the payload's "courseId"
                            // value, or is empty.
                            intent.putExtra("IS_DOWNLOADED", false);
                            intent.putExtra("IS_ITEM_DOWNLOADABLE", false);
                            intent.putExtra("TITLE", "");
                            intent.putExtra("COURSE_ID", mCourseId);
                            // COURSE_TYPE depends on substring checks of the packageName string
                            // resource, not on the payload's courseType value.
                            String packageName = getResources().getString(R.string.packageName);
                            if (packageName.contains("suraasa")) {
                                intent.putExtra("COURSE_TYPE", "gamified");
                            } else if (packageName.contains("idams")) {
                                intent.putExtra("COURSE_TYPE", "sdcard");
                            } else {
                                intent.putExtra("COURSE_TYPE", "normal");
                            }
                            intent.putExtra("IS_SAMPLE", false);
                        }
                    }
                    break;
                case "COURSE_DISCUSSION":
                    if (link != null) {
                        if (mPrefs.isLoggedIn()) {
                            // Only links containing "/take#discussions" build an intent; any other
                            // link, or a logged-out user, leaves intent null for the splash
                            // fallback.
                            if (link.contains("/take#discussions")) {
                                intent = new Intent(MyFirebaseMessagingService.this, CourseTocActivity2.class);
                                intent.putExtra("IS_DOWNLOADED", false);
                                intent.putExtra("IS_ITEM_DOWNLOADABLE", false);
                                intent.putExtra("TITLE", "");
                                String packageName = getResources().getString(R.string.packageName);
                                if (packageName.contains("suraasa")) {
                                    intent.putExtra("COURSE_TYPE", "gamified");
                                } else if (packageName.contains("idams")) {
                                    intent.putExtra("COURSE_TYPE", "sdcard");
                                } else {
                                    intent.putExtra("COURSE_TYPE", "normal");
                                }
                                intent.putExtra("IS_SAMPLE", false);
                                // A link such as "/take#discussionsX" matches neither branch, so
                                // COURSE_ID keeps the payload's courseId, which may be empty.
                                if (link.endsWith("/take#discussions")) {
                                    String tempLink = link.replace("/take#discussions", "");
                                    int valueStartIndex = tempLink.lastIndexOf('/');
                                    mCourseId = tempLink.substring(valueStartIndex + 1);
                                    intent.putExtra("OPEN_DISCUSSION", true);
                                } else if (link.contains("/take#discussions-")) {
                                    String postId = link.substring(link.lastIndexOf('-') + 1);
                                    String tempLink = link.replace("/take#discussions-" + postId, "");
                                    int valueStartIndex = tempLink.lastIndexOf('/');
                                    mCourseId = tempLink.substring(valueStartIndex + 1);
                                    intent.putExtra("OPEN_DISCUSSION", true);
                                    intent.putExtra("POST_ID", postId);
                                }
                                intent.putExtra("COURSE_ID", mCourseId);
                            }
                        }
                    }
                    break;
                case "DISCUSSION":
                    if (link != null) {
                        // No login is required here: a bare discussions link opens the splash
                        // screen on its Discussions tab, and ".../s/discussions#77" opens post
                        // "77".
                        if (link.endsWith("/s/discussions")) {
                            intent = new Intent(MyFirebaseMessagingService.this, SplashScreenActivity.class);
                            intent.putExtra("GO_TO_TAB", "Discussions");
                        } else if (link.contains("/s/discussions#")) {
                            String postId = link.split("#")[1];
                            intent = new Intent(MyFirebaseMessagingService.this, PostDetailActivity.class);
                            intent.putExtra("post_id", postId);
                            intent.putExtra("item_type", "");
                            intent.putExtra("comment_id", "");
                        }
                    }
                    break;
                case "WALLET":
                    // When the user is logged out, intent stays null and the splash screen opens
                    // instead.
                    if (mPrefs.isLoggedIn()) {
                        intent = new Intent(MyFirebaseMessagingService.this, WalletTransactionsActivity.class);
                    }
                    break;
                case "COURSE": {
                    intent = new Intent(MyFirebaseMessagingService.this, StoreCourseDetailActivity.class);
                    // A non-empty subLink takes priority; otherwise the text after the last '/' of
                    // link is used, so ".../xyz" gives "xyz", and an empty link passes "" because
                    // lastIndexOf returns -1 and substring(0) keeps it all.
                    if (subLink != null && subLink.length() > 0) {
                        intent.putExtra("COURSE_WEB_URL", subLink);
                    } else {
                        String courseId = link.substring(link.lastIndexOf('/') + 1);
                        intent.putExtra("COURSE_WEB_URL", courseId);
                    }
                    // Any courseType other than "normal" in any case, including an absent one left
                    // as "", marks the course as a package course.
                    if (!courseType.equalsIgnoreCase("normal")) {
                        intent.putExtra("IS_PACKAGE_COURSE", true);
                    }
                    break;
                }
                case "CATEGORY":
                    intent = new Intent(MyFirebaseMessagingService.this, StoreCategoryActivity.class);
                    intent.putExtra("ITEM_TYPE", "courses");
                    intent.putExtra("ITEM_LEVEL", "1");
                    // link is passed here as the category title, not as a URL.
                    intent.putExtra("ITEM_TITLE", link);
                    intent.putExtra("QUERY_DATA", "");
                    intent.putStringArrayListExtra("BREAD_CRUM", new ArrayList<String>());
                    break;
                case "BLOG_PAGE":
                    intent = new Intent(MyFirebaseMessagingService.this, NewsDetailActivity.class);
                    if (subLink != null && subLink.length() > 0) {
                        intent.putExtra("blog_id", subLink);
                    } else {
                        // With no subLink, the blog id is the text after the last '/' of link,
                        // using the same rule as the COURSE branch.
                        String blogId = link.substring(link.lastIndexOf('/') + 1);
                        intent.putExtra("blog_id", blogId);
                    }
                    break;
                case "CUSTOM":
                // CUSTOM and LINK share one web view that loads link under the message title.
                case "LINK":
                    intent = new Intent(MyFirebaseMessagingService.this, WebviewActivity.class);
                    intent.putExtra("TITLE", title);
                    intent.putExtra("URL", link);
                    break;
                default:
                    intent = new Intent(MyFirebaseMessagingService.this, SplashScreenActivity.class);
                    break;
            }
            // The branches that can leave intent null end up here, so sendNotification never
            // receives a null intent.
            if (intent == null) {
                intent = new Intent(MyFirebaseMessagingService.this, SplashScreenActivity.class);
            }
            long id = 0;
            if (jsonObject.length() > 0) { // IF DATA IS PRESENT IN MAIN O/P
                try {
                    // timeInMillis records when the message was received; a course id parsed from
                    // the link replaces any payload courseId in the saved row.
                    jsonObject.put("timeInMillis", System.currentTimeMillis());
                    if (!mCourseId.isEmpty()) {
                        jsonObject.put("courseId", mCourseId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                /* SAVE PUSH NOTIFICATION TO DATABASE */
                id = GalridexDbUtility.saveDataInNotificationTable(MyFirebaseMessagingService.this, jsonObject.toString());
                if (id > 0) {
                    mPrefs.incrementNotificationCount();
                }
            }
            // ************* NOTIFICATION BUILDER **************************//
            sendNotification(intent, id);
        }
    }

    /**
     * Called when the FCM registration token changes; sends the new token to the server.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        GalridexLogger.debug(TAG, "Refreshed token: " + refreshedToken);
        mPrefs = SessionUtility.getInstance(this);
        // THREAD_POOL_EXECUTOR runs the upload alongside other AsyncTasks instead of queueing it
        // on the serial default executor.
        new SaveFcmPushToken().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, refreshedToken);
    }

    /**
     * Create and show a notification for the received FCM message.
     *
     * @param intent activity to open when the notification is tapped.
     * @param id     notification id.
     */
    private void sendNotification(Intent intent, long id) {
        // PendingIntent identity ignores extras, so the notification id is the request code: each
        // notification keeps its own extras. FLAG_ONE_SHOT lets it fire only once.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) id /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notify)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        Bitmap bitmap = null;
        try {
            Bitmap customIconBitmap = null;
            // An empty string, or the text "null" in any case, counts as no icon, and the launcher
            // icon is used.
            if (customIcon != null && !customIcon.equalsIgnoreCase("null") && customIcon.length() > 0) { // CHECK FOR CUSTOM ICON VALUE
                // submit().get() blocks until Glide returns the bitmap; a failed load throws
                // ExecutionException, which skips the big picture too, though the notification is
                // still posted.
                customIconBitmap = Glide.with(this)
                        .asBitmap()
                        .load(customIcon)
                        .submit().get();
                notificationBuilder.setLargeIcon(customIconBitmap);
            } else {
                Bitmap launcherIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                notificationBuilder.setLargeIcon(launcherIcon);
            } // IF CUSTOM ICON IS NOT AVAILABLE, ICON WILL APPEAR AS APP LOGO LIKE WE USE TO SEE FOR NORMAL NOTIFICATION
            if (customImage != null && !customImage.equalsIgnoreCase("null") && customImage.length() > 0) { // CHECK FOR CUSTOM IMAGE VALUE
                bitmap = Glide.with(this)
                        .asBitmap()
                        .load(customImage)
                        .submit().get();
            } else if (type.equalsIgnoreCase("COURSE") || type.equalsIgnoreCase("COURSE_PLAYER")) {
                if (!mCourseId.isEmpty()) {
                    String imageUrl = "https://learn.platform.example/readerapi/courses/" + mCourseId + "/cover";
                    bitmap = Glide.with(this)
                            .asBitmap()
                            .load(imageUrl)
                            .submit().get();
                }
            }
            // BigPictureStyle is set only when a bitmap was loaded; otherwise the notification
            // keeps the default text layout.
            if (bitmap != null) {
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
            }
        } catch (ExecutionException | InterruptedException e) {
            // Only these two exceptions are caught here; after either one, the notification is
            // still built with whatever icon was set before the failure.
            e.printStackTrace();
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not reset its importance, so running
            // this for every message keeps the first settings; the builder must use this same
            // channelId.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // Posting under an id that is already showing replaces that notification instead of adding
        // a new one.
        notificationManager.notify((int) id, notificationBuilder.build());
        // These two fields are emptied after posting because onMessageReceived does not reset
        // them.
        customIcon = "";
        customImage = "";
    }

    /**
     * Runs the token upload off the main thread; as an inner class it uses the enclosing service's
     * mPrefs.
     */
    private class SaveFcmPushToken extends AsyncTask<String, Void, Void> {

        String token;

        @Override
        protected Void doInBackground(String... params) {
            token = params[0];
            String path = "fcm/token";
            // This placeholder stays in place when a caught exception stops the request, and the
            // status check below then reads its code.
            ServiceResponse serviceResponse = new ServiceResponse("", Utility.NULL_STATUS_CODE);
            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("token", token);
            requestMap.put("platform", "ANDROID");
            try {
                serviceResponse = ApiClient.doPostRequest(path, requestMap);
            } catch (IllegalStateException exception) {
                exception.printStackTrace();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
            // The token is saved locally only on exactly 200; any other code, including other 2xx
            // codes, leaves the previously saved token in place.
            if (serviceResponse.getStatusCode() == 200) {
                mPrefs.saveFcmPushToken(token);
            }
            return null;
        }

    }
}
