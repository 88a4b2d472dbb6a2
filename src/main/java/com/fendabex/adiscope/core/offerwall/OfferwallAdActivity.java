package com.fendabex.adiscope.core.offerwall;

import android.app.Activity;
import android.content.DialogInterface;

import com.fendabex.adiscope.core.http.HttpCall;
import com.fendabex.adiscope.core.http.HttpCallback;
import com.fendabex.adiscope.core.http.Response;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.core.offerwall.adv.dialog.AlertDialogFragment;

/**
 * The legacy offerwall screen. OfferwallAdImpl starts it with the unit info, the sponsorship and
 * the unit id inside the BUNDLE_BUNDLE_OFFERWALL bundle. For now it holds only what its callers
 * use: the sponsorship click reports and the sponsorship error dialog.
 */
public class OfferwallAdActivity extends Activity {
    public static final String BUNDLE_BUNDLE_OFFERWALL = "BUNDLE_BUNDLE_OFFERWALL";
    public static final String BUNDLE_OFFERWALL = "BUNDLE_OFFERWALL";
    public static final String BUNDLE_SPONSORSHIP = "BUNDLE_SPONSORSHIP";
    public static final String BUNDLE_UNIT_ID = "BUNDLE_UNIT_ID";

    public static void onSponsorshipClick(String userTag, int itemId, int creativesId) {
        reportSponsorshipClick(itemId);
    }

    public static void reportLocation(String location, int itemId, int creativesId) {
        reportSponsorshipClick(itemId);
    }

    /**
     * Fire-and-forget; neither the response nor a failure is acted on.
     */
    private static void reportSponsorshipClick(int itemId) {
        HttpCall<Void> call = SessionManager.getApiService().reportSponsorshipClick(itemId);
        SessionManager.getInstance().whenInitialized(call, new HttpCallback<Void>() {
            @Override
            public void onResponse(HttpCall<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(HttpCall<Void> call, Throwable t) {
            }
        });
    }

    /**
     * Shows the message in an alert; when finish is true, closing the alert closes this screen.
     */
    public void showSponsorshipError(int itemId, String message, final boolean finish) {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance("", message, "");
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finish) {
                    finish();
                }
            }
        });
        dialog.show(getFragmentManager(), "");
    }
}
