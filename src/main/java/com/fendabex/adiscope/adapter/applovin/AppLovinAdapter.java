/*
 * Connects AppLovin's incentivized interstitial SDK to the mediation rewarded-video adapter
 * interface. initialize must run first. It stores the activity, user and tag, builds the event
 * forwarder and the interstitial, and reports success. loadAd, showVideo, isLoaded and setUserId
 * all dereference the interstitial it creates. The forwarder is passed as every SDK listener on
 * preload and show, so load, display, reward and playback events return through it to the
 * mediation listener.
 */
package com.fendabex.adiscope.adapter.applovin;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinSdk;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.util.OpenLogger;

public class AppLovinAdapter implements MediationRewardedVideoAdAdapter {
    /**
     * Key read from the show extras: a non-empty value shows the ad for that placement, otherwise
     * the show call without a placement is used.
     */
    private static final String PLACEMENT_ID = "placement_id";
    private AppLovinIncentivizedInterstitial interstitial;
    @SuppressWarnings("FieldCanBeLocal")
    private AppLovinMediationEventForwarder forwarder;

    private Activity activity;
    private String userId;
    private String callbackTag;
    private boolean initialized;

    public AppLovinAdapter() {
    }

    @Override
    public void initialize(Activity activity, String userId, String callbackTag, MediationRewardedVideoAdListener listener, Bundle networkExtras) {
        this.activity = activity;
        this.userId = userId;
        this.callbackTag = callbackTag;

        this.forwarder = new AppLovinMediationEventForwarder(this.activity, listener, this);
        this.interstitial = AppLovinIncentivizedInterstitial.create(AppLovinSdk.getInstance(this.activity));
        // Default identifier is userId and callbackTag joined by "|"; showVideo replaces it with a
        // three-part form before each show.
        this.interstitial.setUserIdentifier(userId + "|" + callbackTag);

        // Set before the success callback so that a listener already on the UI thread, which runs
        // at once, sees isInitialized return true.
        initialized = true;

        forwarder.onInitializationSucceeded(this);

    }

    @Override
    public void loadAd(Bundle networkExtras) {
        interstitial.preload(forwarder);
    }

    @Override
    public void showVideo(String unitId, Bundle networkExtras) {
        forwarder.setUnitId(unitId);
        // Puts the unit between user and tag, e.g. "u1", "v2", "t" give "u1|v2|t". The unit is
        // handed to the forwarder first so open, reward, close and show-failure events report it.
        interstitial.setUserIdentifier(userId + "|" + unitId + "|" + callbackTag);
        if(!this.interstitial.isAdReadyToDisplay()){
            OpenLogger.logw("Applovin.showVideo no isAdReadyToDisplay");
            forwarder.onAdFailedToShow(this, AdiscopeError.MEDIATION_ERROR);
        } else{
            String id = networkExtras.getString(PLACEMENT_ID);
            if(!TextUtils.isEmpty(id)){
                interstitial.show(activity, id, forwarder, forwarder, forwarder, forwarder);
            } else {
                interstitial.show(activity, forwarder, forwarder, forwarder, forwarder);
            }

        }
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String[] getRequiredPermissions() {
        // JELLY_BEAN_MR2 is API 18, so only API 18 and below ask for external storage writes;
        // newer levels get an empty array, not null.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
        }

        return new String[0];
    }

    @Override
    public boolean isLoaded() {
        return interstitial.isAdReadyToDisplay();
    }

    @Override
    public boolean isLoaded(String unitId, Bundle networkExtras) {
        // Unit and extras are ignored; readiness is the single interstitial's state.
        return interstitial.isAdReadyToDisplay();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
        // Restores the two-part form, dropping any unit added by the last showVideo.
        interstitial.setUserIdentifier(userId + "|" + callbackTag);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public String getName() {
        return "applovin";
    }
}
