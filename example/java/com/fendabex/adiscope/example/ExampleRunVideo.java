package com.fendabex.adiscope.example;

import static com.fendabex.adiscope.example.ExampleHost.waitFor;

import android.content.Intent;

import com.fendabex.adiscope.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Runs the example app's rewarded video under Robolectric against the stand-in server and the
 * stand-in network SDKs (stubs/sdk):
 * mvn -B test -Dtest=ExampleRunVideo
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunVideo {
    private StubServer server;
    private ExampleActivity app;
    private int printed;

    private void launch() throws Exception {
        ExampleHost.newProcess();
        app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        app.initialize(false);
    }

    /** Prints the video calls the server received since the last print. */
    private void server(String title) {
        System.out.println("[server] " + title);
        List<StubServer.Request> recorded = server.getRecorded();
        for (StubServer.Request request : recorded.subList(printed, recorded.size())) {
            if (request.path.startsWith("/video")) {
                System.out.println("[server]   " + request);
            }
        }
        printed = recorded.size();
    }

    private int ends(String... prefixes) {
        int n = 0;
        for (String prefix : prefixes) {
            n += app.count(prefix);
        }
        return n;
    }

    /** Loads (one unit, or all with null) and waits for the load result. */
    private void load(String unitId) throws Exception {
        int results = ends("video loaded", "video failedToLoad");
        if (unitId == null) {
            app.loadAllVideos();
        } else {
            app.loadVideo(unitId);
        }
        waitFor(() -> ends("video loaded", "video failedToLoad") > results);
        app.isVideoLoaded(unitId);
    }

    /** Shows and waits for the close or a failure, granting what the SDK's permission screen asks. */
    private void show() throws Exception {
        int results = ends("video closed", "video failedToShow");
        app.showVideo();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = ExampleHost.nextStartedActivity()) != null || ends("video closed", "video failedToShow") > results);
        if (started[0] != null) {
            List<String> permissions = started[0].getStringArrayListExtra("Permission");
            System.out.println("[host] the SDK started " + started[0].getComponent().getShortClassName() + " for " + permissions);
            System.out.println("[host] which asks the system; the user grants them");
            ExampleHost.answerPermissions(started[0], true);
            waitFor(() -> ends("video closed", "video failedToShow") > results);
        }
    }

    @Test
    public void run() throws Exception {
        server = ExampleHost.startServer();
        try {
            launch();
            app.showVideo();
            waitFor(() -> app.count("video failedToShow") == 1);
            for (String network : new String[]{"ADMOB", "APPLOVIN", "IRONSOURCE", "MOBVISTA", "UNITYADS"}) {
                load("UNIT_" + network);
                show();
            }
            // The view reports and the client reward claim go out in the background: five and one.
            waitFor(() -> server.recorded("/video/statistics").size() + server.recorded("/video/reward").size() == 6);
            server("each network's unit loaded and shown (UNITYADS's network has a client reward):");

            load("UNIT_UNKNOWN");
            load("UNIT_TIMELIMIT");
            show();
            // loadAll loads every network, but a show needs the unit that load(unitId) names.
            load(null);
            show();
            server("unknown unit, time-limited unit, loadAll:");

            // AppLovin, the unit's first network, fails to load: the unit loads and shows through AdMob.
            System.setProperty("adiscope.stub.failLoad", "applovin");
            launch();
            load("UNIT_FALLBACK");
            show();
            waitFor(() -> !server.recorded("/video/statistics/unit/UNIT_FALLBACK").isEmpty());
            server("first network failing (adiscope.stub.failLoad=applovin):");
        } finally {
            System.clearProperty("adiscope.stub.failLoad");
            server.stop();
        }
    }
}
