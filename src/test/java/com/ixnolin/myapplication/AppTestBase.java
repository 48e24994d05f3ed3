package com.ixnolin.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Starts the backend stand-in once, points the app's http traffic at it, and waits for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static Backend backend;

    @Before
    public void useBackend() throws IOException {
        // Static, so one backend serves every test in the run; its port is always read from
        // port().
        if (backend == null) {
            backend = new Backend(0);
        }
        // Reset before each test because backendDown repoints the proxy. Java's HTTP stack honours
        // these properties, so the app's fixed host reaches the backend.
        pointProxyAt(backend.port());
    }

    /** Sends the app's requests to a port where nothing listens, as with no backend. */
    static void backendDown() {
        // A connection to port 1 is refused, so the app's requests fail as they would with no
        // network.
        pointProxyAt(1);
    }

    private static void pointProxyAt(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Calls the backend directly, as another phone would, e.g. to make an account. */
    static String call(String pathAndQuery) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        // An HTTP error status makes getInputStream throw IOException.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void register(String email, String password) throws IOException {
        // The email and password go in unencoded, so callers pass values without "&" or spaces.
        call("/api/DuctCalc/RegistrationMep?firstname=Ada&Lastname=Lee&phoneno=9876543210&gender=Female&email="
                + email + "&password=" + password + "&industry=HVAC&city=Pune&state=Maharashtra&Image=&userid=1003&country=India");
    }

    /** Runs the main looper, and its clock, until the condition holds or ten seconds pass. */
    static void await(BooleanSupplier condition) {
        // The deadline uses wall-clock time. Each round moves the looper's clock 50 ms so delayed
        // posts run, and the sleep gives the real network threads time.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void awaitToast(String text) {
        // Only the latest toast is compared, so an earlier matching toast does not count once
        // another has followed it.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void awaitText(TextView view) {
        await(() -> view.getText().length() > 0);
    }

    /** The next activity the app started, as the system would have received it. */
    static Intent nextStarted() {
        // Each call takes the intent off the queue, so the next call returns the following one, or
        // null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
