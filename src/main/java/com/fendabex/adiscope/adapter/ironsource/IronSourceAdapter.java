/*
 * Adapts the IronSource SDK's rewarded video to the mediation adapter interface. initialize
 * registers a forwarder as the SDK listener and starts the SDK, and loadAd, showVideo and isLoaded
 * check SDK availability on the spot. Results go out through the forwarder rather than as return
 * values, so initialize must run before the other calls, which rely on the forwarder and activity
 * it stores. The activity is also handed to the SDK on pause and resume.
 */
package com.fendabex.adiscope.adapter.ironsource;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.util.OpenLogger;

public class IronSourceAdapter implements MediationRewardedVideoAdAdapter {

  private Activity activity;
  private IronSourceMediationEventForwarder forwarder;
  private String userId;
  /**
   * Set to true only on the success path of initialize, and stays false when the app key is
   * missing.
   */
  private boolean initialized;
  private String[] dangerousPrmissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
  private String callbackTag;

  private static final String APP_KEY = "app_key";
  private static final String PLACEMENT_ID = "placement_id";

  public IronSourceAdapter() {
  }


  @Override
  public void initialize(Activity activity, String userId, String callbackTag,
      MediationRewardedVideoAdListener listener, Bundle data) {
    this.activity = activity;
    this.userId = userId;
    // The forwarder is built before the key check so the failure path can also report through it.
    forwarder = new IronSourceMediationEventForwarder(activity, listener, this);
    String appKey = data.getString(APP_KEY);

    // A null or empty app_key in the bundle ends initialization with SERVER_SETTING_ERROR, and no
    // SDK call is made.
    if(TextUtils.isEmpty(appKey)) {
      forwarder.onInitializationFailed(IronSourceAdapter.this, AdiscopeError.SERVER_SETTING_ERROR);
    } else {
      // The user ID joins user ID and callback tag with a pipe, e.g. "u1" and "tag" give "u1|tag".
      IronSource.setUserId(userId + "|" + callbackTag);
      // The listener is registered before init so the forwarder is in place for any events the SDK
      // raises once started.
      IronSource.setRewardedVideoListener(forwarder);
      IronSource.init(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
      initialized = true;
      forwarder.onInitializationSucceeded(IronSourceAdapter.this);
    }
  }

  @Override
  public void loadAd(Bundle data) {
    // Loading is only a check of current availability, and the result is reported at once without
    // asking the SDK to fetch anything.
    if(IronSource.isRewardedVideoAvailable()) {
      forwarder.onAdLoaded(IronSourceAdapter.this);
    } else {
      OpenLogger.logw("Ironsource.loadAd no isRewardedVideoAvailable");
      forwarder.onAdFailedToLoad(IronSourceAdapter.this, AdiscopeError.MEDIATION_ERROR);
    }
  }

  @Override
  public void showVideo(String unitId, Bundle data) {
    // The dynamic user ID is the unit ID upper-cased with underscores turned into x; for example,
    // "main_reward" gives "MAINxREWARD".
    IronSource.setDynamicUserId(unitId.toUpperCase().replace("_", "x"));
    // Stored before showing so the open, reward, close and show-failure relays report this unit
    // ID.
    forwarder.setUnitId(unitId);
    String placementId = data.getString(PLACEMENT_ID);

    if (IronSource.isRewardedVideoAvailable()){
      IronSource.showRewardedVideo(placementId);
    } else {
      OpenLogger.logw("Ironsource.showVideo no isRewardedVideoAvailable");
      forwarder.onAdFailedToShow(IronSourceAdapter.this, AdiscopeError.MEDIATION_ERROR);
    }
  }

  @Override
  public boolean isInitialized() {
    return initialized;
  }

  @Override
  public void onDestroy() {

  }

  @Override
  public void onPause() {
    IronSource.onPause(activity);
  }

  @Override
  public void onResume() {
    IronSource.onResume(activity);
  }

  @Override
  public String[] getRequiredPermissions() {
    // The same array instance is returned on every call.
    return dangerousPrmissions;
  }

  @Override
  public boolean isLoaded() {
    return IronSource.isRewardedVideoAvailable();
  }

  /**
   * Unit ID and bundle are ignored, so the result is the same as isLoaded().
   */
  @Override
  public boolean isLoaded(String unitId, Bundle data) {
    return IronSource.isRewardedVideoAvailable();
  }

  @Override
  public void setUserId(String userId) {
    // Only the field changes; the ID passed to IronSource during initialize is not updated here.
    this.userId = userId;
  }

  @Override
  public String getName() {
    return "ironsource";
  }

}
