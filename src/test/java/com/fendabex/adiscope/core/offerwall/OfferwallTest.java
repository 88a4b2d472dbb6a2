/*
 * Tests the advanced offerwall through the example app, using ExampleRunOfferwall helpers to open
 * the wall, tap views, read dialogs and turn list rows into text. Detail, form and permission
 * screens start as intents; ExampleHost.nextStartedActivity takes each one and ExampleHost.start
 * builds it into a live activity. setUp starts the stub server, calls ExampleHost.newProcess,
 * initializes the example app and sets a user id. Checks cover the themed tabs and their order,
 * join outcomes from the detail screen, the history lists, install checks and refresh, the inquiry
 * form, show failures from the guide or permission, targeting API 34, an Arabic locale and footer
 * taps. The stub's recorded requests show what reached the server.
 */
package com.fendabex.adiscope.core.offerwall;

import static com.fendabex.adiscope.example.ExampleHost.waitFor;
import static com.fendabex.adiscope.example.ExampleRunOfferwall.dialog;
import static com.fendabex.adiscope.example.ExampleRunOfferwall.ended;
import static com.fendabex.adiscope.example.ExampleRunOfferwall.list;
import static com.fendabex.adiscope.example.ExampleRunOfferwall.open;
import static com.fendabex.adiscope.example.ExampleRunOfferwall.opened;
import static com.fendabex.adiscope.example.ExampleRunOfferwall.rows;
import static com.fendabex.adiscope.example.ExampleRunOfferwall.tap;
import static com.fendabex.adiscope.example.ExampleRunOfferwall.tapRow;
import static com.fendabex.adiscope.example.ExampleRunOfferwall.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.example.ExampleActivity;
import com.fendabex.adiscope.example.ExampleHost;
import com.fendabex.adiscope.sdk.R;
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
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class OfferwallTest {
    private StubServer server;
    private ExampleActivity app;

    @Before
    public void setUp() throws Exception {
        server = ExampleHost.startServer();
        ExampleHost.newProcess();
        app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        app.initialize(false);
        app.setUserId("user-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String lastResult() {
        return app.results.get(app.results.size() - 1);
    }

    private static String title(Activity screen) {
        // The wall and its detail screens share the tv_title id.
        return ((TextView) screen.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void showOpensTheThemedListsAndLeavingTheScreenTellsClosed() throws Exception {
        Activity wall = open(app, "OFFERWALL");
        // The main menu is filled with the red theme color.
        assertEquals(wall.getColor(R.color.theme_red_base_color), ((ColorDrawable) wall.findViewById(R.id.layout_main_menu).getBackground()).getColor());
        assertEquals("[Sky Racer 2000P, Coffee Club 700P, Hero Saga 2500P, Dragon Road 3000P, Star Farm 1500P, Bank sign-up 5000P, Shop survey 800P]",
                rows(list(wall, "VIEW_RECOMMEND")).toString());
        // Matches the sum of the seven recommended rewards, 2000+700+2500+3000+1500+5000+800 =
        // 15500, written with the 만 (ten-thousand) unit as 1만5500P.
        assertEquals("1만5500P", ((TextView) wall.findViewById(R.id.tv_total_reward)).getText().toString());
        tap(wall.findViewById(R.id.layout_offerwall_sub_menu).findViewWithTag("VIEW_INSTALL"));
        // Unlike the recommended list, this tab is ordered by reward from high to low: 3000, 2000,
        // 1500; the event tab below has 5000, 800, 700.
        assertEquals("[Dragon Road 3000P, Sky Racer 2000P, Star Farm 1500P]", rows(list(wall, "VIEW_INSTALL")).toString());
        tap(wall.findViewById(R.id.layout_offerwall_sub_menu).findViewWithTag("VIEW_EVENT"));
        assertEquals("[Bank sign-up 5000P, Shop survey 800P, Coffee Club 700P]", rows(list(wall, "VIEW_EVENT")).toString());
        tap(wall.findViewById(R.id.iv_close));
        // The closed result is awaited only once the wall has ended.
        ended(wall);
        assertTrue(waitFor(() -> app.count("offerwall closed") == 1));
        // subList(2, 5) skips the two entries recorded before the show.
        assertEquals(Arrays.asList("offerwall show OFFERWALL -> true", "offerwall opened OFFERWALL", "offerwall closed OFFERWALL"), app.results.subList(2, 5));
    }

    @Test
    public void rowsOpenTheirDetailWhereJoiningOpensTheServersLandingPageOrSaysWhyNot() throws Exception {
        Activity wall = open(app, "OFFERWALL");
        // tapRow clicks the row with this title; the detail starts as an intent that
        // ExampleHost.start turns into an activity.
        tapRow(list(wall, "VIEW_RECOMMEND"), "Star Farm");
        Activity detail = ExampleHost.start(ExampleHost.nextStartedActivity());
        assertEquals("Star Farm", title(detail));
        tap(detail.findViewById(R.id.btn_ok));
        // Joining opens the store page from the campaign data, after a requestJoin query carrying
        // campaign key ck-11.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.starfarm", opened());
        assertEquals("ck-11", server.recorded("/offerwall/v2/requestJoin").get(0).query.get("campaignKey"));

        tapRow(list(wall, "VIEW_RECOMMEND"), "Shop survey");
        Activity refused = ExampleHost.start(ExampleHost.nextStartedActivity());
        tap(refused.findViewById(R.id.btn_ok));
        assertTrue(waitFor(() -> dialog(refused) != null));
        // A refused join shows a dialog whose text reads as title / message.
        assertEquals("Cannot take part / You cannot take part in this campaign.", text(dialog(refused)));

        tapRow(list(wall, "VIEW_RECOMMEND"), "Sky Racer");
        Activity sponsorship = ExampleHost.start(ExampleHost.nextStartedActivity());
        assertEquals("Sky Racer", title(sponsorship));
        tap(sponsorship.findViewById(R.id.btn_ok));
        // Sky Racer is a sponsorship, so joining opens the stub's landing page with item 21 and
        // creative 31 instead of a store page.
        assertTrue(opened().startsWith(server.getBaseUrl() + "/sponsorship/landing?mediaId=media-100&itemId=21&creativesId=31&userId="));

        tapRow(list(wall, "VIEW_RECOMMEND"), "Hero Saga");
        Activity joined = ExampleHost.start(ExampleHost.nextStartedActivity());
        tap(joined.findViewById(R.id.btn_ok));
        assertTrue(waitFor(() -> dialog(joined) != null));
        // An already joined campaign gets an empty message, and nothing is launched.
        assertEquals("You have already taken part. / ", text(dialog(joined)));
        assertNull(ExampleHost.nextStartedActivity());
    }

    @Test
    public void historyListsOngoingAndCompletedAndAnInstalledAppIsCheckedWithTheServer() throws Exception {
        Activity wall = open(app, "OFFERWALL");
        tap(wall.findViewById(R.id.layout_history));
        // The first history visit shows a dialog that has to be confirmed.
        tap(dialog(wall).getView().findViewById(R.id.btn_ok));
        assertEquals("[Hero Saga 2500P, Puzzle Town Check install]", rows(list(wall, "VIEW_ONGOING")).toString());
        tap(wall.findViewById(R.id.layout_history_sub_menu).findViewWithTag("VIEW_COMPLETE"));
        assertEquals("[Movie Pass 400P, Word Master 900P]", rows(list(wall, "VIEW_COMPLETE")).toString());

        tap(wall.findViewById(R.id.layout_history_sub_menu).findViewWithTag("VIEW_ONGOING"));
        tapRow(list(wall, "VIEW_ONGOING"), "Puzzle Town");
        Activity detail = ExampleHost.start(ExampleHost.nextStartedActivity());
        // An ongoing app item offers "Check install" in place of its reward.
        assertEquals("Check install", ((TextView) detail.findViewById(R.id.btn_ok)).getText().toString());
        tap(detail.findViewById(R.id.btn_ok));
        // Before the app is installed, the check sends the user to its store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.puzzletown", opened());
        ExampleHost.installApp("com.example.puzzletown");
        tap(detail.findViewById(R.id.btn_ok));
        // Once installed, the same button opens the package, finishes the detail and reports
        // completeOffer with groupId 15.
        assertEquals("com.example.puzzletown", opened());
        assertTrue(waitFor(detail::isFinishing));
        assertEquals("15", server.recorded("/offerwall/v2/completeOffer").get(0).form.get("groupId"));
    }

    /** A refresh is asked for (as after an install check), and the user opens the history tab again. */
    private static void refreshHistory(Activity wall) throws Exception {
        // The counter asks the wall to refetch history; leaving the tab and opening it again
        // triggers the reload, and the loading view going GONE marks its end.
        AdvancedOfferwallActivity.incrementRefreshCount();
        tap(wall.findViewById(R.id.layout_offerwall));
        tap(wall.findViewById(R.id.layout_history));
        assertTrue(waitFor(() -> wall.findViewById(R.id.layout_loading).getVisibility() == View.GONE));
    }

    @Test
    public void aHistoryRefreshKeepsOnlyOfferwallEntriesAsTheFirstLoadDoesAndShowsOnlyTheCurrentList() throws Exception {
        Activity wall = open(app, "OFFERWALL");
        tap(wall.findViewById(R.id.layout_history));
        tap(wall.findViewById(R.id.layout_history_sub_menu).findViewWithTag("VIEW_COMPLETE"));
        tap(wall.findViewById(R.id.layout_history_sub_menu).findViewWithTag("VIEW_ONGOING"));
        // Adds an ongoing entry without adType and a completed "RV" entry; the refreshed lists
        // still match the first load, so only offerwall entries are kept.
        JSONObject done = server.getData().getJSONObject("offerwall").getJSONObject("done");
        done.getJSONArray("attendOfferwallList").put(new JSONObject().put("title", "No type"));
        done.getJSONArray("doneOfferwallList").put(new JSONObject().put("adType", "RV").put("title", "Video"));
        refreshHistory(wall);
        assertEquals("[Hero Saga 2500P, Puzzle Town Check install]", rows(list(wall, "VIEW_ONGOING")).toString());
        // After the refresh only the current ongoing list is shown, though the completed tab was
        // visited before.
        assertFalse(list(wall, "VIEW_COMPLETE").isShown());
        // The first completed entry is a sponsorship of type SP_CPA.
        assertEquals("SP_CPA", ((AdvancedOfferwallActivity) wall).getDoneList().get(0).getSponsorshipItem().getAdType());
        tap(wall.findViewById(R.id.layout_history_sub_menu).findViewWithTag("VIEW_COMPLETE"));
        assertEquals("[Movie Pass 400P, Word Master 900P]", rows(list(wall, "VIEW_COMPLETE")).toString());
    }

    @Test
    public void anInstallCheckAnsweredAfterTheUserLeftTheDetailStillAsksForARefresh() throws Exception {
        Activity wall = open(app, "OFFERWALL");
        tap(wall.findViewById(R.id.layout_history));
        assertTrue(waitFor(() -> wall.findViewById(R.id.layout_loading).getVisibility() == View.GONE));
        // The number of done fetches so far, so a new fetch can be told apart.
        int fetched = server.recorded("/offerwall/v2/offerwalls/done").size();
        ExampleHost.installApp("com.example.puzzletown");
        tapRow(list(wall, "VIEW_ONGOING"), "Puzzle Town");
        Activity detail = ExampleHost.start(ExampleHost.nextStartedActivity());
        // Lets 1.1 seconds of looper time pass before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        detail.findViewById(R.id.btn_ok).performClick();
        // The detail finishes right after the click, so the install-check answer arrives after the
        // user has left.
        detail.finish();
        ended(detail);
        // Each poll switches tabs again until a new done fetch is recorded, which proves the
        // refresh request outlived the detail.
        assertTrue(waitFor(() -> {
            wall.findViewById(R.id.layout_offerwall).performClick();
            wall.findViewById(R.id.layout_history).performClick();
            return server.recorded("/offerwall/v2/offerwalls/done").size() > fetched;
        }));
    }

    @Test
    public void anInquiryWithABadEmailIsRefusedInTheFormAndAGoodOneReachesTheServer() throws Exception {
        Activity wall = open(app, "OFFERWALL");
        tap(wall.findViewById(R.id.layout_history));
        tap(wall.findViewById(R.id.layout_history_sub_menu).findViewWithTag("VIEW_COMPLETE"));
        ListView completed = list(wall, "VIEW_COMPLETE");
        // Builds the adapter's view at position 1, which the sent form shows to be Word Master,
        // and taps its inquiry button.
        tap(((HeaderViewListAdapter) completed.getAdapter()).getView(1, null, completed).findViewById(R.id.tv_inquiry));
        tap(dialog(wall).getView().findViewById(R.id.btn_ok));
        Activity form = ExampleHost.start(ExampleHost.nextStartedActivity());
        ((EditText) form.findViewById(R.id.edit_content)).setText("No reward yet");
        ((EditText) form.findViewById(R.id.edit_user_name)).setText("Kim");
        ((EditText) form.findViewById(R.id.edit_email)).setText("kim at example");
        // OK stays disabled until the privacy box is checked.
        assertFalse(form.findViewById(R.id.btn_ok).isEnabled());
        tap(form.findViewById(R.id.layout_check_privacy));
        tap(form.findViewById(R.id.btn_ok));
        // The malformed email is refused by a dialog before any request is made.
        assertEquals("Invalid email / Please check the email address.", text(dialog(form)));
        tap(dialog(form).getView().findViewById(R.id.btn_ok));
        ((EditText) form.findViewById(R.id.edit_email)).setText("kim@example.com");
        tap(form.findViewById(R.id.btn_ok));
        // A confirmation dialog has to be accepted before the inquiry is sent.
        tap(dialog(form).getView().findViewById(R.id.btn_ok));
        assertTrue(waitFor(() -> !server.recorded("/offerwall/v2/inquire").isEmpty()));
        Map<String, String> sent = server.recorded("/offerwall/v2/inquire").get(0).form;
        assertEquals(Arrays.asList("Word Master", "ck-17", "17", "Kim", "No reward yet", "kim@example.com"),
                Arrays.asList(sent.get("adName"), sent.get("campaignKey"), sent.get("groupId"), sent.get("name"), sent.get("content"), sent.get("email")));
        // Exactly one inquiry arrived, so the refused attempt sent nothing.
        assertEquals(1, server.recorded("/offerwall/v2/inquire").size());
    }

    @Test
    public void showFailsForAnInactiveOrUnknownUnitOrADeclinedGuideOrPermission() throws Exception {
        app.showOfferwall("OFFERWALL_OFF");
        assertTrue(waitFor(() -> app.count("offerwall failed") == 1));
        app.showOfferwall("OFFERWALL_UNKNOWN");
        assertTrue(waitFor(() -> app.count("offerwall failed") == 2));
        app.showOfferwall("OFFERWALL");
        // The first show of OFFERWALL puts up a guide dialog on the host; cancelling it fails with
        // NO_FILL.
        assertTrue(waitFor(() -> dialog(app) != null));
        tap(dialog(app).getView().findViewById(R.id.btn_cancel));
        assertEquals("offerwall failed to show OFFERWALL -> NO_FILL", lastResult());
        app.showOfferwall("OFFERWALL");
        assertTrue(waitFor(() -> dialog(app) != null));
        tap(dialog(app).getView().findViewById(R.id.btn_ok));
        // Accepting the guide starts a permission request; denying it also fails with NO_FILL, the
        // fourth failure.
        ExampleHost.answerPermissions(ExampleHost.nextStartedActivity(), false);
        assertTrue(waitFor(() -> app.count("offerwall failed") == 4));
        // The guide accepted once is not shown again.
        app.showOfferwall("OFFERWALL");
        // The guide is skipped and the permission request comes straight away.
        assertTrue(waitFor(() -> shadowOf(app.getApplication()).peekNextStartedActivity() != null));
        assertNull(dialog(app));
        ExampleHost.answerPermissions(ExampleHost.nextStartedActivity(), true);
        assertTrue(waitFor(() -> app.count("offerwall opened") == 1));
        assertEquals(Arrays.asList("offerwall failed to show OFFERWALL_OFF -> SERVER_SETTING_ERROR", "offerwall failed to show OFFERWALL_UNKNOWN -> INTERNAL_ERROR",
                "offerwall failed to show OFFERWALL -> NO_FILL", "offerwall failed to show OFFERWALL -> NO_FILL", "offerwall opened OFFERWALL"),
                app.results.stream().filter(r -> r.startsWith("offerwall failed") || r.startsWith("offerwall opened")).collect(Collectors.toList()));
    }

    @Test
    public void anAppTargetingApi34AsksForThePermissionAndOpens() throws Exception {
        // With this property set, Robolectric checks the export flags of runtime-registered
        // receivers, which apps targeting API 34 must pass.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        app.getApplicationInfo().targetSdkVersion = 34;
        try {
            open(app, "OFFERWALL");
            assertEquals(1, app.count("offerwall opened"));
        } finally {
            // Cleared in finally so other tests run without the check.
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }

    @Test
    public void aSponsorshipLandsWithLatinDigitIdsUnderAnArabicLocale() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            Activity wall = open(app, "OFFERWALL");
            tapRow(list(wall, "VIEW_RECOMMEND"), "Sky Racer");
            tap(ExampleHost.start(ExampleHost.nextStartedActivity()).findViewById(R.id.btn_ok));
            String landing = opened();
            assertTrue(landing, landing.contains("?mediaId=media-100&itemId=21&creativesId=31&"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** A finger's tap on the list's last row, the footer, where the user sees it. */
    private static void tapFooter(ListView list) {
        // Two seconds of looper time first, then the footer must be the last visible position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        View footer = list.getChildAt(list.getChildCount() - 1);
        // The centre of the footer, in the list's coordinates.
        float x = footer.getLeft() + footer.getWidth() / 2f, y = footer.getTop() + footer.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at the same point form a tap that goes through the list's
        // own touch handling.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aTapOnAListFooterOpensNothing() throws Exception {
        Activity wall = open(app, "OFFERWALL");
        tap(wall.findViewById(R.id.layout_offerwall_sub_menu).findViewWithTag("VIEW_INSTALL"));
        tapFooter(list(wall, "VIEW_INSTALL"));
        tap(wall.findViewById(R.id.layout_history));
        tapFooter(list(wall, "VIEW_ONGOING"));
        // Neither footer tap started an activity.
        assertNull(ExampleHost.nextStartedActivity());
    }
}
