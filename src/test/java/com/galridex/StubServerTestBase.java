/*
 * Serves as a base for tests that talk to an in-process stub of the reader API. Before each test
 * it creates a temporary folder for the stub, starts the stub, puts the stub's root URL in a
 * system property and stores a login for user u1. After each test it stops the stub and clears the
 * property. await and awaitToast drive the Robolectric main looper so that results posted by
 * background work become visible to assertions.
 */
package com.galridex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galridex.reader.utility.SessionUtility;
import com.galridex.stubs.ReaderApiStub;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the reader API stub, points the app at it, and signs user u1 in. */
public abstract class StubServerTestBase {

    protected Application app;
    protected ReaderApiStub stub;
    protected File files;

    @Before
    public void startStub() throws Exception {
        app = RuntimeEnvironment.getApplication();
        files = Files.createTempDirectory("stub-files").toFile();
        stub = new ReaderApiStub(files).start();
        // The root URL exists only once the stub is running, so the property is set after start.
        System.setProperty("galridex.url.root", stub.rootUrl());
        // The session id comes from the stub, so requests carry a session the stub recognises.
        signIn(stub.login("u1", "ann+work@x.org"));
    }

    @After
    public void stopStub() {
        stub.stop();
        System.clearProperty("galridex.url.root");
    }

    /**
     * Overwrites the stored session; tests pass an id the stub never issued to see how a screen
     * reacts.
     */
    protected void signIn(String sessionId) throws Exception {
        SessionUtility.getInstance(app).saveLogin(sessionId, new JSONObject()
                .put("userId", "u1").put("email", "ann+work@x.org").put("phone", "9876543210"));
    }

    /** Runs the main looper until the condition holds, as background tasks post their results. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 tries with 20 ms sleeps allow roughly ten seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            // Idling runs pending main-thread tasks so that posted callbacks update views before
            // the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected void awaitToast(int stringId) throws InterruptedException {
        String text = app.getString(stringId);
        // Only the latest toast is compared, so a matching toast already replaced by another one
        // does not count.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
