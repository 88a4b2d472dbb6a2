/*
 * Connects the Unity Ads SDK to the mediation rewarded-video adapter interface. initialize reads
 * the app id from the parameters, stores the user id and callback tag as the player's server id,
 * starts the SDK with a new forwarder as its listener, and reports success at once. loadAd and
 * showVideo then check SDK readiness. They either report a result through the forwarder right
 * away, or set flags in it so later SDK callbacks are reported as the load or show result.
 * initialize must run before any other method, because the forwarder and activity are only
 * assigned there.
 */
package com.fendabex.adiscope.adapter.unityads;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.util.OpenLogger;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.PlayerMetaData;

public class UnityAdsAdapter implements MediationRewardedVideoAdAdapter {
	private static final String APP_ID = "app_id";
	private static final String PLACEMENT_ID = "placement_id";

	private boolean initialized;
	private Activity activity;
	private String userId;
	private String callbackTag;
	private UnityAdsMediationEventForwarder forwarder;
	/**
	 * Empty, so this adapter asks the host for no runtime permissions.
	 */
	private String[] dangerousPrmissions = new String[]{
	};

	@Override
	public void initialize(Activity activity, String userId, String callbackTag, MediationRewardedVideoAdListener listener, Bundle parameters) {
		this.activity = activity;
		this.userId = userId;
		this.callbackTag = callbackTag;
		// Each initialize builds a fresh forwarder that holds both the host listener and this
		// adapter, replacing any earlier one.
		forwarder = new UnityAdsMediationEventForwarder(activity, listener, this);

		String appId = parameters.getString(APP_ID);

		if (TextUtils.isEmpty(appId)) {
			forwarder.onInitializationFailed(UnityAdsAdapter.this, AdiscopeError.SERVER_SETTING_ERROR);
		} else {
			// Server id is reported back as "userId|callbackTag"
			PlayerMetaData playerMetaData = new PlayerMetaData(this.activity);
			playerMetaData.setServerId(userId + ("|" + callbackTag));
			playerMetaData.commit();

			// Success is reported as soon as UnityAds.initialize returns, not on an SDK callback,
			// so the initialized flag reflects only that this call was made.
			UnityAds.initialize(this.activity, appId, forwarder);
			initialized = true;
			forwarder.onInitializationSucceeded(this);
		}
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public void loadAd(Bundle parameters) {

		// If the SDK is not yet initialized, the load is left pending in the forwarder, which
		// starts its timeout and waits for a ready or error callback.
		if (UnityAds.isInitialized()) {
			if (UnityAds.isReady()) {
				// An ad is already available, so the load is reported at once and no timeout timer
				// is started.
				forwarder.onAdLoaded(this);
			} else if (UnityAds.getPlacementState() == UnityAds.PlacementState.WAITING) {
				OpenLogger.logw("Unityads.loadAd PlacementState.WAITING");
				// Still fetching: the forwarder reports the load when onUnityAdsReady arrives, or
				// as a failure after its timeout.
				forwarder.setLoadCalled(true);
			} else {
				OpenLogger.logw("Unityads.loadAd error");
				forwarder.onAdFailedToLoad(UnityAdsAdapter.this, AdiscopeError.MEDIATION_ERROR);
			}
		} else {
			forwarder.setLoadCalled(true);
		}
	}

	@Override
	public void showVideo(String unitId, Bundle parameters) {
		// Set before showing so that an SDK error during playback is reported as a show failure,
		// and so that the open, reward and close reports carry this unit id.
		forwarder.setShowCalled(true);
		forwarder.setUnitId(unitId);

		PlayerMetaData playerMetaData = new PlayerMetaData(activity);
		// Three-part server id for a show, e.g. user "u1", unit "unitA", tag "t" gives
		// "u1|unitA|t".
		playerMetaData.setServerId(userId + ("|" + unitId) + ("|" + callbackTag));
		playerMetaData.commit();

		String placementId = parameters.getString(PLACEMENT_ID);

		// With no placement id the SDK's default placement is checked and shown; otherwise only
		// the named placement is used.
		if (TextUtils.isEmpty(placementId)) {
			if (UnityAds.isReady()) {
				UnityAds.show(activity);
			} else {
				OpenLogger.logw("Unityads.showVideo error 1");
				forwarder.onAdFailedToShow(UnityAdsAdapter.this, AdiscopeError.MEDIATION_ERROR);
			}
		} else {
			if (UnityAds.isReady(placementId)) {
				UnityAds.show(activity, placementId);
			} else {
				OpenLogger.logw("Unityads.showVideo error 2");
				forwarder.onAdFailedToShow(UnityAdsAdapter.this, AdiscopeError.MEDIATION_ERROR);
			}
		}
	}

	@Override
	public String[] getRequiredPermissions() {
		return dangerousPrmissions;
	}

	@Override
	public boolean isLoaded() {
		return UnityAds.isReady();
	}

	@Override
	public boolean isLoaded(String unitId, Bundle parameters) {
		// Uses the same placement choice as showVideo, so a true result means showVideo with the
		// same parameters will reach UnityAds.show.
		String placementId = parameters.getString(PLACEMENT_ID);

		if (TextUtils.isEmpty(placementId)) {
			return UnityAds.isReady();
		} else {
			return UnityAds.isReady(placementId);
		}
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
		PlayerMetaData playerMetaData = new PlayerMetaData(activity);
		// Restores the two-part "user|tag" form without a unit id; this needs the activity that
		// initialize assigned.
		playerMetaData.setServerId(userId + ("|" + callbackTag));
		playerMetaData.commit();
	}

	@Override
	public String getName() {
		return "unityads";
	}
}
