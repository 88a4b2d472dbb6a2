package com.fendabex.adiscope.reward;

import com.fendabex.adiscope.AdiscopeError;

/**
 * The app's rewarded-video callbacks; each runs on the main thread.
 */
public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad(AdiscopeError error);

    void onRewardedVideoAdOpened(String unitId);

    void onRewardedVideoAdClosed(String unitId);

    void onRewarded(String unitId, RewardItem rewardItem);

    void onRewardedVideoAdFailedToShow(String unitId, AdiscopeError error);
}
