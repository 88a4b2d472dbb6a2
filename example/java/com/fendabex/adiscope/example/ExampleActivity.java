/*
 * Drives the SDK from an activity and records each outcome as a text line. Each public method
 * makes one SDK call, and every result or listener callback passes through print, which appends
 * the line to results and echoes it to standard output. Callers run initialize first and then the
 * other methods, and poll count with a prefix to learn when an asynchronous callback has arrived.
 * The offerwall, video and cross-promotion methods set a fresh listener on the SDK instance before
 * they call it.
 */
package com.fendabex.adiscope.example;

import android.app.Activity;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.Adiscope;
import com.fendabex.adiscope.cross.CrossPromotion;
import com.fendabex.adiscope.cross.CrossPromotionListener;
import com.fendabex.adiscope.model.IUnitStatus;
import com.fendabex.adiscope.model.UnitStatus;
import com.fendabex.adiscope.offerwall.OfferwallAdListener;
import com.fendabex.adiscope.util.OpenLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example app's screen: it does the app's part (initialize with its media id and secret,
 * set its user, then call the SDK) and prints every result and callback the SDK gives.
 */
public class ExampleActivity extends Activity {
    /**
     * These go to the three-argument initialize; ExampleRun also puts both into the manifest
     * meta-data under adiscope_media_id and adiscope_media_secret for the manifest path.
     */
    public static final String MEDIA_ID = "media-100";
    public static final String MEDIA_SECRET = "secret-100";

    /** Every line printed so far, so a run can tell when a callback has come. */
    public final List<String> results = new CopyOnWriteArrayList<>();

    /**
     * The line is added before it is echoed, so a poll on count sees it right away. Each line
     * starts with a fixed word such as unitStatus, video, offerwall or cross, and count matches on
     * that word.
     */
    void print(String line) {
        results.add(line);
        System.out.println("[example] " + line);
    }

    /** The count of printed lines that start with the prefix. */
    public int count(String prefix) {
        // Scans a snapshot of results. For example, after the lines "unitStatus UNIT_LIVE -> ..."
        // and "unitStatus UNIT_UNKNOWN -> ...", count("unitStatus") is 2. A prefix such as
        // "offerwall failed" matches only lines that begin with it, such as "offerwall failed to
        // show ...".
        int n = 0;
        for (String line : results) {
            if (line.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    /**
     * With fromManifest the SDK reads the media id and secret from the application meta-data, so
     * the caller must set that first, as ExampleRun does through ExampleHost.setManifestMetaData.
     * Otherwise the two constants are passed in directly.
     */
    public void initialize(boolean fromManifest) {
        if (fromManifest) {
            Adiscope.initialize(this);
        } else {
            Adiscope.initialize(this, MEDIA_ID, MEDIA_SECRET);
        }
        print("initialize" + (fromManifest ? " (manifest meta-data)" : ""));
    }

    public void setUserId(String userId) {
        // Prints the value that setUserId returns, so a run can see how the SDK treated the given
        // id.
        print("setUserId " + userId + " -> " + Adiscope.setUserId(userId));
    }

    public void getUnitStatus(final String unitId) {
        // The status arrives asynchronously through IUnitStatus. The line shows the error's enum
        // name when the error is non-null and the status object otherwise. Each call yields
        // exactly one "unitStatus" line, and that is what the runs count.
        Adiscope.getUnitStatus(unitId, new IUnitStatus() {
            @Override
            public void onResult(AdiscopeError error, UnitStatus unitStatus) {
                print("unitStatus " + unitId + " -> " + (error != null ? error.name() : unitStatus));
            }
        });
    }

    public void setUseCloudFrontProxy(boolean use) {
        // The option goes through the option setter taken from this activity. The printed line
        // only records that the call was made.
        Adiscope.getOptionSetterInstance(this).setUseCloudFrontProxy(use);
        print("setUseCloudFrontProxy " + use);
    }

    public void log(String message) {
        // The same message goes through all three OpenLogger levels, so each level appears in the
        // log output that ExampleRun filters by tag.
        OpenLogger.log(message);
        OpenLogger.logw(message);
        OpenLogger.loge(message);
        print("OpenLogger " + message);
    }

    public void showOfferwall(String unitId) {
        // The listener is set before show, so the opened, failed-to-show and closed callbacks of
        // this show reach print.
        Adiscope.getOfferwallAdInstance(this).setOfferwallAdListener(new OfferwallAdListener() {
            @Override
            public void onOfferwallAdOpened(String unitId) {
                print("offerwall opened " + unitId);
            }

            @Override
            public void onOfferwallAdFailedToShow(String unitId, AdiscopeError error) {
                print("offerwall failed to show " + unitId + " -> " + error.name());
            }

            @Override
            public void onOfferwallAdClosed(String unitId) {
                print("offerwall closed " + unitId);
            }
        });
        // The value that show returns is printed as its own line, apart from the callbacks that
        // come later.
        print("offerwall show " + unitId + " -> " + Adiscope.getOfferwallAdInstance(this).show(unitId));
    }

    // Rewarded video: the listener prints each callback as "video <callback> ...".
    private com.fendabex.adiscope.reward.RewardedVideoAd videoAd() {
        // Every video method goes through here, so a new listener is set on the instance before
        // each load, loadAll, isLoaded or show.
        com.fendabex.adiscope.reward.RewardedVideoAd ad = Adiscope.getRewardedVideoAdInstance(this);
        ad.setRewardedVideoAdListener(new com.fendabex.adiscope.reward.RewardedVideoAdListener() {
            public void onRewardedVideoAdLoaded() {
                print("video loaded");
            }

            public void onRewardedVideoAdFailedToLoad(AdiscopeError error) {
                print("video failedToLoad " + error.name());
            }

            public void onRewardedVideoAdOpened(String unitId) {
                print("video opened " + unitId);
            }

            public void onRewardedVideoAdClosed(String unitId) {
                print("video closed " + unitId);
            }

            public void onRewarded(String unitId, com.fendabex.adiscope.reward.RewardItem reward) {
                // The reward's amount and type are printed, so the line shows what the user
                // earned.
                print("video rewarded " + unitId + " " + reward.getAmount() + " " + reward.getType());
            }

            public void onRewardedVideoAdFailedToShow(String unitId, AdiscopeError error) {
                print("video failedToShow " + unitId + " " + error.name());
            }
        });
        return ad;
    }

    public void loadVideo(String unitId) {
        // The "video load" line is printed after load returns; the loaded or failedToLoad callback
        // arrives later as its own line.
        videoAd().load(unitId);
        print("video load " + unitId);
    }

    public void loadAllVideos() {
        videoAd().loadAll();
        print("video loadAll");
    }

    public void isVideoLoaded(String unitId) {
        print("video isLoaded " + unitId + " -> " + videoAd().isLoaded(unitId));
    }

    public void showVideo() {
        // show takes no unit id; only its return value is printed.
        print("video show -> " + videoAd().show());
    }

    // -- Cross promotion

    public void crossInitialize(String trackingInfo) {
        // The listener and the tracking info are both set before initialize, so the initialization
        // callbacks are printed.
        CrossPromotion cross = Adiscope.getCrossPromotionInstance();
        cross.setCrossPromotionListener(new CrossPromotionListener() {
            @Override
            public void onInitializationSucceeded() {
                print("cross onInitializationSucceeded");
            }

            @Override
            public void onInitializationFailed(AdiscopeError error) {
                print("cross onInitializationFailed " + error.name());
            }

            @Override
            public void onOpened(int adType) {
                // adType and clickType are printed as raw ints, not mapped to names.
                print("cross onOpened " + adType);
            }

            @Override
            public void onClosed(int adType, int clickType) {
                print("cross onClosed " + adType + ", " + clickType);
            }

            @Override
            public void onLeftApplication(int adType) {
                print("cross onLeftApplication " + adType);
            }

            @Override
            public void onFailedToShow(int adType, AdiscopeError error) {
                print("cross onFailedToShow " + adType + ", " + error.name());
            }
        });
        cross.setTrackingInfo(trackingInfo);
        cross.initialize(this);
        print("cross initialize " + trackingInfo);
    }

    public void showMoreGames() {
        // The three show methods rely on the listener that crossInitialize set, so crossInitialize
        // must run first for their callbacks to appear.
        Adiscope.getCrossPromotionInstance().showMoreGames(this);
        print("cross showMoreGames");
    }

    public void showFullScreenPopup() {
        Adiscope.getCrossPromotionInstance().showFullScreenPopup(this);
        print("cross showFullScreenPopup");
    }

    public void showEndingPopup() {
        Adiscope.getCrossPromotionInstance().showEndingPopup(this);
        print("cross showEndingPopup");
    }
}
