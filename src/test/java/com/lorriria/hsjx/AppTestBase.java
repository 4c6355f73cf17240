/*
 * Robolectric tests that run the real MainActivity against one MockWebServer, set up fresh for
 * each test. Before each test it clears the static engine and console-log state, points the
 * preload folder into a new temporary folder, and installs a dispatcher that records every request
 * and answers from routes by URL prefix. The JVM http proxy properties send every plain-http host
 * the app names to that server. Subclasses add routes, call launch to start the app, and call
 * fromGame to play the script's side of the engine channel and read the reply.
 */
package com.lorriria.hsjx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lorriria.driverlibrary.preload.PreloadUtil;
import com.lorriria.driverlibrary.util.ConsoleLogUtil;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The app as the device starts it; every host it names reaches one MockWebServer through the JVM proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The init data names this URL as the game; the preload tests also derive the unzipped folder
     * from its host and path.
     */
    static final String GAME_URL = "http://game.example/hsjx/index.html";

    /**
     * Each test gets a new folder, deleted afterwards, so preloaded files never carry over from
     * one test to the next; within one test they persist.
     */
    @Rule
    public TemporaryFolder sdcard = new TemporaryFolder();
    /**
     * JUnit makes a new instance for each test, so each test has its own server, routes and
     * request list.
     */
    protected final MockWebServer server = new MockWebServer();
    /** Answers by the start of the requested URL; anything else is 404. */
    final Map<String, MockResponse> routes = new HashMap<>();
    /** The request lines and bodies the server got. */
    final List<String> requests = new CopyOnWriteArrayList<>();
    protected MainActivity activity;
    EgretNativeAndroid engine;

    @Before
    public void startServer() throws Exception {
        // last is static and survives between tests in one JVM; resetting it stops launch from
        // picking up an engine left over from an earlier test.
        EgretNativeAndroid.last = null;
        ConsoleLogUtil.stringBuffer.setLength(0);
        // Ends with a slash because tests append "http/" and the host straight onto it.
        PreloadUtil.setPreloadPath(sdcard.getRoot() + "/egretGame/hsjx/");
        // Every test answers the log host by default, so log posts never meet the 404 fallback.
        routes.put("http://log.example/", new MockResponse().setBody("{}"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String target = request.getRequestLine().split(" ")[1];
                // The request is recorded before matching, so requests that get a 404 are listed
                // too; each entry is the request line, a space, then the body.
                requests.add(request.getRequestLine() + " " + request.getBody().readUtf8());
                for (Map.Entry<String, MockResponse> route : routes.entrySet()) {
                    // Entries are tried in HashMap order, so when one key is a prefix of another,
                    // either one may answer.
                    if (target.startsWith(route.getKey())) return route.getValue();
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // These two properties cover only http URLs; any client that uses the JVM's default proxy
        // selector sends requests for every such host here.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() throws Exception {
        // Cleared first, so nothing later in the JVM is routed to a port that is about to close.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    /**
     * mode lands in configUrl.mode and check in data.check; the tests use modes "url" and "zip"
     * and checks "0" and "1".
     */
    static String initData(String mode, String check) {
        return "{\"url\":\"" + GAME_URL + "\",\"status\":\"ok\",\"code\":0,\"data\":{\"gameId\":7,\"params\":\"p1\","
                + "\"nativeConfig\":{\"showFPS\":false,\"loadingTimeout\":30},\"check\":\"" + check + "\","
                + "\"configUrl\":{\"jsonUrl\":\"http://cdn.example/hsjx/config.json\",\"mode\":\"" + mode + "\"}}}";
    }

    /** Serves init data of the given mode, launches MainActivity, allows its permissions and waits for the engine. */
    void launch(String mode, String check) {
        routes.put("http://init.example/", new MockResponse().setBody(initData(mode, check)));
        launch();
        // The engine exists before its URL is set, so waiting on url as well ensures the app has
        // received the init data and initialized the engine.
        await(() -> EgretNativeAndroid.last != null && EgretNativeAndroid.last.url != null);
        engine = EgretNativeAndroid.last;
    }

    protected void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() has already run create, start and resume; if no permission was requested, for
        // example because it was granted beforehand, there is nothing to answer.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) return;
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is filled with zeros, and zero is PackageManager.PERMISSION_GRANTED, so
        // every requested permission reads as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
    }

    /** The next screen the app started, past the system's permission request. */
    protected static Intent nextStartedScreen() {
        Intent intent;
        // Each call takes an intent off the recorded queue; intents with no component are skipped,
        // and null means none are left.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds, for at most ten seconds. */
    protected static void await(BooleanSupplier condition) {
        // Wall-clock deadline, so a condition that never holds fails the test instead of hanging
        // it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor moves the paused main looper's clock forward by 20 ms and runs what is due,
            // while the sleep gives network threads real time, so both delayed tasks and server
            // replies make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A message from the game's script; returns the reply it brought, or null. */
    String fromGame(String message) {
        // The reply is the first message sent after this call; only a reply sent at once or posted
        // to the main looper is caught, and a later one yields null.
        int before = engine.sentToGame.size();
        engine.fromGame("sendToNative", message);
        shadowOf(Looper.getMainLooper()).idle();
        return engine.sentToGame.size() > before ? engine.sentToGame.get(before) : null;
    }

    /**
     * Arguments alternate entry name and text, so an odd count throws at i + 1; closing the stream
     * writes the zip's central directory before the buffer is returned.
     */
    static Buffer zip(String... namesAndTexts) throws IOException {
        Buffer buffer = new Buffer();
        try (ZipOutputStream zip = new ZipOutputStream(buffer.outputStream())) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return buffer;
    }
}
