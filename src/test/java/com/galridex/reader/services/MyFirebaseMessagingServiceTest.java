/*
 * Tests how the push service turns a Firebase data message into a saved row, a counter, a shown
 * notification and an intent for the screen it opens, and how it reports a new token. The
 * `startService` method writes two small PNGs into `files`, and messages refer to them through the
 * stub server's root URL, so the icon and banner downloads can be checked by size. The `deliver`
 * method builds each message from defaults plus overrides and runs it on a worker thread. It then
 * returns the newest notification, relying on ids counting up from 1. The `open`, `savedRow` and
 * `coursePlayer` methods read the tapped intent and the stored JSON back out.
 */
package com.galridex.reader.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.galridex.StubServerTestBase;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.NewsDetailActivity;
import com.galridex.reader.activity.PostDetailActivity;
import com.galridex.reader.activity.SplashScreenActivity;
import com.galridex.reader.activity.StoreCategoryActivity;
import com.galridex.reader.activity.StoreCourseDetailActivity;
import com.galridex.reader.activity.WalletTransactionsActivity;
import com.galridex.reader.activity.WebviewActivity;
import com.galridex.reader.datamanagers.GalridexDbUtility;
import com.galridex.reader.utility.SessionUtility;
import com.google.firebase.messaging.RemoteMessage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest extends StubServerTestBase {

    private MyFirebaseMessagingService service;
    private NotificationManager notifications;

    @Before
    public void startService() throws Exception {
        // Sizes 7x5 and 9x4 differ from each other and from the fallback icon, so the assertions
        // can tell which image ended up where.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB), "png", new File(files, "icon.png"));
        ImageIO.write(new BufferedImage(9, 4, BufferedImage.TYPE_INT_ARGB), "png", new File(files, "banner.png"));
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a data message from a worker thread, as Firebase does, and returns its notification. */
    private Notification deliver(String... keyValues) throws Exception {
        // Every message starts with a title, a text and a banner image; the varargs are key, value
        // pairs that add keys or replace these defaults, and an odd count would overrun the array.
        Map<String, String> data = new HashMap<>();
        data.put("title", "Hello");
        data.put("message", "News for you");
        data.put("customImage", stub.rootUrl() + "files/banner.png");
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        RemoteMessage message = new RemoteMessage.Builder("app@fcm.example").setData(data).build();
        // The service runs on a worker thread with blocking downloads, and join makes the
        // notification available before the lookup below.
        Thread worker = new Thread(() -> service.onMessageReceived(message));
        worker.start();
        worker.join();
        // The newest notification is fetched by the count of posted ones: after three messages the
        // count is 3 and id 3 is read, which holds only while ids start at 1 and grow by one per
        // message.
        Notification[] posted = shadowOf(notifications).getAllNotifications().toArray(new Notification[0]);
        return shadowOf(notifications).getNotification(posted.length);
    }

    private Intent open(String... keyValues) throws Exception {
        // The saved intent is what the PendingIntent would launch when the user taps the
        // notification.
        return shadowOf(deliver(keyValues).contentIntent).getSavedIntent();
    }

    private JSONObject savedRow(int id) throws Exception {
        try (GalridexDbUtility db = new GalridexDbUtility(app);
             Cursor rows = db.getReadableDatabase().rawQuery("SELECT data FROM notification WHERE id = ?", new String[]{String.valueOf(id)})) {
            // Fails the test when no row exists for the id instead of reading an empty cursor.
            assertTrue(rows.moveToFirst());
            return new JSONObject(rows.getString(0));
        }
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private Intent coursePlayer(String link) throws Exception {
        // Every COURSE_PLAYER link in these cases names course abc, so the shared checks sit here
        // and each caller adds the extra its URL fragment should produce.
        Intent intent = open("category", "COURSE_PLAYER", "link", link);
        assertScreen(CourseTocActivity2.class, intent);
        assertEquals("abc", intent.getStringExtra("COURSE_ID"));
        assertEquals("normal", intent.getStringExtra("COURSE_TYPE"));
        return intent;
    }

    @Test
    public void aPushIsSavedCountedAndShown() throws Exception {
        // A COURSE message with a link and no courseType goes to course detail, with the URL's
        // last path segment as the web id and the package flag set.
        Notification notification = deliver("category", "COURSE", "link", "https://x.example/courses/xyz",
                "customIcon", stub.rootUrl() + "files/icon.png", "courseId", "c9");
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("News for you", notification.extras.getString(Notification.EXTRA_TEXT));
        // Width 7 shows the large icon came from the downloaded icon.png, not from the default.
        assertEquals(7, notification.getLargeIcon().getBitmap().getWidth());
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertScreen(StoreCourseDetailActivity.class, intent);
        assertEquals("xyz", intent.getStringExtra("COURSE_WEB_URL"));
        assertTrue(intent.getBooleanExtra("IS_PACKAGE_COURSE", false));
        // The content intent must be immutable, as Android requires a mutability flag on
        // PendingIntents on recent platform levels.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());

        // The first message gets row id 1, and the row keeps the raw data fields together with a
        // receive time.
        JSONObject saved = savedRow(1);
        assertEquals("c9", saved.getString("courseId"));
        assertEquals("Hello", saved.getString("title"));
        assertTrue(saved.getLong("timeInMillis") > 0);
        // The count of unread pushes is kept in the galridex_session preferences and goes up once
        // per message.
        assertEquals(1, app.getSharedPreferences("galridex_session", 0).getInt("notificationCount", 0));

        // The literal text "null" as customImage counts as no image, so no big-picture style is
        // used, and the large icon falls back to a built-in bitmap, 48 pixels wide here.
        Notification plain = deliver("category", "HOMEPAGE", "customImage", "null");
        assertEquals(48, plain.getLargeIcon().getBitmap().getWidth());
        assertFalse(Notification.BigPictureStyle.class.getName().equals(plain.extras.getString(Notification.EXTRA_TEMPLATE)));
    }

    @Test
    public void coursePlayerLinks() throws Exception {
        // With no fragment, or with an empty "high=" fragment, only course id and type are set.
        coursePlayer("https://x.example/course/abc/take");
        coursePlayer("https://x.example/course/abc/take#high=");
        // The course id is the path segment after /course/; the fragment picks the extra: "high=X"
        // gives ITEMS_ADDED X, "discussions" opens the discussion, "discussions-X" also gives
        // POST_ID X, and any other fragment gives OPEN_ITEM.
        assertEquals("lec5", coursePlayer("https://x.example/course/abc/take#high=lec5").getStringExtra("ITEMS_ADDED"));
        assertTrue(coursePlayer("https://x.example/course/abc/take#discussions").getBooleanExtra("OPEN_DISCUSSION", false));
        Intent post = coursePlayer("https://x.example/course/abc/take#discussions-p9");
        assertTrue(post.getBooleanExtra("OPEN_DISCUSSION", false));
        assertEquals("p9", post.getStringExtra("POST_ID"));
        assertEquals("lec7", coursePlayer("https://x.example/course/abc/take#lec7").getStringExtra("OPEN_ITEM"));
        // Single-character fragments still count, both as a plain item and after "high=".
        assertEquals("b", coursePlayer("https://x.example/course/abc/take#b").getStringExtra("OPEN_ITEM"));
        assertEquals("a", coursePlayer("https://x.example/course/abc/take#high=a").getStringExtra("ITEMS_ADDED"));
        // A course id that begins with "take" is read whole, so the trailing /take is not mistaken
        // for part of the id.
        assertEquals("takeoff", open("category", "COURSE_PLAYER", "link", "https://x.example/course/takeoff/take").getStringExtra("COURSE_ID"));
        // When the link has no /course/ path, the courseId from the message data is used.
        Intent other = open("category", "COURSE_PLAYER", "link", "https://x.example/other", "courseId", "given");
        assertEquals("given", other.getStringExtra("COURSE_ID"));
    }

    @Test
    public void categoriesOpenTheirScreens() throws Exception {
        assertScreen(SplashScreenActivity.class, open("category", "HOMEPAGE"));
        Intent discussion = open("category", "COURSE_DISCUSSION", "link", "https://x.example/course/abc/take#discussions-p9");
        assertScreen(CourseTocActivity2.class, discussion);
        assertEquals("abc", discussion.getStringExtra("COURSE_ID"));
        assertEquals("p9", discussion.getStringExtra("POST_ID"));
        assertEquals("Discussions", open("category", "DISCUSSION", "link", "https://x.example/s/discussions").getStringExtra("GO_TO_TAB"));
        Intent post = open("category", "DISCUSSION", "link", "https://x.example/s/discussions#p3");
        assertScreen(PostDetailActivity.class, post);
        assertEquals("p3", post.getStringExtra("post_id"));
        assertScreen(WalletTransactionsActivity.class, open("category", "WALLET"));
        // With courseType normal, the subLink is the web id and the package flag is absent, unlike
        // the package case above.
        Intent course = open("category", "COURSE", "subLink", "web-1", "link", "https://x.example/courses/xyz", "courseType", "normal");
        assertEquals("web-1", course.getStringExtra("COURSE_WEB_URL"));
        assertFalse(course.hasExtra("IS_PACKAGE_COURSE"));
        Intent category = open("category", "CATEGORY", "link", "Science");
        assertScreen(StoreCategoryActivity.class, category);
        assertEquals("Science", category.getStringExtra("ITEM_TITLE"));
        assertEquals("b1", open("category", "BLOG_PAGE", "subLink", "b1").getStringExtra("blog_id"));
        Intent blog = open("category", "BLOG_PAGE", "link", "https://x.example/blog/b2");
        assertScreen(NewsDetailActivity.class, blog);
        assertEquals("b2", blog.getStringExtra("blog_id"));
        // CUSTOM and LINK open the link itself in a web view titled with the message title.
        for (String type : new String[]{"CUSTOM", "LINK"}) {
            Intent web = open("category", type, "link", "https://x.example/page");
            assertScreen(WebviewActivity.class, web);
            assertEquals("https://x.example/page", web.getStringExtra("URL"));
            assertEquals("Hello", web.getStringExtra("TITLE"));
        }
        assertScreen(SplashScreenActivity.class, open("category", "SOMETHING_NEW"));
    }

    @Test
    public void fallbacksToTheSplashScreen() throws Exception {
        // Each of these messages lacks something its screen needs, so it opens the splash screen
        // instead: a discussion fragment, a /discussions path, or a session.
        assertScreen(SplashScreenActivity.class, open("category", "COURSE_DISCUSSION", "link", "https://x.example/course/abc/take"));
        assertScreen(SplashScreenActivity.class, open("category", "DISCUSSION", "link", "https://x.example/s/posts"));
        // An empty session id stands for a signed-out user, and the course player, course
        // discussions and wallet all then open the splash screen.
        SessionUtility.getInstance(app).saveLogin("", new JSONObject());
        assertScreen(SplashScreenActivity.class, open("category", "COURSE_PLAYER", "link", "https://x.example/course/abc/take"));
        assertScreen(SplashScreenActivity.class, open("category", "COURSE_DISCUSSION", "link", "https://x.example/course/abc/take#discussions"));
        assertScreen(SplashScreenActivity.class, open("category", "WALLET"));
    }

    @Test
    public void aMessageKeepsNothingFromTheOneBefore() throws Exception {
        // The first message fills subLink, courseType and courseId, and the second has none of
        // them.
        open("category", "COURSE", "subLink", "first", "courseType", "normal", "courseId", "c1");
        Intent second = open("category", "COURSE", "link", "https://x.example/courses/second");
        // The second message must be built only from its own fields: its web id comes from its
        // link, and its package flag is set as for any COURSE message without a type. Its saved
        // row has no courseId.
        assertEquals("second", second.getStringExtra("COURSE_WEB_URL"));
        assertTrue(second.getBooleanExtra("IS_PACKAGE_COURSE", false));
        assertFalse(savedRow(2).has("courseId"));
    }

    @Test
    public void eachNotificationOpensWithItsOwnExtras() throws Exception {
        Notification first = deliver("category", "BLOG_PAGE", "subLink", "b1");
        deliver("category", "BLOG_PAGE", "subLink", "b2");
        // The first notification still opens blog b1 after the second one was posted, so each
        // notification keeps its own PendingIntent rather than having it replaced by a later one.
        assertEquals("b1", shadowOf(first.contentIntent).getSavedIntent().getStringExtra("blog_id"));
        assertEquals("b2", shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent().getStringExtra("blog_id"));
    }

    @Test
    public void aNewTokenIsSavedOnlyAfterTheServerTookIt() throws Exception {
        // Runs AsyncTasks inline on the calling thread, so the server call finishes before
        // onNewToken returns and can be checked at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service.onNewToken("token-1");
        assertEquals("token-1", app.getSharedPreferences("galridex_session", 0).getString("fcmPushToken", null));
        // The stub records each registration as token, platform and user id joined with "|".
        assertEquals("token-1|ANDROID|u1", stub.fcmTokens().get(0));
        // An empty token causes no second server call and leaves the stored token as it was.
        service.onNewToken("");
        assertEquals(1, stub.fcmTokens().size());
        assertEquals("token-1", app.getSharedPreferences("galridex_session", 0).getString("fcmPushToken", null));
    }
}
