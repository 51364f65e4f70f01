/*
 * Shows and updates download notifications through one process-wide instance. Each notification id
 * gets its own cached NotificationCompat.Builder and, on Android O and later, its own
 * low-importance channel; both are made the first time a notify or clear method uses that id.
 * buildNotification, updateNotificationProgress and the pause, error, success and process updates
 * rewrite the custom view, icon, progress and flags on that same builder and post it under the id.
 * Settings a call does not set, such as the tap intent or the category, stay on the builder from
 * earlier calls until removeBuilder drops it. close resets the singleton, so the next getInstance
 * builds a fresh one.
 */
package com.galridex.reader.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ot.courses.R;

import java.util.HashMap;

public class GalridexNotificationManager {

    /**
     * Set by the first getInstance call and cleared by close.
     */
    private static GalridexNotificationManager sInstance;

    private NotificationManagerCompat notificationManager;

    /**
     * Context from the first getInstance call; later calls that pass another context still get
     * this one.
     */
    private Context mContext;

    /**
     * Builders keyed by the notification id as a string, for example 7 becomes "7". Each entry
     * carries settings from one update call to the next for that id.
     */
    private HashMap<String, NotificationCompat.Builder> mBuilders = new HashMap<>();

    private GalridexNotificationManager(Context context) {
        mContext = context;
        notificationManager = NotificationManagerCompat.from(context);
    }

    /**
     * Creates the instance lazily, so the context of the first caller is the one kept until close.
     */
    public static GalridexNotificationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GalridexNotificationManager(context);
        }

        return sInstance;
    }

    /**
     * Drops the singleton, the compat manager and the builder cache. Afterwards
     * cancelAllNotifications on this instance does nothing, and the next getInstance builds a new
     * instance.
     */
    public void close() {
        sInstance = null;
        notificationManager = null;

        if (mBuilders != null) {
            mBuilders.clear();
            mBuilders = null;
        }
    }

    private NotificationCompat.Builder getNotificationBuilder(int notificationId) {
        String notificationKey = String.valueOf(notificationId);
        if (mBuilders.containsKey(notificationKey)) {
            return mBuilders.get(notificationKey);
        }

        // A channel is created only when no builder is cached, so after removeBuilder the next
        // call for that id creates its channel again.
        String channelId = createNotificationChannel(notificationId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId);
        mBuilders.put(notificationKey, builder);

        return builder;
    }

    /**
     * Forgets the cached builder without cancelling the posted notification. The next update for
     * the id starts from a fresh builder with none of the earlier settings.
     */
    public void removeBuilder(int notificationId) {
        String notificationKey = String.valueOf(notificationId);
        mBuilders.remove(notificationKey);
    }

    /**
     * Posts the starting state. setProgress(0, 0, true) shows an indeterminate bar,
     * setOngoing(true) keeps the user from swiping it away, and a tap opens resultIntent in a new,
     * cleared task.
     */
    public void buildNotification(Intent resultIntent, String author, String title, int notificationId) {
        NotificationCompat.Builder builder = getNotificationBuilder(notificationId);

        if (builder != null) {
            // A new RemoteViews is built on each call, so both text views are set again every time
            // rather than kept from an earlier post.
            RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification_view);
            contentView.setTextViewText(R.id.title, title);
            contentView.setTextViewText(R.id.text, author);

            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(contentView);
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                    .setAutoCancel(false)
                    .setProgress(0, 0, true)
                    .setOngoing(true);
            // The notification id is the request code, so FLAG_CANCEL_CURRENT only replaces this
            // notification's own earlier PendingIntent, and other notifications' taps keep working.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, notificationId, resultIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(resultPendingIntent);

            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * For an id never seen before, getNotificationBuilder creates and caches a builder with its
     * channel. The builder stays cached after the cancel, so a later update re-posts with the same
     * settings.
     */
    public void clearNotificationById(int notificationId) {
        NotificationCompat.Builder builder = getNotificationBuilder(notificationId);

        if (builder != null) {
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * totalProgress is the bar maximum and currentProgress the filled part, so 200 and 50 show a
     * quarter-filled bar. Unlike buildNotification this turns ongoing off, so the notification can
     * be dismissed mid-download. Returns early when there is no context.
     */
    public void updateNotificationProgress(String author, String title, int totalProgress, int currentProgress, int notificationId) {
        if(mContext==null){
            return;
        }
        NotificationCompat.Builder builder = getNotificationBuilder(notificationId);

        if (builder != null) {
            RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification_view);
            contentView.setTextViewText(R.id.title, title);
            contentView.setTextViewText(R.id.text, author);

            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(contentView);
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                    .setAutoCancel(false)
                    .setProgress(totalProgress, currentProgress, false)
                    .setOngoing(false);

            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Only the text view is set, so the title shows what the layout itself holds, not the title
     * from earlier calls. setProgress(0, 0, false) removes the bar, and auto-cancel lets a tap
     * dismiss the notification.
     */
    public void updateNotificationOnPause(int notificationId) {
        NotificationCompat.Builder builder = getNotificationBuilder(notificationId);

        if (builder != null) {
            RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification_view);
            contentView.setTextViewText(R.id.text, "Download Paused.");

            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(contentView);
            builder.setSmallIcon(R.drawable.stat_sys_download_anim0)
                    .setCategory(NotificationCompat.CATEGORY_ERROR)
                    .setAutoCancel(true)
                    .setProgress(0, 0, false)
                    .setOngoing(false);

            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Uses the same progress and ongoing reset as the pause state, but with the error icon and the
     * given title.
     */
    public void updateNotificationOnError(String title, int notificationId) {
        NotificationCompat.Builder builder = getNotificationBuilder(notificationId);

        if (builder != null) {
            RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification_view);
            contentView.setTextViewText(R.id.title, title);
            contentView.setTextViewText(R.id.text, "Download Failed");

            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(contentView);
            builder.setSmallIcon(android.R.drawable.stat_notify_error)
                    .setCategory(NotificationCompat.CATEGORY_ERROR)
                    .setAutoCancel(true)
                    .setProgress(0, 0, false)
                    .setOngoing(false);

            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * No category is set here, so the builder keeps the one from an earlier call on this id. Any
     * tap intent set earlier also stays.
     */
    public void updateNotificationOnSuccess(String title, int notificationId) {
        NotificationCompat.Builder builder = getNotificationBuilder(notificationId);

        if (builder != null) {
            RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification_view);
            contentView.setTextViewText(R.id.title, title);
            contentView.setTextViewText(R.id.text, "Download complete");

            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(contentView);
            builder.setSmallIcon(R.drawable.ic_stat_download_complete)
                    .setAutoCancel(true)
                    .setProgress(0, 0, false)
                    .setOngoing(false);

            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Same as the other success update, except that it replaces the tap intent with one for
     * resultIntent.
     */
    public void updateNotificationOnSuccess(String title, int notificationId, Intent resultIntent) {
        NotificationCompat.Builder builder = getNotificationBuilder(notificationId);

        if (builder != null) {
            RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification_view);
            contentView.setTextViewText(R.id.title, title);
            contentView.setTextViewText(R.id.text, "Download complete");

            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(contentView);
            builder.setSmallIcon(R.drawable.ic_stat_download_complete)
                    .setAutoCancel(true)
                    .setProgress(0, 0, false)
                    .setOngoing(false);

            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, notificationId, resultIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(resultPendingIntent);

            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Returns to the indeterminate, ongoing state used by buildNotification but keeps whatever tap
     * intent is already on the builder.
     */
    public void updateNotificationOnProcess(String title, int notificationId) {
        NotificationCompat.Builder builder = getNotificationBuilder(notificationId);

        if (builder != null) {
            RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification_view);
            contentView.setTextViewText(R.id.title, title);
            contentView.setTextViewText(R.id.text, "Processing download");

            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(contentView);
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                    .setAutoCancel(false)
                    .setProgress(0, 0, true)
                    .setOngoing(true);

            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * The channel id is "galridex_notification" plus the id, e.g. 7 gives "galridex_notification7".
     * Every channel shares the visible name "Foreground Service Channel" at low importance. Before
     * Android O no channel is created, and the id is only returned.
     */
    private String createNotificationChannel(int notificationId) {
        String channelId = "galridex_notification" + notificationId;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = "Foreground Service Channel";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, description, importance);

            NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists leaves one channel with that id, so
            // repeat calls for the same id reuse it.
            notificationManager.createNotificationChannel(channel);
        }

        return channelId;
    }

    public void cancelAllNotifications(){
        // notificationManager is null after close, so this check stops a call on a closed instance
        // from failing.
        if(notificationManager!=null){
            notificationManager.cancelAll();
        }
    }
}
