/*
 * Sends cross-promotion tracking events and does not wait for their result. Impressions and clicks
 * both go through sendEvent, which builds a reference id from the media id and fields of the ad.
 * It sends that id together with the session id from CrossPromotionImpl.getTrackingInfo.
 */
package com.fendabex.adiscope.core.crosspromo;

import com.fendabex.adiscope.core.Adiscope;
import com.fendabex.adiscope.core.AdiscopeManager;
import com.fendabex.adiscope.core.http.HttpCall;
import com.fendabex.adiscope.core.http.HttpCallback;
import com.fendabex.adiscope.core.http.Response;
import com.fendabex.adiscope.core.model.cross.DisplayAd;
import com.fendabex.adiscope.core.network.SessionManager;

import java.util.Locale;

public class CrossPromotionTracker {

    public static void trackImpression(DisplayAd displayAd) {
        // Impressions always send false for the open-app flag.
        sendEvent(displayAd, "IMP", false);
    }

    public static void trackClick(DisplayAd displayAd, boolean clickCallOpenApp) {
        sendEvent(displayAd, "CLICK", clickCallOpenApp);
    }

    private static void sendEvent(DisplayAd displayAd, String type, boolean clickCallOpenApp) {
        // A null ad sends nothing.
        if (displayAd == null) {
            return;
        }
        final AdiscopeManager manager = AdiscopeManager.getInstance();
        // Example: media id M, store type S, ad type A and source media id 7 give gp_M_S_A_7;
        // Locale.US keeps the %d digits in ASCII.
        final String refSessionId = String.format(Locale.US,
                "gp_%s_%s_%s_%d",
                manager.getMediaId(),
                displayAd.getStoreType(),
                displayAd.getAdType(),
                displayAd.getSourceMediaId()
        );
        // Holds whatever setTrackingInfo last stored on the shared instance, or null if it was
        // never called.
        final String sessionId = ((CrossPromotionImpl) Adiscope.getCrossPromotionInstance()).getTrackingInfo();
        final HttpCall<Void> call = SessionManager
                .getApiService()
                .trackCrossEvent(sessionId, refSessionId, type, clickCallOpenApp, displayAd.getSourceMediaId());

        // Both callbacks are empty, so a failed send is neither retried nor reported.
        SessionManager.getInstance().whenInitialized(call, new HttpCallback<Void>() {
            @Override
            public void onResponse(HttpCall<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(HttpCall<Void> call, Throwable t) {
            }
        });
    }
}
