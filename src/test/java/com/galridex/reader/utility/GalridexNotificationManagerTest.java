/*
 * Checks the singleton that posts download-progress notifications through the platform
 * NotificationManager, using one channel per notification id. Each test gets the shared instance
 * and closes it afterwards, and after closing, getInstance returns a new object. The `texts`
 * method inflates a posted notification's custom content view and reads its title and text, so the
 * stage can be checked from what the user sees. One download id moves through the stages start,
 * progress, processing and success; other tests cover pause, error, removal and the hashtag
 * pattern.
 */
package com.galridex.reader.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galridex.reader.activity.CourseTocActivity2;
import com.ot.courses.R;

import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalridexNotificationManagerTest {

    /**
     * Fields are set up anew for each test instance, and `manager` is the shared singleton that
     * `close` releases after every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final GalridexNotificationManager manager = GalridexNotificationManager.getInstance(app);
    private final NotificationManager system = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void close() {
        manager.close();
    }

    private Notification posted(int id) {
        return shadowOf(system).getNotification(id);
    }

    private String[] texts(int id) {
        // The notification shows a custom RemoteViews layout, and applying it gives real views
        // whose title and text fields can be read.
        View view = posted(id).contentView.apply(app, null);
        return new String[]{((TextView) view.findViewById(R.id.title)).getText().toString(),
                ((TextView) view.findViewById(R.id.text)).getText().toString()};
    }

    /**
     * The course id extra tells which download's intent a notification would launch.
     */
    private static Intent download(String courseId) {
        return new Intent(RuntimeEnvironment.getApplication(), CourseTocActivity2.class).putExtra("COURSE_ID", courseId);
    }

    @Test
    public void aDownloadGoesFromStartToSuccess() {
        // Starting a download creates a channel named after the id and posts an ongoing,
        // indeterminate notification that shows the course name over the author.
        manager.buildNotification(download("c1"), "Ann", "Algebra", 7);
        assertNotNull(system.getNotificationChannel("galridex_notification7"));
        assertEquals("Algebra|Ann", String.join("|", texts(7)));
        assertTrue(posted(7).extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        assertTrue((posted(7).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("c1", shadowOf(posted(7).contentIntent).getSavedIntent().getStringExtra("COURSE_ID"));
        assertTrue(shadowOf(posted(7).contentIntent).isImmutable());

        // The total 200 and done count 50 become the progress bar values, and the notification is
        // no longer ongoing, so the user can swipe it away.
        manager.updateNotificationProgress("Ann", "Algebra", 200, 50, 7);
        assertEquals("Algebra|Ann", String.join("|", texts(7)));
        assertEquals(200, posted(7).extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(50, posted(7).extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(0, posted(7).flags & Notification.FLAG_ONGOING_EVENT);

        // Processing turns the notification ongoing again and replaces the second line.
        manager.updateNotificationOnProcess("Algebra", 7);
        assertEquals("Algebra|Processing download", String.join("|", texts(7)));
        assertTrue((posted(7).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Success swaps in the complete icon, makes a tap dismiss it and opens the newly given
        // intent (c2), not the one from the start.
        manager.updateNotificationOnSuccess("Algebra", 7, download("c2"));
        assertEquals("Algebra|Download complete", String.join("|", texts(7)));
        assertEquals(R.drawable.ic_stat_download_complete, posted(7).getSmallIcon().getResId());
        assertTrue((posted(7).flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("c2", shadowOf(posted(7).contentIntent).getSavedIntent().getStringExtra("COURSE_ID"));
        assertTrue(shadowOf(posted(7).contentIntent).isImmutable());
    }

    @Test
    public void pauseErrorAndPlainSuccess() {
        // Pausing when no download was started leaves the title empty and shows the animated
        // download icon.
        manager.updateNotificationOnPause(1);
        assertEquals("|Download Paused.", String.join("|", texts(1)));
        assertEquals(R.drawable.stat_sys_download_anim0, posted(1).getSmallIcon().getResId());
        manager.updateNotificationOnError("Algebra", 2);
        assertEquals("Algebra|Download Failed", String.join("|", texts(2)));
        assertEquals(android.R.drawable.stat_notify_error, posted(2).getSmallIcon().getResId());
        // Success without an intent posts no tap action but still creates the channel for its id.
        manager.updateNotificationOnSuccess("Geometry", 3);
        assertEquals("Geometry|Download complete", String.join("|", texts(3)));
        assertNull(posted(3).contentIntent);
        assertNotNull(system.getNotificationChannel("galridex_notification3"));
    }

    @Test
    public void clearCancelAllAndClose() {
        manager.updateNotificationOnError("A", 1);
        manager.updateNotificationOnError("B", 2);
        manager.updateNotificationOnError("C", 3);
        // Removing one id leaves the others posted until they are all cancelled.
        manager.clearNotificationById(1);
        assertNull(posted(1));
        assertNotNull(posted(2));
        manager.cancelAllNotifications();
        assertEquals(0, shadowOf(system).size());
        manager.close();
        // Closing drops the singleton, so the next getInstance builds a new manager.
        assertNotSame(manager, GalridexNotificationManager.getInstance(app));
    }

    @Test
    public void anEarlierDownloadsTapKeepsWorking() {
        // Starting a second download must not cancel or rewrite the first one's PendingIntent, so
        // each notification still opens its own course.
        manager.buildNotification(download("c1"), "Ann", "Algebra", 1);
        manager.buildNotification(download("c2"), "Bob", "Biology", 2);
        assertFalse(shadowOf(posted(1).contentIntent).isCanceled());
        assertEquals("c1", shadowOf(posted(1).contentIntent).getSavedIntent().getStringExtra("COURSE_ID"));
        assertEquals("c2", shadowOf(posted(2).contentIntent).getSavedIntent().getStringExtra("COURSE_ID"));
    }

    @Test
    public void hashtagsMatchAsDocumented() {
        Pattern hashtag = Pattern.compile(GalridexConstants.HASHTAG_REGEX);
        // A hashtag is a # followed by two or more lowercase letters or digits, and may stand at
        // the start, after a space or before a final period. It does not match after a letter,
        // with one character, in uppercase, or when followed by a hyphen or a period and more
        // text.
        for (String yes : new String[]{"#ab", "#ab.", "see #maths2 now"}) {
            assertTrue(yes, hashtag.matcher(yes).find());
        }
        for (String no : new String[]{"#a", "x#ab", "#AB", "#ab-c", "#ab.c"}) {
            assertFalse(no, hashtag.matcher(no).find());
        }
    }
}
