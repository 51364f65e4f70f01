package com.galridex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.activity.VerifyEmailActivity;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.stubs.ReaderApiStub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts this part of the app in its host (Robolectric), against the reader API stub, and prints
 * what each screen shows. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ReaderApiStub stub = new ReaderApiStub(Files.createTempDirectory("files").toFile()).start();
        System.setProperty("galridex.url.root", stub.rootUrl());
        SessionUtility.getInstance(RuntimeEnvironment.getApplication()).saveLogin(stub.login("u1", "ann+work@x.org"),
                new JSONObject().put("userId", "u1").put("email", "ann+work@x.org").put("phone", "9876543210"));

        show("VerifyEmailActivity", new Intent(RuntimeEnvironment.getApplication(), VerifyEmailActivity.class));
        show("VerifyEmailActivity with IS_MOBILE", new Intent(RuntimeEnvironment.getApplication(), VerifyEmailActivity.class)
                .putExtra("IS_MOBILE", true));
        String assessment = new String(getClass().getResourceAsStream("/assessment.json").readAllBytes(), StandardCharsets.UTF_8);
        show("AssessmentPlayerActivity2", new Intent(RuntimeEnvironment.getApplication(), AssessmentPlayerActivity2.class)
                .putExtra("ASSESSMENT", assessment));
        stub.stop();
    }

    private static void show(String title, Intent intent) {
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        System.out.println("== " + title);
        print(activity.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints the shown texts, and each question page's text without its scripts and styles. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            String html = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
            String body = html.substring(html.indexOf("<body>")).replaceAll("(?s)<script.*?</script>", "")
                    .replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim();
            System.out.println("  page: " + body);
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0 || text.getHint() != null) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + (text.length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
