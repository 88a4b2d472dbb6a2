/*
 * Robolectric tests of the cross promotion popups (more games, full screen and ending), run
 * against a StubServer. In setUp, one app is installed and the SDK is initialized with the
 * tracking user "tracking-7". The tests open each popup through ExampleActivity and find views
 * inside it by name with ExampleRunCross.popup and view. They then check what opens on a tap, the
 * click and impression tracking posts, ad filtering, orientation, and the NO_FILL and
 * NETWORK_ERROR failures. The tracked helper condenses each tracking post into one line, and games
 * waits for the grid to fill.
 */
package com.fendabex.adiscope.core.crosspromo;

import static com.fendabex.adiscope.example.ExampleHost.waitFor;
import static com.fendabex.adiscope.example.ExampleRunCross.popup;
import static com.fendabex.adiscope.example.ExampleRunCross.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.view.Surface;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fendabex.adiscope.core.resource.AppUtils;
import com.fendabex.adiscope.example.ExampleActivity;
import com.fendabex.adiscope.example.ExampleHost;
import com.fendabex.adiscope.stub.StubServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {
    private StubServer server;
    private ExampleActivity app;

    @Before
    public void setUp() throws Exception {
        server = ExampleHost.startServer();
        ExampleHost.newProcess();
        app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Marks greenfarm as installed, so that a tap on its ad opens the app and the full screen
        // popup leaves it out.
        ExampleHost.installApp("com.example.greenfarm");
        app.initialize(false);
        // "tracking-7" is the user id that every tracking post carries.
        app.crossInitialize("tracking-7");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The tracking posts of the action, as "destMediaId category gotoMarket". */
    private List<String> tracked(String action) {
        List<String> result = new ArrayList<>();
        for (StubServer.Request request : server.recorded("/cross/tracking")) {
            if (action.equals(request.form.get("action"))) {
                // Builds a line such as "301 gp_media-100_g_r_301 true" for each post with the
                // given action.
                result.add(request.form.get("destMediaId") + " " + request.form.get("category") + " " + request.form.get("gotoMarket"));
            }
        }
        return result;
    }

    private GridView games() throws Exception {
        GridView games = (GridView) view(popup(app, "MoreGamesDialog"), "gv_game");
        // The grid fills asynchronously, so it is returned only after all three game cells exist.
        assertTrue(waitFor(() -> games.getChildCount() == 3));
        return games;
    }

    @Test
    public void initializeLoadsTheEndingImageAheadAndMoreGamesShowsTheGamesByPriority() throws Exception {
        // Init also fetches the ending popup's image, which shows up as a recorded request before
        // any popup is opened.
        assertTrue(waitFor(() -> app.count("cross onInitializationSucceeded") == 1 && !server.recorded("/images/cross_orange.png").isEmpty()));
        app.showMoreGames();
        GridView games = games();
        // Red Quest in the first cell and Blue Racer in the third show the games ordered by
        // priority.
        assertEquals("Red Quest", ((TextView) view(games.getChildAt(0), "tv_name")).getText().toString());
        assertEquals("Blue Racer", ((TextView) view(games.getChildAt(2), "tv_name")).getText().toString());
        assertTrue(app.results.contains("cross onOpened 1"));
        view(popup(app, "MoreGamesDialog"), "ib_close").performClick();
        // Closing more games reports type 1 with result 0.
        assertTrue(waitFor(() -> app.results.contains("cross onClosed 1, 0")));
    }

    @Test
    public void aTapOpensTheInstalledAppElseTheStoreElseTheLinkAndTracksAClickWithTheBuiltCategory() throws Exception {
        app.showMoreGames();
        GridView games = games();
        String[] opened = new String[3];
        for (int i = 0; i < 3; i++) {
            final int clicks = i + 1;
            view(games.getChildAt(i), "ib_go").performClick();
            // Each tap must add one more leave report and one more CLICK post before the started
            // intent is read.
            assertTrue(waitFor(() -> app.count("cross onLeftApplication 1") == clicks && tracked("CLICK").size() == clicks));
            opened[i] = ExampleHost.nextStartedActivity().toUri(0);
        }
        // The first game is not installed, so it opens the store page, with a referrer naming the
        // SDK.
        assertEquals("market://details?id=com.example.redquest&referrer=utm_source%3Dadiscope", opened[0]);
        // Greenfarm is installed, so its tap starts the app's own component.
        assertTrue(opened[1].contains("component=com.example.greenfarm/"));
        assertEquals("https://games.example/blue-racer", opened[2]);
        // Only the first click went to the store, so only its gotoMarket is true. Each category
        // ends with the ad's id.
        assertEquals("[301 gp_media-100_g_r_301 true, 302 gp_media-100_g_r_302 false, 303 gp_media-100_g_r_303 false]", tracked("CLICK").toString());
        assertEquals("tracking-7", server.recorded("/cross/tracking").get(0).form.get("userId"));
    }

    @Test
    public void withNoStoreATapOpensTheLinkAndWithNothingToOpenReportsNoLeaving() throws Exception {
        app.showMoreGames();
        GridView games = games();
        // Robolectric now starts only activities that resolve, so with no store or browser
        // installed the first tap opens nothing.
        shadowOf(app.getApplication()).checkActivities(true);
        view(games.getChildAt(0), "ib_go").performClick();
        // Lets pending work run once, so that a leave report, if one were sent, would be counted
        // by the next assertion.
        waitFor(() -> true);
        assertEquals(0, app.count("cross onLeftApplication"));
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        // Registers a browser that handles https views, so the same tap now opens the game's web
        // link.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        view(games.getChildAt(0), "ib_go").performClick();
        assertTrue(waitFor(() -> app.count("cross onLeftApplication 1") == 1 && tracked("CLICK").size() == 1));
        assertEquals("https://games.example/red-quest", ExampleHost.nextStartedActivity().toUri(0));
        // The link was opened without a store, so gotoMarket is false.
        assertEquals("[301 gp_media-100_g_r_301 false]", tracked("CLICK").toString());
    }

    @Test
    public void doNotShowTodayKeepsThatAdOutOfTheNextFullScreenPopupLikeAnInstalledGame() throws Exception {
        app.showFullScreenPopup();
        View banner = view(popup(app, "FullScreenPopupDialog"), "iv_banner");
        // The banner is as wide as the screen minus 90 dp.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels - AppUtils.dpToPx(app, 90), banner.getLayoutParams().width);
        assertTrue(waitFor(() -> tracked("IMP").size() == 1));
        view(popup(app, "FullScreenPopupDialog"), "ib_do_not_show").performClick();
        // Tapping do not show closes the popup with type 2 and result 0.
        assertTrue(waitFor(() -> app.count("cross onClosed 2, 0") == 1));
        app.showFullScreenPopup();
        assertTrue(waitFor(() -> tracked("IMP").size() == 2));
        // The second popup shows ad 303. Ad 301 is hidden for today, and ad 302 is left out
        // because its app is installed.
        assertEquals("[301 gp_media-100_g_r_301 false, 303 gp_media-100_g_r_303 false]", tracked("IMP").toString());
        view(popup(app, "FullScreenPopupDialog"), "ib_close").performClick();
        assertTrue(waitFor(() -> app.count("cross onClosed 2, 0") == 2));
        assertEquals(2, app.count("cross onOpened 2"));
    }

    @Test
    public void anImpressionCarriesLatinDigitsUnderAnArabicLocale() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            app.showFullScreenPopup();
            assertTrue(waitFor(() -> tracked("IMP").size() == 1));
            // Even under an Arabic default locale, the ids and the category are sent with Latin
            // digits.
            assertEquals("[301 gp_media-100_g_r_301 false]", tracked("IMP").toString());
            // Waits for its image: a load still running when the server stops fails and closes the popup in the next test.
            popup(app, "FullScreenPopupDialog");
        } finally {
            // Restores the default locale so that other tests keep their own locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theEndingPopupClosesWithZeroOnStayAndOneOnLeaveOnePopupAtATime() throws Exception {
        app.showEndingPopup();
        // The second call is made while the first popup is open. Only one opening is counted for
        // these two calls.
        app.showEndingPopup();
        view(popup(app, "EndingPopupDialog"), "ib_stay").performClick();
        assertTrue(waitFor(() -> app.results.contains("cross onClosed 3, 0")));
        app.showEndingPopup();
        view(popup(app, "EndingPopupDialog"), "ib_leave").performClick();
        assertTrue(waitFor(() -> app.results.contains("cross onClosed 3, 1")));
        // Two openings in all: the first of the paired calls, and the one after the stay.
        assertEquals(2, app.count("cross onOpened 3"));
        // After the popups close, the activity's requested orientation is unspecified again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, app.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "land")
    public void aPopupOnADeviceThatIsLandscapeAtRotationZeroLocksLandscape() throws Exception {
        // The landscape configuration combined with rotation 0 describes a device whose natural
        // orientation is landscape.
        shadowOf(app.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        app.showEndingPopup();
        assertTrue(waitFor(() -> app.count("cross onOpened 3") == 1));
        // An open popup locks the activity to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());
        // Waits for its image: a load still running when the server stops fails and closes the popup in the next test.
        popup(app, "EndingPopupDialog");
    }

    @Test
    public void moreGamesWithNoImageForTheOrientationGivesNoFill() throws Exception {
        JSONArray ads = server.getData().getJSONObject("cross").getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            // Removes every ad's vertical image, so more games in this configuration has nothing
            // it can show.
            ads.getJSONObject(i).remove("verticalImageUrl");
        }
        app.showMoreGames();
        assertTrue(waitFor(() -> app.count("cross onFailedToShow 1, NO_FILL") == 1));
        assertEquals(0, app.count("cross onOpened"));
    }

    @Test
    public void noAdsGiveNoFillAndNoServerANetworkError() throws Exception {
        // Empties the ads list and removes the ending ad, so all three popup types have nothing to
        // show.
        server.getData().getJSONObject("cross").put("ads", new JSONArray()).remove("endingAd");
        app.showMoreGames();
        assertTrue(waitFor(() -> app.count("cross onFailedToShow") == 1));
        app.showFullScreenPopup();
        assertTrue(waitFor(() -> app.count("cross onFailedToShow") == 2));
        app.showEndingPopup();
        assertTrue(waitFor(() -> app.count("cross onFailedToShow") == 3));
        // Once the server is stopped, the ending popup fails with NETWORK_ERROR instead of
        // NO_FILL.
        server.stop();
        app.showEndingPopup();
        assertTrue(waitFor(() -> app.count("cross onFailedToShow") == 4));
        // Lists only the failure lines, in order, and checks the popup type and error of each one.
        assertEquals("[cross onFailedToShow 1, NO_FILL, cross onFailedToShow 2, NO_FILL, cross onFailedToShow 3, NO_FILL, cross onFailedToShow 3, NETWORK_ERROR]",
                app.results.stream().filter(line -> line.startsWith("cross onFailedToShow")).toList().toString());
    }
}
