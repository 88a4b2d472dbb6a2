/*
 * Receives rewarded-video events from mediation adapters, and each callback passes the reporting
 * adapter so one listener can tell networks apart.
 */
package com.fendabex.adiscope.mediation.reward;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.reward.RewardItem;

public interface MediationRewardedVideoAdListener {

    void onInitializationSucceeded(MediationRewardedVideoAdAdapter adapter);

    void onInitializationFailed(MediationRewardedVideoAdAdapter adapter, AdiscopeError error);

    void onAdLoaded(MediationRewardedVideoAdAdapter adapter);

    /**
     * Initialization and load callbacks carry no ad unit id, unlike the open, close, reward and
     * show-failure callbacks below.
     */
    void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, AdiscopeError error);

    void onAdOpened(String adUnitId, MediationRewardedVideoAdAdapter adapter);

    void onAdClosed(String adUnitId, MediationRewardedVideoAdAdapter adapter);

    void onRewarded(String adUnitId, MediationRewardedVideoAdAdapter adapter, RewardItem reward);

    void onAdFailedToShow(String adUnitId, MediationRewardedVideoAdAdapter adapter,AdiscopeError error);
}
