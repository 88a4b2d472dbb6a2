package com.fendabex.adiscope.reward;

/**
 * Rewarded video for the app, from Adiscope.getRewardedVideoAdInstance(activity).
 */
public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void load(String unitId);

    void loadAll();

    boolean isLoaded(String unitId);

    boolean show();
}
