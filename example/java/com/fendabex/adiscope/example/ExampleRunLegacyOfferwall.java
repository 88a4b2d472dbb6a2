/*
 * Runs the legacy offerwall path, which the adiscope_offerwall_cache meta-data flag turns on, and
 * prints what its screen shows. After the app shows the unit, the offerwall activity is built from
 * the intent the SDK started. It is held through its controller so that its lifecycle can be
 * driven to destroy once it finishes. view and sponsorshipImage read the screen by resource name
 * and child position. The run clicks the first and the second sponsorship image and prints the
 * landing intent and the dialog text that each produces.
 */
package com.fendabex.adiscope.example;

import static com.fendabex.adiscope.example.ExampleHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.adiscope.core.offerwall.OfferwallAdActivity;
import com.fendabex.adiscope.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Runs the example app's legacy offerwall (the cache setting on) under Robolectric against the
 * stand-in server: mvn -B test -Dtest=ExampleRunLegacyOfferwall
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunLegacyOfferwall {
    private StubServer server;
    private ExampleActivity app;
    private Activity offerwall;

    private View view(String name) {
        // Looks the id up by resource name in the offerwall's package, so the SDK's layout ids
        // need no R class.
        return offerwall.findViewById(offerwall.getResources().getIdentifier(name, "id", offerwall.getPackageName()));
    }

    /** The sponsorship page's image, once it has loaded. */
    private View sponsorshipImage(int page) {
        // Child 0 of a page is an ImageView only once its image has loaded; until then null is
        // returned, so waitFor keeps polling.
        View image = ((ViewGroup) ((ViewGroup) view("layout_sponsorship_pages")).getChildAt(page)).getChildAt(0);
        return image instanceof ImageView ? image : null;
    }

    private void server(String title) {
        System.out.println("[server] " + title);
        for (StubServer.Request request : server.getRecorded()) {
            System.out.println("[server]   " + request + (request.authorization == null ? "" : " (with session key)"));
        }
    }

    @Test
    public void run() throws Exception {
        server = ExampleHost.startServer();
        try {
            ExampleHost.newProcess();
            app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            Bundle metaData = new Bundle();
            // Set before initialize, so the flag is in the meta-data when the SDK starts.
            metaData.putBoolean("adiscope_offerwall_cache", true);
            ExampleHost.setManifestMetaData(app, metaData);
            app.initialize(false);
            app.setUserId("user-1");
            app.showOfferwall("OFFERWALL_LEGACY");
            waitFor(() -> app.count("offerwall opened") == 1);
            // Started with its controller, so that it can be destroyed once it finishes.
            ActivityController<OfferwallAdActivity> controller = Robolectric.buildActivity(OfferwallAdActivity.class, ExampleHost.nextStartedActivity()).setup();
            offerwall = controller.get();
            // Both page images must be present, because the clicks below use pages 0 and 1.
            waitFor(() -> sponsorshipImage(0) != null && sponsorshipImage(1) != null);
            System.out.println("[example] offerwall title: " + ((TextView) view("tv_title")).getText());
            System.out.println("[example] sponsorship pages: " + ((ViewGroup) view("layout_sponsorship_pages")).getChildCount());
            ViewGroup tabs = (ViewGroup) view("layout_network_tabs");
            for (int i = 0; i < tabs.getChildCount(); i++) {
                System.out.println("[example] network tab: " + ((TextView) tabs.getChildAt(i)).getText());
            }
            // Reads the text view of the first network page; its newlines are printed as " / " to
            // keep the output on one line.
            TextView networkPage = (TextView) ((ViewGroup) ((ViewGroup) view("layout_network_pages")).getChildAt(0)).getChildAt(0);
            System.out.println("[example] network page: " + networkPage.getText().toString().replace("\n", " / "));

            sponsorshipImage(0).performClick();
            // A one-element array lets the lambda keep the intent it fetched, since a lambda can
            // only read effectively final locals.
            Intent[] landing = new Intent[1];
            waitFor(() -> (landing[0] = ExampleHost.nextStartedActivity()) != null);
            System.out.println("[example] valid item opens: " + landing[0].getData());
            waitFor(() -> !server.recorded("/offerwall/v1/sponsorship/statistics/click").isEmpty());

            sponsorshipImage(1).performClick();
            // The SDK's dialog is found under an empty tag; the wait ends once it has been added.
            waitFor(() -> offerwall.getFragmentManager().findFragmentByTag("") != null);
            DialogFragment dialog = (DialogFragment) offerwall.getFragmentManager().findFragmentByTag("");
            TextView message = (TextView) dialog.getDialog().findViewById(offerwall.getResources().getIdentifier("tv_title", "id", offerwall.getPackageName()));
            System.out.println("[example] invalid item shows: " + message.getText());
            // The dialog's button takes taps a second apart, as a user reads first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            dialog.getDialog().findViewById(offerwall.getResources().getIdentifier("btn_ok", "id", offerwall.getPackageName())).performClick();
            // Only if the activity finishes within the wait is it taken through pause, stop and
            // destroy, as the device would do, before the run waits for the closed line.
            if (waitFor(offerwall::isFinishing)) {
                controller.pause().stop().destroy();
            }
            waitFor(() -> app.count("offerwall closed") == 1);
            server("legacy offerwall calls:");
        } finally {
            server.stop();
        }
    }
}
