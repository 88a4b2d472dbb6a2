/*
 * Drives the legacy offerwall screen end to end. ExampleActivity shows a unit, and the test waits
 * for its "offerwall opened" result. It then builds OfferwallAdActivity from the intent the host
 * started and finds views by resource name. setUp starts the stub server, calls
 * ExampleHost.newProcess, sets the "adiscope_offerwall_cache" manifest flag before initialize, and
 * sets a user id. Tests change the server's data to cause validation errors, a missing sponsorship
 * or an outage, and check the example app's ordered results list.
 */
package com.fendabex.adiscope.core.offerwall;

import static com.fendabex.adiscope.example.ExampleHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.adiscope.core.AdiscopeManager;
import com.fendabex.adiscope.example.ExampleActivity;
import com.fendabex.adiscope.example.ExampleHost;
import com.fendabex.adiscope.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LegacyOfferwallTest {
    private StubServer server;
    private ExampleActivity app;
    /**
     * Holds the most recent offerwall; open replaces it and tearDown destroys it.
     */
    private ActivityController<OfferwallAdActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = ExampleHost.startServer();
        ExampleHost.newProcess();
        app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        Bundle metaData = new Bundle();
        metaData.putBoolean("adiscope_offerwall_cache", true);
        ExampleHost.setManifestMetaData(app, metaData);
        app.initialize(false);
        app.setUserId("user-1");
    }

    @After
    public void tearDown() {
        // A test may already have destroyed the activity itself, so it is torn down only while
        // still alive; the server stops afterwards either way.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private String lastResult() {
        // Entries are appended as callbacks arrive, so the last one is the newest; this throws if
        // the list is empty.
        return app.results.get(app.results.size() - 1);
    }

    private OfferwallAdActivity open(String unitId) throws Exception {
        // The count is taken before showing, so the wait only passes on a new open; in the first
        // test it is 1 before the second open.
        int opened = app.count("offerwall opened");
        app.showOfferwall(unitId);
        assertTrue(waitFor(() -> app.count("offerwall opened") > opened));
        // Robolectric does not launch started activities, so the recorded intent is replayed into
        // a controller that runs the lifecycle.
        controller = Robolectric.buildActivity(OfferwallAdActivity.class, ExampleHost.nextStartedActivity()).setup();
        return controller.get();
    }

    private View view(String name) {
        // Ids are resolved by name through getIdentifier instead of an R class.
        return controller.get().findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    /** Taps the sponsorship page once its image has loaded. */
    private void tapSponsorship(int page) throws Exception {
        ViewGroup pageView = (ViewGroup) ((ViewGroup) view("layout_sponsorship_pages")).getChildAt(page);
        // A page's first child becomes an ImageView once its image has loaded, so clicking before
        // that would hit something else.
        assertTrue(waitFor(() -> pageView.getChildAt(0) instanceof ImageView));
        pageView.getChildAt(0).performClick();
    }

    /** The sponsorship error dialog's message, once shown; null after the wait. */
    private String errorShown() throws Exception {
        // The dialog is added under an empty tag; the wait's result is ignored so a missing dialog
        // simply returns null.
        waitFor(() -> controller.get().getFragmentManager().findFragmentByTag("") != null);
        DialogFragment dialog = (DialogFragment) controller.get().getFragmentManager().findFragmentByTag("");
        return dialog == null ? null : ((TextView) dialog.getDialog().findViewById(app.getResources().getIdentifier("tv_title", "id", app.getPackageName()))).getText().toString();
    }

    private void closeErrorDialog() {
        DialogFragment dialog = (DialogFragment) controller.get().getFragmentManager().findFragmentByTag("");
        // Lets a second of looper time pass before pressing OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.getDialog().findViewById(app.getResources().getIdentifier("btn_ok", "id", app.getPackageName())).performClick();
        // Runs what the click posted, such as finishing the offerwall.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showOpensTheNetworkPageAndSponsorshipsWhoseTapsAreValidated() throws Exception {
        OfferwallAdActivity offerwall = open("OFFERWALL_LEGACY");
        assertEquals("Earn free points", ((TextView) view("tv_title")).getText().toString());
        // The network whose adapter class the app lacks is dropped.
        ViewGroup tabs = (ViewGroup) view("layout_network_tabs");
        // Only one network tab remains out of the configured ones.
        assertEquals(1, tabs.getChildCount());
        assertEquals("stub", ((TextView) tabs.getChildAt(0)).getText().toString());
        TextView page = (TextView) ((ViewGroup) ((ViewGroup) view("layout_network_pages")).getChildAt(0)).getChildAt(0);
        // The page text ends with the "|OFFERWALL_LEGACY" suffix of the user id, then each offer
        // with its points.
        assertTrue(page.getText().toString(), page.getText().toString().endsWith("|OFFERWALL_LEGACY:\nInstall Stub Game: 100 points\nReach level 5 in Stub Game: 300 points"));
        ViewGroup pages = (ViewGroup) view("layout_sponsorship_pages");
        assertEquals(2, pages.getChildCount());
        // Scrolling to the last page makes the next one, which wraps to the first item.
        view("sv_sponsorship").scrollTo(pages.getWidth(), 0);
        // A third page has been added after the scroll.
        assertEquals(3, pages.getChildCount());
        assertTrue(waitFor(() -> !server.recorded("/offerwall/v1/statistics/unit/OFFERWALL_LEGACY/view").isEmpty()));
        // The view statistic records the remaining network as primaryNetwork.
        assertEquals("stub", server.recorded("/offerwall/v1/statistics/unit/OFFERWALL_LEGACY/view").get(0).form.get("primaryNetwork"));

        tapSponsorship(0);
        Intent[] landing = new Intent[1];
        // The lambda assigns the intent as it tests it, so the one that ended the wait is kept in
        // the array.
        assertTrue(waitFor(() -> (landing[0] = ExampleHost.nextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, landing[0].getAction());
        // The landing userId is the auth token, a '|' and the unit id, URL-encoded as a whole.
        String userId = URLEncoder.encode(AdiscopeManager.getInstance().getAuthToken() + "|OFFERWALL_LEGACY", "UTF-8");
        // Item 501 and creative 601 are the first sponsorship's ids.
        assertEquals(server.getBaseUrl() + "/landing/sponsorship?mediaId=media-100&itemId=501&creativesId=601&userId=" + userId, landing[0].getDataString());
        assertTrue(waitFor(() -> !server.recorded("/offerwall/v1/sponsorship/statistics/click").isEmpty()));
        assertEquals("501", server.recorded("/offerwall/v1/sponsorship/statistics/click").get(0).form.get("itemId"));

        // The second page's item fails validation as expired, which closes the offerwall once the
        // dialog is dismissed.
        tapSponsorship(1);
        assertEquals("This item has expired.", errorShown());
        closeErrorDialog();
        assertTrue(offerwall.isFinishing());
        controller.pause().stop().destroy();
        // The closed result is awaited only after the activity has been destroyed.
        assertTrue(waitFor(() -> app.count("offerwall closed") == 1));
        assertEquals("offerwall closed OFFERWALL_LEGACY", lastResult());

        // A later show opens the offerwall again.
        open("OFFERWALL_LEGACY");
        // Reopening builds the single network page again.
        assertEquals(1, ((ViewGroup) view("layout_network_pages")).getChildCount());
    }

    @Test
    public void aSponsorshipLandsWithLatinDigitIdsUnderAnArabicLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale is switched so any locale-dependent number formatting in the landing
        // URL would show up.
        Locale.setDefault(new Locale("ar"));
        try {
            open("OFFERWALL_LEGACY");
            tapSponsorship(0);
            Intent[] landing = new Intent[1];
            assertTrue(waitFor(() -> (landing[0] = ExampleHost.nextStartedActivity()) != null));
            assertTrue(landing[0].getDataString(), landing[0].getDataString().contains("?mediaId=media-100&itemId=501&creativesId=601&"));
        } finally {
            // Restored in finally so later tests in the same JVM keep their locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void errorsThatDoNotFinishLeaveTheOfferwallOpen() throws Exception {
        // Item 502, the second page, is made to fail with error code 1006, which the screen shows
        // as already taken part, and unlike expiry it does not finish the offerwall.
        server.getData().getJSONObject("legacyOfferwall").getJSONObject("validate").put("502", new JSONObject("{\"valid\": false, \"errorCode\": 1006}"));
        OfferwallAdActivity offerwall = open("OFFERWALL_LEGACY");
        tapSponsorship(1);
        assertEquals("You have already taken part.", errorShown());
        closeErrorDialog();
        // With the server down, the next tap's validation fails to connect.
        server.stop();
        tapSponsorship(0);
        assertEquals("Could not connect to the server.", errorShown());
        closeErrorDialog();
        // Neither error finished the offerwall.
        assertFalse(offerwall.isFinishing());
    }

    @Test
    public void withoutSponsorshipTheOfferwallOpensWithoutPages() throws Exception {
        // With no "sponsorship" in the stub data, the sponsorship scroller is hidden while the
        // network page still appears.
        server.getData().getJSONObject("legacyOfferwall").remove("sponsorship");
        open("OFFERWALL_LEGACY");
        assertEquals(View.GONE, view("sv_sponsorship").getVisibility());
        assertEquals(1, ((ViewGroup) view("layout_network_pages")).getChildCount());
    }

    @Test
    public void showFailsWithoutAUsableUnitOrServer() throws Exception {
        app.showOfferwall("");
        // The failure sits at index 2, before the show's own false result, so an empty unit id
        // fails inside showOfferwall itself.
        assertEquals("offerwall failed to show  -> INVALID_REQUEST", app.results.get(2));
        assertEquals("offerwall show  -> false", lastResult());
        // Each pair is a unit id and its expected error; the last case stops the server, which the
        // loop never restarts, so it has to stay last.
        String[][] cases = {{"OFFERWALL_UNKNOWN", "SERVER_SETTING_ERROR"}, {"OFFERWALL_INACTIVE", "SERVER_SETTING_ERROR"}, {"OFFERWALL_NO_NETWORK", "NO_FILL"}, {"OFFERWALL_LEGACY", "NETWORK_ERROR"}};
        for (String[] unit : cases) {
            if (unit[1].equals("NETWORK_ERROR")) {
                server.stop();
            }
            app.showOfferwall(unit[0]);
            // Only one show runs at a time.
            app.showOfferwall(unit[0]);
            assertEquals("offerwall show " + unit[0] + " -> false", lastResult());
            // The failure of the first call arrives later and is awaited.
            assertTrue(waitFor(() -> lastResult().startsWith("offerwall failed to show")));
            assertEquals("offerwall failed to show " + unit[0] + " -> " + unit[1], lastResult());
        }
    }
}
