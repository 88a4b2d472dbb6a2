/*
 * Declares what a rewarded-video network adapter must provide under mediation: initialization with
 * a user id, callback tag, listener and extras, then loading, readiness checks, and showing by ad
 * unit id.
 */
package com.fendabex.adiscope.mediation.reward;

import android.app.Activity;
import android.os.Bundle;

import com.fendabex.adiscope.mediation.MediationAdapter;

public interface MediationRewardedVideoAdAdapter extends MediationAdapter {

    boolean isInitialized();

    boolean isLoaded();

    boolean isLoaded(String adUnitId, Bundle extraInfo);

    void initialize(Activity activity, String userId, String callbackTag,
            MediationRewardedVideoAdListener listener, Bundle extraInfo);

    String getName();

    void loadAd(Bundle extraInfo);

    void showVideo(String adUnitId, Bundle extraInfo);

    String[] getRequiredPermissions();

    void setUserId(String userId);
}
