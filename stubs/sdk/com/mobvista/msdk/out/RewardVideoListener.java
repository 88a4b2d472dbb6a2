/* Stand-in for MobVista's out.RewardVideoListener (not served here): the methods this SDK's MobVista forwarder implements. */
package com.mobvista.msdk.out;

public interface RewardVideoListener {
    void onVideoLoadSuccess(String unitId);

    void onVideoLoadFail(String unitId);

    void onVideoAdClicked(String unitId);

    void onAdShow();

    void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);

    void onShowFail(String message);
}
