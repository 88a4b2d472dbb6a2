/*
 * Connects the Google Mobile Ads rewarded video to the Adiscope mediation interface. initialize
 * needs a non-empty app_id; it starts MobileAds, takes the shared rewarded video instance and
 * builds a forwarder that relays that instance's events to the mediation listener. loadAd picks
 * one ad unit and records it in the forwarder, and showVideo and isLoaded only go ahead when their
 * server parameters name that same unit. The adapter and forwarder share this unit ID and the load
 * and show flags, so initialize must succeed before the other calls.
 */
package com.fendabex.adiscope.adapter.admob;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;

/**
 * This adapter used for networks which support reward-based video ads.
 */
public class AdMobAdapter implements MediationRewardedVideoAdAdapter {

    // Semicolon separated list of ad unit IDs; only the first one is loaded.
    private static final String UNIT_IDS = "unit_ids";
    /**
     * Single ad unit key, read by loadAd when unit_ids is absent, and by showVideo and isLoaded to
     * match against the loaded unit.
     */
    private static final String UNIT_ID = "unit_id";
    private static final String APP_ID = "app_id";
    private static final String DELIMITER = ";";

    private String userId;
    private String callbackTag;

    /**
     * Starts empty and is never filled here, so getRequiredPermissions reports no runtime
     * permissions.
     */
    private String[] dangerousPrmissions = new String[0];

    private RewardedVideoAd admobRewardedVideoAd;

    private boolean initialized;

    private Activity activity;
    private AdMobMediationEventForwarder forwarder;

    public AdMobAdapter() {
    }

    @Override
    public void initialize(Activity activity,
                           String userId,
                           String tag,
                           MediationRewardedVideoAdListener listener,
                           Bundle serverParameters) {

        this.activity = activity;
        this.userId = userId;
        this.callbackTag = tag;

        // Built before the app_id check so that the failure callback can also reach the listener;
        // each initialize replaces the previous forwarder.
        forwarder = new AdMobMediationEventForwarder(activity, listener, this);

        // Without an app ID nothing is set up. The flag stays false and the ad instance stays
        // null, so load, show, pause, resume, destroy and isLoaded need a successful initialize
        // first.
        String app_id = serverParameters.getString(APP_ID);
        if (TextUtils.isEmpty(app_id)) {
            forwarder.onInitializationFailed(this, AdiscopeError.SERVER_SETTING_ERROR);
        } else {
            this.userId = userId;
            this.callbackTag = tag;
            MobileAds.initialize(activity, app_id);
            admobRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
            initialized = true;
            forwarder.onInitializationSucceeded(this);
        }
    }

    @Override
    public void loadAd(Bundle serverParameters) {

        String[] unit_ids = null;
        String units = serverParameters.getString(UNIT_IDS);
        if (!TextUtils.isEmpty(units)) {
            // A limit of -1 keeps trailing empty entries, so "a;b;" gives ["a", "b", ""], and only
            // "a" is loaded.
            unit_ids = units.split(DELIMITER, -1);
        } else {
            String unit_id = serverParameters.getString(UNIT_ID);
            if (!TextUtils.isEmpty(unit_id)) {
                unit_ids = new String[1];
                unit_ids[0] = unit_id;
            }
        }

        if (unit_ids == null || unit_ids.length == 0) {
            forwarder.onAdFailedToLoad(this, AdiscopeError.SERVER_SETTING_ERROR);
        } else {
            // Arms the forwarder before loadAd so that the next loaded or failed event from the
            // instance is reported once as this request's result.
            forwarder.setLoadingCnt(1);
            forwarder.setLoadCalled(true);
            // Remembered so that later show and isLoaded calls can compare their unit_id with it.
            forwarder.setAdUnitId(unit_ids[0]);
            admobRewardedVideoAd.setRewardedVideoAdListener(forwarder);
            admobRewardedVideoAd.loadAd(unit_ids[0], new AdRequest.Builder()
                    .build());
        }
    }

    @Override
    public void showVideo(String unitId, Bundle serverParameters) {

        forwarder.setUnitId(unitId);
        String unit_id = serverParameters.getString(UNIT_ID);
        // A missing unit_id, or one that differs from the last loaded unit, fails the show with
        // MEDIATION_ERROR, tagged with the unitId set just above.
        if (TextUtils.isEmpty(unit_id) || !unit_id.equals(forwarder.getAdUnitId())) {
            forwarder.onAdFailedToShow(this, AdiscopeError.MEDIATION_ERROR);
        } else {
            forwarder.showCalled();
            // The user ID given to the instance joins three parts with '|': user "u1", unit "r2"
            // and tag "t" give "u1|r2|t".
            admobRewardedVideoAd.setUserId(userId + "|" + unitId + "|" + callbackTag);
            admobRewardedVideoAd.show();
        }
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onDestroy() {
        admobRewardedVideoAd.destroy(activity);
    }

    @Override
    public void onPause() {
        admobRewardedVideoAd.pause(activity);
    }

    @Override
    public void onResume() {
        admobRewardedVideoAd.resume(activity);
    }

    @Override
    public String[] getRequiredPermissions() {
        return dangerousPrmissions;
    }

    @Override
    public boolean isLoaded() {
        return admobRewardedVideoAd.isLoaded();
    }

    @Override
    public boolean isLoaded(String unitId, Bundle serverParameters) {
        // True only when the instance holds a loaded ad and the requested unit_id is the one
        // loadAd last requested.
        if (isLoaded()) {
            String unit_id = serverParameters.getString(UNIT_ID);
            if (!TextUtils.isEmpty(unit_id) && unit_id.equals(forwarder.getAdUnitId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getName() {
        return "admob";
    }

}
