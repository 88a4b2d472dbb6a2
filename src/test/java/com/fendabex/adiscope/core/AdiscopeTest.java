/*
 * Robolectric tests of the SDK's public entry points, driven through ExampleActivity against a
 * StubServer started for each test. They cover initialization from the manifest or from explicit
 * ids, the user id rules, unit status answers, the proxy switch, analytics batching and log
 * output. Before each activity is built, ExampleHost starts a fresh server and a new process, and
 * tearDown stops the server. Each call made through the activity adds a text line to app.results.
 * Answers arrive asynchronously, so the tests poll with waitFor and read the newest line through
 * lastResult.
 */
package com.fendabex.adiscope.core;

import static com.fendabex.adiscope.example.ExampleHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.fendabex.adiscope.core.analytics.AnalyticsReporter;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.example.ExampleActivity;
import com.fendabex.adiscope.example.ExampleHost;
import com.fendabex.adiscope.stub.StubServer;
import com.fendabex.adiscope.util.OpenLogger;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdiscopeTest {
    private StubServer server;
    private ExampleActivity app;

    @Before
    public void setUp() throws Exception {
        // The server has to be running before the activity is built and before anything is
        // initialized, because later calls are sent to it.
        server = ExampleHost.startServer();
        // Gives every test a new process state from ExampleHost, so a session or user id left by
        // an earlier test does not leak into this one.
        ExampleHost.newProcess();
        app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String lastResult() {
        // Reads the newest result line. It throws if nothing has been recorded yet, because size()
        // - 1 is then -1.
        return app.results.get(app.results.size() - 1);
    }

    @Test
    public void initializeFromTheManifestSignsASessionThatLaterCallsCarry() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("adiscope_media_id", ExampleActivity.MEDIA_ID);
        metaData.putString("adiscope_media_secret", ExampleActivity.MEDIA_SECRET);
        // Installs meta data holding the two manifest keys, so that initialize(true) can read the
        // media id and secret from the manifest.
        ExampleHost.setManifestMetaData(app, metaData);
        app.initialize(true);
        app.getUnitStatus("UNIT_LIVE");
        // assertTrue fails the test if waitFor gives up before the asynchronous unit status answer
        // has arrived.
        assertTrue(waitFor(() -> app.count("unitStatus") == 1));
        assertEquals("unitStatus UNIT_LIVE -> UnitStatus{live=true, active=true}", lastResult());
        StubServer.Request status = server.recorded("/session/status").get(0);
        // The session signed at init is carried on later calls as a Bearer authorization header.
        assertTrue(status.authorization.startsWith("Bearer "));
        // The manifest's media id reaches the server as the mediaId form field of the init
        // request.
        assertEquals(ExampleActivity.MEDIA_ID, server.recorded("/session/init").get(0).form.get("mediaId"));
    }

    @Test
    public void initializeFromAManifestWithoutMetaDataPassesNullIdsAndGetsNoSession() throws Exception {
        // With no meta data the ids are null, so init yields no session and the later status call
        // is refused.
        ExampleHost.setManifestMetaData(app, null);
        app.initialize(true);
        app.getUnitStatus("UNIT_LIVE");
        assertTrue(waitFor(() -> app.count("unitStatus") == 1));
        assertEquals("unitStatus UNIT_LIVE -> INVALID_REQUEST", lastResult());
    }

    @Test
    public void aCallMadeBeforeInitializeWaitsForItAndNothingCrashes() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects uncaught exceptions from any thread, so that a crash on a background thread
        // fails the final assertion instead of going unnoticed.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            app.getUnitStatus("UNIT_LIVE");
            // Gives the early getUnitStatus 500 ms to run before initialize, so it really does
            // start while the SDK is still uninitialized.
            Thread.sleep(500);
            app.initialize(false);
            assertTrue(waitFor(() -> app.count("unitStatus") == 1));
            assertEquals("unitStatus UNIT_LIVE -> UnitStatus{live=true, active=true}", lastResult());
            // The list's string is "[]" only when no thread crashed.
            assertEquals("[]", crashes.toString());
        } finally {
            // Restores the earlier handler so that later tests keep their own crash handling.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void aWrongSecretGetsNoSessionAndTheServerRefusesTheUnit() throws Exception {
        // Initializes directly with the right media id but the secret "wrong", bypassing the
        // activity helper.
        Adiscope.initialize(app, ExampleActivity.MEDIA_ID, "wrong");
        app.getUnitStatus("UNIT_LIVE");
        assertTrue(waitFor(() -> app.count("unitStatus") == 1));
        assertEquals("unitStatus UNIT_LIVE -> INVALID_REQUEST", lastResult());
    }

    @Test
    public void setUserIdKeepsThirtyTwoCharactersAndRefusesMore() {
        // The first id has exactly 32 characters and is accepted. The second has 33 characters and
        // is refused.
        app.setUserId("12345678901234567890123456789012");
        app.setUserId("123456789012345678901234567890123");
        assertEquals("setUserId 12345678901234567890123456789012 -> true", app.results.get(0));
        assertTrue(app.results.get(1).endsWith("-> false"));
        // The encoded user id is checked after the refused 33-character call.
        assertEquals("MTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTI", AdiscopeManager.getInstance().getEncodedUserId());
    }

    @Test
    public void aNullUserIdClearsTheUser() {
        app.setUserId("user-1");
        app.setUserId(null);
        assertEquals("setUserId null -> true", lastResult());
        // After a null id the auth token is reduced to the bare "|".
        assertEquals("|", AdiscopeManager.getInstance().getAuthToken());
    }

    @Test
    public void getUnitStatusGivesAStatusOrInvalidRequestOrNetworkError() throws Exception {
        app.initialize(false);
        app.getUnitStatus("UNIT_OFF");
        app.getUnitStatus("UNIT_UNKNOWN");
        // Waits for both answers. Their order is not fixed, so the assertions use contains instead
        // of positions.
        assertTrue(waitFor(() -> app.count("unitStatus") == 2));
        assertTrue(app.results.contains("unitStatus UNIT_OFF -> UnitStatus{live=false, active=false}"));
        assertTrue(app.results.contains("unitStatus UNIT_UNKNOWN -> INVALID_REQUEST"));
        // Stopping the server turns the next status call into a NETWORK_ERROR.
        server.stop();
        app.getUnitStatus("UNIT_OFF");
        assertTrue(waitFor(() -> app.count("unitStatus") == 3));
        assertEquals("unitStatus UNIT_OFF -> NETWORK_ERROR", lastResult());
    }

    @Test
    public void setUseCloudFrontProxySwitchesTheServer() throws Exception {
        app.initialize(false);
        app.setUseCloudFrontProxy(true);
        // Turning the proxy on switches SessionManager's base URL to the server's CDN URL. Turning
        // it off at the end switches it back to the plain base URL.
        assertEquals(server.getCdnBaseUrl(), SessionManager.getInstance().getBaseUrl());
        app.getUnitStatus("UNIT_LIVE");
        assertTrue(waitFor(() -> app.count("unitStatus") == 1));
        // The status call's recorded host begins with localhost, which shows the request went
        // through the proxy setting.
        assertTrue(server.recorded("/session/status").get(0).host.startsWith("localhost"));
        app.setUseCloudFrontProxy(false);
        assertEquals(server.getBaseUrl(), SessionManager.getInstance().getBaseUrl());
    }

    @Test
    public void analyticsEventsAreQueuedInAFileAndPostedInABatch() throws Exception {
        app.initialize(false);
        // report_log.queue in the app's cache directory holds the analytics events until they are
        // posted.
        File queue = new File(app.getCacheDir(), "report_log.queue");
        app.getUnitStatus("UNIT_LIVE");
        assertTrue(waitFor(() -> app.count("unitStatus") == 1));
        // After init and one status call the queue file is no longer empty.
        assertTrue(queue.length() > 0);
        // Advances the main looper's clock by 20 seconds, so that delayed work posted to it runs,
        // including the batch upload the next line waits for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(waitFor(() -> !server.recorded("/analytics/report").isEmpty()));
        JSONArray reports = new JSONObject(server.recorded("/analytics/report").get(0).body).getJSONArray("reports");
        // The first reported event in the batch is successInit.
        assertEquals("successInit", reports.getJSONObject(0).getString("event"));
    }

    @Test
    public void eventsAddedWhileABatchUploadsAreAllSentOnce() throws Exception {
        app.initialize(false);
        app.getUnitStatus("UNIT_LIVE");
        assertTrue(waitFor(() -> app.count("unitStatus") == 1));
        // A slow analytics server: it holds the first upload until the events below are added.
        CountDownLatch uploading = new CountDownLatch(1), answer = new CountDownLatch(1);
        // A server bound to an ephemeral loopback port. Its handler counts down uploading, then
        // blocks until answer is released, so the test controls when the first upload finishes.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            uploading.countDown();
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        slow.start();
        try {
            // Points the CDN base URL at the slow server before the proxy is switched on, so the
            // next analytics batch goes there.
            System.setProperty("adiscope.cdnBaseUrl", "http://127.0.0.1:" + slow.getAddress().getPort());
            app.setUseCloudFrontProxy(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            // The first batch is now in flight and held open, so the events added below arrive
            // during the upload.
            assertTrue(uploading.await(10, TimeUnit.SECONDS));
            // The queue fills up (100 events), so the batch being sent is dropped from its head.
            for (int i = 0; i < 100; i++) {
                AnalyticsReporter.getInstance().addReport("late" + i, null);
            }
            // Switches back to the normal server before releasing the held upload, so any later
            // batch is posted to the recorder.
            app.setUseCloudFrontProxy(false);
            answer.countDown();
            // Splitting on "late yields one more piece than there are occurrences. For example,
            // 100 late events give 101 pieces.
            assertTrue(waitFor(() -> server.recorded("/analytics/report").toString().split("\"late").length > 100));
            // Exactly 101 pieces means each of the 100 late events was posted once: none were lost
            // and none were duplicated.
            assertEquals(101, server.recorded("/analytics/report").toString().split("\"late").length);
        } finally {
            // Releases the handler again in case an assertion failed first, so that slow.stop does
            // not wait on a blocked exchange.
            answer.countDown();
            slow.stop(0);
        }
    }

    @Test
    public void openLoggerWritesErrorsAlwaysAndDebugOnlyInDebugMode() {
        ShadowLog.clear();
        OpenLogger.log("debug line");
        OpenLogger.loge("error line");
        // Outside debug mode only the error line is logged, so exactly one entry ends in " line".
        assertEquals(1, ShadowLog.getLogs().stream().filter(i -> i.msg.endsWith(" line")).count());
        ShadowLog.LogItem item = ShadowLog.getLogs().stream().filter(i -> i.msg.equals("error line")).findFirst().get();
        // The log tag names the calling test's file and line instead of OpenLogger itself. The tag
        // is also passed as the failure message.
        assertTrue(item.tag, item.tag.startsWith("AdiscopeSdk (AdiscopeTest.java:"));
        assertFalse(item.tag.contains("OpenLogger"));
    }
}
