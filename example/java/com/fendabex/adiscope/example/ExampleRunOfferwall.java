/*
 * Walks the offerwall as a user would: first a unit that fails, then the guide and the permission,
 * the content tabs, event and sponsorship details, and the history tabs. It goes on to the help
 * page, an install check, and an inquiry form sent first with a bad and then with a good e-mail.
 * The static helpers stand for the user's acts: tap waits 1.1 seconds of looper time before
 * clicking, list and dialog idle the looper before finding fragments by tag, and opened takes the
 * next started intent. Screens the SDK starts are built from ExampleHost.nextStartedActivity, so
 * each step must take the intent its own tap produced before the next tap.
 */
package com.fendabex.adiscope.example;

import static com.fendabex.adiscope.example.ExampleHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.adiscope.sdk.R;
import com.fendabex.adiscope.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the example app's offerwall under Robolectric against the stand-in server, with the host
 * doing the user's part (taps, typing, the permission answer):
 * mvn -B test -Dtest=ExampleRunOfferwall
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunOfferwall {
    private StubServer server;

    /** A user's tap: a moment after the last one (the SDK ignores taps within a second). */
    public static void tap(View view) {
        // 1100 ms of looper time passes before each click, more than the one second within which
        // the SDK drops a repeat tap. The idle afterwards lets the work the click posted run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the list that shows the title. */
    public static void tapRow(ListView list, String title) {
        // The list carries header views, so its adapter is a HeaderViewListAdapter; rows are read
        // from the wrapped adapter, which holds only the data rows.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row is built anew by getView with no recycled view, so its title can be read
            // even if the row is off screen.
            View row = rows.getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                // The same 1.1-second gap as in tap comes before the item click, so the SDK takes
                // it.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
                list.performItemClick(row, i, i);
                return;
            }
        }
        // If no row shows the title, the run stops with an AssertionError naming it.
        throw new AssertionError("no row " + title);
    }

    /** The title and reward of each row of the list, as the user reads them. */
    public static List<String> rows(ListView list) {
        List<String> result = new ArrayList<>();
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            // Each entry joins the row's title and reward text with a space, as they read on
            // screen.
            result.add(((TextView) row.findViewById(R.id.tv_title)).getText() + " " + ((TextView) row.findViewById(R.id.tv_reward)).getText());
        }
        return result;
    }

    /** The list of the screen's content tab (VIEW_RECOMMEND, VIEW_ONGOING, ...). */
    public static ListView list(Activity wall, String tab) {
        // Idling first lets a pending tab switch commit its fragment before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return wall.getFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.list_content);
    }

    /** The dialog on top of the activity, or null. */
    public static DialogFragment dialog(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The SDK's dialogs are added under an empty tag; this gives null when none is showing.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("");
    }

    /** The dialog's title and subtitle. */
    public static String text(DialogFragment dialog) {
        View view = dialog.getView();
        return ((TextView) view.findViewById(R.id.tv_title)).getText() + " / " + ((TextView) view.findViewById(R.id.tv_sub_title)).getText();
    }

    /** What the SDK opened next: a URL or an app's screen; waits for it. */
    public static String opened() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = ExampleHost.nextStartedActivity()) != null);
        // Gives "nothing" if no intent came within the wait, the URL when the intent has data, and
        // otherwise the intent's package, as for an app launch.
        return started[0] == null ? "nothing" : started[0].getData() != null ? started[0].getData().toString() : started[0].getPackage();
    }

    /**
     * The app shows the offerwall; the user accepts the guide and the permission. Gives the
     * offerwall screen once its lists are loaded.
     */
    public static Activity open(ExampleActivity app, String unitId) throws Exception {
        app.showOfferwall(unitId);
        waitFor(() -> dialog(app) != null);
        System.out.println("[example] guide: " + ((TextView) dialog(app).getView().findViewById(R.id.tv_content)).getText() + " The user taps OK.");
        // OK on the guide is what leads the SDK to start its permission screen, which is the next
        // started intent below.
        tap(dialog(app).getView().findViewById(R.id.btn_ok));
        System.out.println("[example] the system asks for the phone state permission; the user grants it");
        // answerPermissions builds the permission screen from that intent, grants the permissions
        // it lists, and passes the granted results to it.
        ExampleHost.answerPermissions(ExampleHost.nextStartedActivity(), true);
        waitFor(() -> app.count("offerwall opened") == 1);
        // Once the permission is granted the SDK starts the offerwall screen; the loading layout
        // turning GONE marks its lists as filled.
        Activity wall = ExampleHost.start(ExampleHost.nextStartedActivity());
        waitFor(() -> wall.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        return wall;
    }

    /** The device ends a screen the SDK finished. */
    public static void ended(Activity screen) {
        // Only a screen that has called finish is destroyed, as the device would do; any other
        // screen is left running.
        if (screen.isFinishing()) {
            new Instrumentation().callActivityOnDestroy(screen);
        }
    }

    private void server(String title, String pathPrefix) {
        System.out.println("[server] " + title);
        for (StubServer.Request request : server.recorded(pathPrefix)) {
            System.out.println("[server]   " + request);
        }
    }

    @Test
    public void run() throws Exception {
        server = ExampleHost.startServer();
        try {
            ExampleHost.newProcess();
            ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            app.initialize(false);
            app.setUserId("user-1");

            app.showOfferwall("OFFERWALL_OFF");
            // The prefix matches the "offerwall failed to show" line, so the run waits for the
            // OFFERWALL_OFF show to fail before it opens the real unit.
            waitFor(() -> app.count("offerwall failed") == 1);

            Activity wall = open(app, "OFFERWALL");
            System.out.println("[example] recommend: " + rows(list(wall, "VIEW_RECOMMEND")));
            // Content tabs are views in layout_offerwall_sub_menu, each tagged with the tag of the
            // fragment it shows.
            tap(wall.findViewById(R.id.layout_offerwall_sub_menu).findViewWithTag("VIEW_INSTALL"));
            System.out.println("[example] install: " + rows(list(wall, "VIEW_INSTALL")));
            tap(wall.findViewById(R.id.layout_offerwall_sub_menu).findViewWithTag("VIEW_EVENT"));
            System.out.println("[example] event: " + rows(list(wall, "VIEW_EVENT")));

            // Tapping an event row starts a detail screen, which is built here from the started
            // intent.
            tapRow(list(wall, "VIEW_EVENT"), "Bank sign-up");
            Activity detail = ExampleHost.start(ExampleHost.nextStartedActivity());
            System.out.println("[example] detail: " + ((TextView) detail.findViewById(R.id.tv_title)).getText() + ", " + ((TextView) detail.findViewById(R.id.tv_description)).getText());
            tap(detail.findViewById(R.id.btn_ok));
            // Joining makes the SDK open something; opened waits for it and prints the URL or the
            // package.
            System.out.println("[example] joined; opened " + opened());
            tapRow(list(wall, "VIEW_EVENT"), "Shop survey");
            // The second event's join ends in a dialog on its detail screen rather than an opened
            // intent, and the dialog's text is printed.
            Activity refused = ExampleHost.start(ExampleHost.nextStartedActivity());
            tap(refused.findViewById(R.id.btn_ok));
            waitFor(() -> dialog(refused) != null);
            System.out.println("[example] join refused: " + text(dialog(refused)));

            tap(wall.findViewById(R.id.layout_offerwall_sub_menu).findViewWithTag("VIEW_RECOMMEND"));
            tapRow(list(wall, "VIEW_RECOMMEND"), "Sky Racer");
            Activity sponsorship = ExampleHost.start(ExampleHost.nextStartedActivity());
            System.out.println("[example] sponsorship detail: " + ((TextView) sponsorship.findViewById(R.id.tv_title)).getText() + ", " + ((TextView) sponsorship.findViewById(R.id.tv_description1)).getText());
            tap(sponsorship.findViewById(R.id.btn_ok));
            System.out.println("[example] validated; opened " + opened());

            // The history button first shows a notice dialog; its OK leads on to the ongoing list.
            tap(wall.findViewById(R.id.layout_history));
            System.out.println("[example] history notice: " + text(dialog(wall)));
            tap(dialog(wall).getView().findViewById(R.id.btn_ok));
            System.out.println("[example] ongoing: " + rows(list(wall, "VIEW_ONGOING")));
            tap(wall.findViewById(R.id.layout_history_sub_menu).findViewWithTag("VIEW_COMPLETE"));
            System.out.println("[example] completed: " + rows(list(wall, "VIEW_COMPLETE")));

            tap(wall.findViewById(R.id.layout_history_sub_menu).findViewWithTag("VIEW_HELP"));
            // The help page's three buttons are read from its fragment view, and the ongoing
            // button is then tapped to return to that list.
            View help = wall.getFragmentManager().findFragmentByTag("VIEW_HELP").getView();
            System.out.println("[example] help: " + ((TextView) help.findViewById(R.id.btn_goto_ongoing)).getText() + " / "
                    + ((TextView) help.findViewById(R.id.btn_goto_complete)).getText() + " / " + ((TextView) help.findViewById(R.id.btn_goto_inquiry)).getText());
            tap(help.findViewById(R.id.btn_goto_ongoing));
            // The app is installed just before its ongoing row is opened, so the detail's install
            // check finds it on the device.
            ExampleHost.installApp("com.example.puzzletown");
            tapRow(list(wall, "VIEW_ONGOING"), "Puzzle Town");
            Activity check = ExampleHost.start(ExampleHost.nextStartedActivity());
            System.out.println("[example] ongoing detail button: " + ((TextView) check.findViewById(R.id.btn_ok)).getText());
            tap(check.findViewById(R.id.btn_ok));
            System.out.println("[example] install check: launched " + opened());
            // The detail screen finishes after the install check; the wait confirms that before
            // the state is printed.
            waitFor(check::isFinishing);
            System.out.println("[example] install check sent; detail closed " + check.isFinishing());

            tap(wall.findViewById(R.id.layout_history_sub_menu).findViewWithTag("VIEW_COMPLETE"));
            ListView completed = list(wall, "VIEW_COMPLETE");
            // Row 1 of the completed list is the one whose inquiry link is tapped; OK on the
            // dialog that follows starts the inquiry form.
            View row = ((HeaderViewListAdapter) completed.getAdapter()).getWrappedAdapter().getView(1, null, completed);
            tap(row.findViewById(R.id.tv_inquiry));
            tap(dialog(wall).getView().findViewById(R.id.btn_ok));
            Activity inquiry = ExampleHost.start(ExampleHost.nextStartedActivity());
            System.out.println("[example] inquiry form: " + ((TextView) inquiry.findViewById(R.id.edit_campaign_name)).getText() + ", " + ((TextView) inquiry.findViewById(R.id.edit_participate_date)).getText());
            ((EditText) inquiry.findViewById(R.id.edit_content)).setText("My reward has not come.");
            ((EditText) inquiry.findViewById(R.id.edit_user_name)).setText("Kim");
            ((EditText) inquiry.findViewById(R.id.edit_email)).setText("kim at example");
            // The privacy agreement area is tapped before the first submit.
            tap(inquiry.findViewById(R.id.layout_check_privacy));
            // The first submit carries an e-mail without an @, and the dialog shows how the form
            // answers it; the e-mail is then corrected and submitted again.
            tap(inquiry.findViewById(R.id.btn_ok));
            System.out.println("[example] inquiry with a bad e-mail: " + text(dialog(inquiry)));
            tap(dialog(inquiry).getView().findViewById(R.id.btn_ok));
            ((EditText) inquiry.findViewById(R.id.edit_email)).setText("kim@example.com");
            tap(inquiry.findViewById(R.id.btn_ok));
            System.out.println("[example] inquiry confirm: " + text(dialog(inquiry)));
            tap(dialog(inquiry).getView().findViewById(R.id.btn_ok));
            // After OK on the confirm dialog, the run waits for the next dialog with the outcome
            // to appear on the form.
            waitFor(() -> dialog(inquiry) != null);
            System.out.println("[example] inquiry sent: " + text(dialog(inquiry)));
            tap(dialog(inquiry).getView().findViewById(R.id.btn_ok));
            System.out.println("[example] inquiry form closed " + inquiry.isFinishing());

            // The close icon finishes the offerwall screen; ended then destroys it before the run
            // waits for the "offerwall closed" line.
            tap(wall.findViewById(R.id.iv_close));
            ended(wall);
            waitFor(() -> app.count("offerwall closed") == 1);
            // Requests are printed in two groups, by the /offerwall and /images path prefixes.
            server("what the offerwall sent:", "/offerwall");
            server("the images the lists and details loaded:", "/images");
        } finally {
            server.stop();
        }
    }
}
