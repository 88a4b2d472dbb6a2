/*
 * Drives cross promotion end to end. It initializes the SDK and cross promotion, opens the
 * more-games grid, the full-screen popup and the ending popup, and taps their buttons. Finally it
 * empties the server's ad data to get failure callbacks. popup and view find the SDK's dialog
 * fragments and their child views by tag and resource name. Each step waits on a running count of
 * printed callback lines before the next, and one app package is installed on the package manager
 * first so that a listed game resolves as installed.
 */
package com.fendabex.adiscope.example;

import static com.fendabex.adiscope.example.ExampleHost.waitFor;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fendabex.adiscope.stub.StubServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example app's cross promotion under Robolectric against the stand-in server:
 * mvn -B test -Dtest=ExampleRunCross
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunCross {
    private StubServer server;
    private ExampleActivity app;

    /** The popup the SDK shows (by its dialog class name), once its content is on screen. */
    public static View popup(Activity activity, String dialog) throws Exception {
        // Polls until a fragment with this tag exists and its view is visible; the fragment is
        // then looked up again to return its view.
        waitFor(() -> {
            DialogFragment shown = (DialogFragment) activity.getFragmentManager().findFragmentByTag(dialog);
            return shown != null && shown.getView() != null && shown.getView().getVisibility() == View.VISIBLE;
        });
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(dialog)).getView();
    }

    /** A view of the popup by its resource name. */
    public static View view(View root, String id) {
        // getIdentifier resolves the id name within the view's own package at run time, so the
        // SDK's views are found without its R class.
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    private void server(String title) {
        System.out.println("[server] " + title);
        for (StubServer.Request request : server.getRecorded()) {
            // Only cross-promotion calls and image downloads are printed; all other recorded
            // requests are skipped.
            if (request.path.startsWith("/cross") || request.path.startsWith("/images")) {
                System.out.println("[server]   " + request);
            }
        }
    }

    private void banner(String dialog) throws Exception {
        View banner = view(popup(app, dialog), "iv_banner");
        // Prints the banner's layout size next to the screen's pixel size, showing how the popup
        // sizes its banner for the display.
        System.out.println("[example] " + dialog + " banner " + banner.getLayoutParams().width + "x" + banner.getLayoutParams().height
                + " on a " + app.getResources().getDisplayMetrics().widthPixels + "x" + app.getResources().getDisplayMetrics().heightPixels + " screen");
    }

    @Test
    public void run() throws Exception {
        server = ExampleHost.startServer();
        try {
            ExampleHost.newProcess();
            app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            // Installed before cross initialization, so this package is present on the device when
            // the games are listed and tapped.
            ExampleHost.installApp("com.example.greenfarm");
            app.initialize(false);
            app.crossInitialize("tracking-7");
            waitFor(() -> app.count("cross onInitializationSucceeded") == 1);

            // More games: a tap opens the store page, the installed app, or the web link.
            app.showMoreGames();
            View popup = popup(app, "MoreGamesDialog");
            GridView games = (GridView) view(popup, "gv_game");
            // Waits until the grid holds three children; the loop then taps each one in turn.
            waitFor(() -> games.getChildCount() == 3);
            for (int i = 0; i < games.getChildCount(); i++) {
                // The onLeftApplication count is taken before each tap, so the wait ends on this
                // tap's own callback and the next started intent belongs to this tap.
                int left = app.count("cross onLeftApplication");
                view(games.getChildAt(i), "ib_go").performClick();
                waitFor(() -> app.count("cross onLeftApplication") > left);
                Intent opened = ExampleHost.nextStartedActivity();
                System.out.println("[example] tapped " + ((TextView) view(games.getChildAt(i), "tv_name")).getText() + ": opened "
                        + (opened.getData() != null ? opened.getData() : opened.getComponent().getPackageName()));
            }
            view(popup, "ib_close").performClick();
            // onClosed counts run on across the popups: 1 after more games, 2 and 3 after the two
            // full-screen popups, and 4 and 5 after the two ending popups.
            waitFor(() -> app.count("cross onClosed") == 1);

            // Full-screen popup: the installed game is left out; "do not show today" hides the ad shown.
            app.showFullScreenPopup();
            banner("FullScreenPopupDialog");
            // The do-not-show button closes this popup; the second showFullScreenPopup then shows
            // what the SDK still offers.
            view(popup(app, "FullScreenPopupDialog"), "ib_do_not_show").performClick();
            waitFor(() -> app.count("cross onClosed") == 2);
            app.showFullScreenPopup();
            banner("FullScreenPopupDialog");
            view(popup(app, "FullScreenPopupDialog"), "ib_close").performClick();
            waitFor(() -> app.count("cross onClosed") == 3);

            // Ending popup: stay, then leave.
            app.showEndingPopup();
            banner("EndingPopupDialog");
            view(popup(app, "EndingPopupDialog"), "ib_stay").performClick();
            waitFor(() -> app.count("cross onClosed") == 4);
            app.showEndingPopup();
            view(popup(app, "EndingPopupDialog"), "ib_leave").performClick();
            waitFor(() -> app.count("cross onClosed") == 5);
            server("cross calls and tracking:");

            // A server with no ads.
            server.getData().getJSONObject("cross").put("ads", new JSONArray()).remove("endingAd");
            app.showMoreGames();
            waitFor(() -> app.count("cross onFailedToShow") == 1);
            app.showFullScreenPopup();
            waitFor(() -> app.count("cross onFailedToShow") == 2);
            app.showEndingPopup();
            waitFor(() -> app.count("cross onFailedToShow") == 3);
        } finally {
            server.stop();
        }
    }
}
