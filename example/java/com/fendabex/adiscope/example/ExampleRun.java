/*
 * Runs the example activity through session setup twice: once with credentials from manifest
 * meta-data and once with credentials passed in code. It then prints what the server recorded and
 * the SDK's own log lines. Each phase starts with launch, which resets the SDK's process-wide
 * state and builds a new activity, and waits on that activity's printed-line counts to know when
 * status callbacks have come. The server is stopped in finally, and a last status call after that
 * covers the network-failure path.
 */
package com.fendabex.adiscope.example;

import static com.fendabex.adiscope.example.ExampleHost.waitFor;

import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.fendabex.adiscope.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example app under Robolectric against the stand-in server:
 * mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    private StubServer server;
    private ExampleActivity app;

    /**
     * newProcess runs before the activity is built, so the SDK starts uninitialized. The meta-data
     * is set after the build because it needs the activity's package manager, and before
     * initialize reads it.
     */
    private void launch(Bundle metaData) throws Exception {
        ExampleHost.newProcess();
        app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ExampleHost.setManifestMetaData(app, metaData);
    }

    private void server(String title) {
        System.out.println("[server] " + title);
        for (StubServer.Request request : server.getRecorded()) {
            // Each recorded request is printed; requests that carry an authorization value are
            // marked, showing which calls used the session.
            System.out.println("[server]   " + request + (request.authorization == null ? "" : " (with session key)") + " host=" + request.host);
        }
    }

    @Test
    public void run() throws Exception {
        // The developer marker file turns on the SDK's debug log.
        new File(Environment.getExternalStorageDirectory(), "adiscopesdk_dev.txt").createNewFile();
        server = ExampleHost.startServer();
        try {
            Bundle metaData = new Bundle();
            metaData.putString("adiscope_media_id", ExampleActivity.MEDIA_ID);
            metaData.putString("adiscope_media_secret", ExampleActivity.MEDIA_SECRET);
            launch(metaData);
            app.initialize(true);
            app.getUnitStatus("UNIT_LIVE");
            waitFor(() -> app.count("unitStatus") == 1);
            server("session from the manifest meta-data:");

            launch(metaData);
            app.initialize(false);
            // The two ids are 32 and 33 characters long, so the two printed return values show how
            // setUserId treats each length.
            app.setUserId("12345678901234567890123456789012");
            app.setUserId("123456789012345678901234567890123");
            app.getUnitStatus("UNIT_LIVE");
            app.getUnitStatus("UNIT_UNKNOWN");
            // launch built a new activity, so its count starts from zero. The two status calls
            // here bring it to 2, the UNIT_OFF call to 3, and the call after the server stops to
            // 4.
            waitFor(() -> app.count("unitStatus") == 2);
            // The proxy option is on only for the UNIT_OFF call, so the printed host of that
            // request can be compared with the others.
            app.setUseCloudFrontProxy(true);
            app.getUnitStatus("UNIT_OFF");
            waitFor(() -> app.count("unitStatus") == 3);
            app.setUseCloudFrontProxy(false);

            // The first analytics batch goes out 20 seconds after initialize.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            // idleFor has moved the main looper's clock past the delay; waitFor then runs the
            // looper until the report request is recorded.
            waitFor(() -> !server.recorded("/analytics/report").isEmpty());
            server("all calls so far:");

            // Cleared so that only the lines from this one log call are printed, filtered to tags
            // starting with AdiscopeSdk.
            ShadowLog.clear();
            app.log("hello from the app");
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.tag.startsWith("AdiscopeSdk")) {
                    System.out.println("[log] " + item.type + " " + item.tag + ": " + item.msg);
                }
            }
        } finally {
            server.stop();
        }
        // With the server down, the status call fails on the network.
        app.getUnitStatus("UNIT_LIVE");
        // This still uses the second launch's activity, so this fourth "unitStatus" line carries
        // the error from the stopped server.
        waitFor(() -> app.count("unitStatus") == 4);
    }
}
