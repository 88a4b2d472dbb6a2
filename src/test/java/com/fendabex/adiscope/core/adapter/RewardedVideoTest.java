/*
 * Robolectric tests of the rewarded video flow, run through ExampleActivity against a StubServer
 * that is started and initialized before each test. The private load and show helpers wait for a
 * load result or a show's ending line. System properties steer how the server and the networks
 * behave, and tearDown clears them together with stopping the server. The tests cover showing on
 * each network, reward claims and rejections, load timeouts, failures from calls made out of
 * order, fallback between networks, and the storage permission screen.
 */
package com.fendabex.adiscope.core.adapter;

import static com.fendabex.adiscope.example.ExampleHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.fendabex.adiscope.core.Adiscope;
import com.fendabex.adiscope.core.offerwall.PermissionMgmtActivity;
import com.fendabex.adiscope.example.ExampleActivity;
import com.fendabex.adiscope.example.ExampleHost;
import com.fendabex.adiscope.reward.RewardedVideoAd;
import com.fendabex.adiscope.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {
    /**
     * Some networks need this permission. Tests that grant it skip the permission screen, and
     * tests that leave it out get the screen.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private StubServer server;
    private ExampleActivity app;

    @Before
    public void setUp() throws Exception {
        server = ExampleHost.startServer();
        ExampleHost.newProcess();
        app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        app.initialize(false);
    }

    @After
    public void tearDown() {
        // Clears every stub property a test may set, so that a forced failure or a delay does not
        // carry over into the next test.
        System.clearProperty("adiscope.stub.failLoad");
        System.clearProperty("adiscope.stub.rejectReward");
        System.clearProperty("adiscope.stub.unityadsFetchMs");
        server.stop();
    }

    private String lastResult() {
        return app.results.get(app.results.size() - 1);
    }

    private void load(String unitId) throws Exception {
        // Snapshots how many load outcomes exist before the call. Waiting for the count to exceed
        // that snapshot lets load be used many times in one test.
        int results = app.count("video loaded") + app.count("video failedToLoad");
        app.loadVideo(unitId);
        assertTrue(waitFor(() -> app.count("video loaded") + app.count("video failedToLoad") > results));
    }

    private void show(String end) throws Exception {
        app.showVideo();
        // Waits for the given ending to be counted exactly once. A test expecting the same ending
        // a second time has to wait on its own count.
        assertTrue(waitFor(() -> app.count(end) == 1));
    }

    @Test
    public void eachNetworkShowsWithTheShowInfosRewardAndReportsTheViewAndAClientRewardIsClaimed() throws Exception {
        // Granting storage up front keeps the permission screen out of this test.
        shadowOf(app.getApplication()).grantPermissions(STORAGE);
        JSONObject units = server.getData().getJSONObject("video").getJSONObject("units");
        for (String network : new String[]{"admob", "applovin", "ironsource", "mobvista", "unityads"}) {
            String unitId = "UNIT_" + network.toUpperCase();
            load(unitId);
            app.isVideoLoaded(unitId);
            assertEquals("video isLoaded " + unitId + " -> true", lastResult());
            show("video closed " + unitId);
            JSONObject info = units.getJSONObject(unitId);
            // The reward amount and unit shown to the app come from the server's data for that
            // unit.
            assertTrue(app.results.contains("video rewarded " + unitId + " " + info.getLong("rewardAmount") + " " + info.getString("rewardUnit")));
            // Each show posts exactly one view statistic, on a path that names the unit and the
            // network.
            assertTrue(waitFor(() -> server.recorded("/video/statistics/unit/" + unitId + "/network/" + network + "/view").size() == 1));
        }
        assertEquals(5, app.count("video opened"));
        assertTrue(waitFor(() -> !server.recorded("/video/reward").isEmpty()));
        StubServer.Request claim = server.recorded("/video/reward").get(0);
        // Only one client reward claim is made across the five units: the one for UNIT_UNITYADS,
        // with that network's token.
        assertEquals("/video/reward/UNIT_UNITYADS/unityads", claim.path);
        assertEquals("token-unityads", claim.form.get("token"));
        assertEquals(1, server.recorded("/video/reward").size());
        // The networks fetch their next video after a show.
        load("UNIT_IRONSOURCE");
        load("UNIT_UNITYADS");
        assertEquals(0, app.count("video failedToLoad"));
    }

    @Test
    public void aLaterAppLovinViewWhoseRewardIsRejectedGivesNoReward() throws Exception {
        load("UNIT_APPLOVIN");
        show("video closed UNIT_APPLOVIN");
        // From here on the server rejects rewards, so the second view closes without a second
        // reward.
        System.setProperty("adiscope.stub.rejectReward", "true");
        load("UNIT_APPLOVIN");
        app.showVideo();
        // Waits for the second close on its own count, because the show helper only waits for the
        // first.
        assertTrue(waitFor(() -> app.count("video closed UNIT_APPLOVIN") == 2));
        assertEquals(1, app.count("video rewarded UNIT_APPLOVIN"));
    }

    @Test
    public void aUnityAdsLoadWaitingPastAnEarlierLoadsTimeoutIsReportedWhenReady() throws Exception {
        // The timestamp marks the start of the first load's 30 second timeout.
        load("UNIT_UNITYADS"); // waits for the SDK, so its 30 s timeout starts
        long loaded = System.currentTimeMillis();
        // Delays the network's next video by 60000 ms, so the next load is still pending when that
        // first timeout elapses.
        System.setProperty("adiscope.stub.unityadsFetchMs", "60000");
        show("video closed UNIT_UNITYADS");
        // Sleeps until 10 s after the first load. Math.max keeps the sleep from going negative if
        // that time has already passed.
        Thread.sleep(Math.max(0, loaded + 10000 - System.currentTimeMillis()));
        app.loadVideo("UNIT_UNITYADS"); // waits for the next video, past the first load's timeout
        shadowOf(Looper.getMainLooper()).idle();
        // 32000 ms is past the 30 s timeout started by the first load. The second load must not
        // fail because that earlier timeout fires.
        Thread.sleep(Math.max(0, loaded + 32000 - System.currentTimeMillis()));
        // Runs main looper tasks due within the next minute, so the pending video ready report is
        // delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(0, app.count("video failedToLoad"));
        assertEquals(2, app.count("video loaded"));
    }

    @Test
    public void showBeforeLoadASecondLoadInFlightAnUnknownUnitLoadAllAndATimeLimitedUnitFail() throws Exception {
        // Showing before any load fails with a null unit id and INTERNAL_ERROR.
        show("video failedToShow null INTERNAL_ERROR");
        app.loadVideo("UNIT_UNKNOWN");
        app.loadVideo("UNIT_APPLOVIN");
        assertTrue(waitFor(() -> app.count("video failedToLoad") == 2));
        // One of the two loads fails with INVALID_REQUEST for the unknown unit and the other with
        // INTERNAL_ERROR for overlapping the first. containsAll does not fix which result is
        // which.
        assertTrue(app.results.containsAll(Arrays.asList("video failedToLoad INTERNAL_ERROR", "video failedToLoad INVALID_REQUEST")));
        // loadAll loads the networks, but only a unit named by load can be shown.
        app.loadAllVideos();
        assertTrue(waitFor(() -> app.count("video loaded") == 1));
        // The two spaces mean the unit id in the failure line is empty, because loadAll names no
        // unit.
        show("video failedToShow  INVALID_REQUEST");
        load("UNIT_TIMELIMIT");
        show("video failedToShow UNIT_TIMELIMIT TIME_LIMIT");
        // No show in this test succeeded, so no view statistic was posted.
        assertTrue(server.recorded("/video/statistics").isEmpty());
    }

    @Test
    public void aLoadAskedWhileAShowWaitsForTheServerStartsWhenTheShowFails() throws Exception {
        load("UNIT_TIMELIMIT");
        // The show is still waiting for the server's answer when the next load is asked for.
        app.showVideo();
        app.loadVideo("UNIT_APPLOVIN");
        // Two loaded results are expected: the time-limited unit's own load, and the queued load
        // that starts once the show has failed.
        assertTrue(waitFor(() -> app.count("video loaded") == 2));
        assertTrue(app.results.contains("video failedToShow UNIT_TIMELIMIT TIME_LIMIT"));
        app.isVideoLoaded("UNIT_APPLOVIN");
        assertEquals("video isLoaded UNIT_APPLOVIN -> true", lastResult());
    }

    @Test
    public void aShowInfoWithAnEmptyBodyFailsTheShowAndTheNextShowGoesOn() throws Exception {
        load("UNIT_EMPTY");
        // An empty show info body gives SERVER_SETTING_ERROR, and the next load and show still
        // complete normally.
        show("video failedToShow UNIT_EMPTY SERVER_SETTING_ERROR");
        load("UNIT_APPLOVIN");
        show("video closed UNIT_APPLOVIN");
    }

    @Test
    public void aLoadAskedDuringAShowIsNotReportedByTheLastLoadsSlowerNetwork() throws Exception {
        RewardedVideoAd ad = Adiscope.getRewardedVideoAdInstance(app);
        app.loadVideo("UNIT_FALLBACK");
        // The app shows as soon as the first of the unit's two networks fills.
        for (int i = 0; i < 500 && !ad.isLoaded("UNIT_FALLBACK"); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(20);
        }
        app.showVideo();
        app.loadVideo("UNIT_APPLOVIN");
        assertTrue(waitFor(() -> app.count("video loaded") == 2 && app.count("video closed") == 1));
        // The last loaded result comes after the fallback unit opened, so it belongs to the new
        // load and not to a late report from the earlier load's slower network.
        assertTrue(app.results.indexOf("video opened UNIT_FALLBACK") < app.results.lastIndexOf("video loaded"));
    }

    @Test
    public void aUnitLoadsAndShowsThroughItsNextNetworkWhenTheFirstFailsAndFailsWhenAllDo() throws Exception {
        // Makes the unit's first network fail, so the load succeeds through its next network and
        // the view is recorded under that network.
        System.setProperty("adiscope.stub.failLoad", "applovin");
        load("UNIT_FALLBACK");
        assertEquals("video loaded", lastResult());
        show("video closed UNIT_FALLBACK");
        assertTrue(waitFor(() -> !server.recorded("/video/statistics/unit/UNIT_FALLBACK/network/admob/view").isEmpty()));
        // With both of the unit's networks failing, the load ends in NO_FILL.
        System.setProperty("adiscope.stub.failLoad", "applovin,admob");
        load("UNIT_FALLBACK");
        assertEquals("video failedToLoad NO_FILL", lastResult());
    }

    @Test
    public void aMissingPermissionIsAskedThroughThePermissionScreenAndItsNetworkIsSkippedWhenDenied() throws Exception {
        // The first round denies the permission and the second grants it. Each round checks the
        // screen, then answers it.
        for (boolean grant : new boolean[]{false, true}) {
            load("UNIT_IRONSOURCE");
            int ends = app.count("video closed") + app.count("video failedToShow");
            app.showVideo();
            Intent[] started = new Intent[1];
            assertTrue(waitFor(() -> (started[0] = ExampleHost.nextStartedActivity()) != null));
            assertEquals(PermissionMgmtActivity.class.getName(), started[0].getComponent().getClassName());
            // The permission screen receives the storage permission in its "Permission" string
            // list extra.
            assertEquals(Arrays.asList(STORAGE), started[0].getStringArrayListExtra("Permission"));
            app.showVideo();
            // A second show while the permission screen is open returns false.
            assertEquals("video show -> false", lastResult());
            ExampleHost.answerPermissions(started[0], grant);
            // Waits for this round's show to end, counting closes and failures together, because a
            // denied round fails and a granted round closes.
            assertTrue(waitFor(() -> app.count("video closed") + app.count("video failedToShow") > ends));
        }
        // The denied round skips the network and fails with NO_FILL. The granted round shows and
        // rewards 3 gem.
        assertTrue(app.results.containsAll(Arrays.asList("video failedToShow UNIT_IRONSOURCE NO_FILL", "video rewarded UNIT_IRONSOURCE 3 gem")));
    }

    @Test
    public void anAppTargetingApi34AsksForThePermissionAndShows() throws Exception {
        // Makes Robolectric check the export flags of registered receivers, which it enforces for
        // apps targeting API 34, as set on the next line.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        app.getApplicationInfo().targetSdkVersion = 34;
        try {
            load("UNIT_IRONSOURCE");
            app.showVideo();
            Intent[] started = new Intent[1];
            assertTrue(waitFor(() -> (started[0] = ExampleHost.nextStartedActivity()) != null));
            ExampleHost.answerPermissions(started[0], true);
            assertTrue(waitFor(() -> app.count("video closed UNIT_IRONSOURCE") == 1));
        } finally {
            // Clears the property so that later tests run without receiver flag validation.
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }
}
