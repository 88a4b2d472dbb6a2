/* Stand-in for IronSource's IronSource (not served here): only the members this SDK's IronSource adapter calls.
 * Loads nothing over the network and draws nothing. Like the real SDK, it fetches a video by itself on init: the video
 * is available at once (reported through onRewardedVideoAvailabilityChanged) unless the app key is empty or the system
 * property adiscope.stub.failLoad lists "ironsource". A show reports opened, rewarded (amount 1) and closed, uses
 * the video up and fetches the next one. Callbacks are posted to the main looper. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.fendabex.adiscope.stub.StubLoads;

public class IronSource {

    public enum AD_UNIT {
        REWARDED_VIDEO
    }

    private static RewardedVideoListener listener;
    private static String userId;
    private static String dynamicUserId;
    private static boolean available;

    private IronSource() {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setDynamicUserId(String id) {
        dynamicUserId = id;
    }

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        available = !TextUtils.isEmpty(appKey) && !StubLoads.fail("ironsource");
        final boolean fill = available;
        post(() -> listener.onRewardedVideoAvailabilityChanged(fill));
    }

    public static boolean isRewardedVideoAvailable() {
        return available;
    }

    public static void showRewardedVideo(String placementName) {
        if (!available) {
            return;
        }
        available = false;
        post(() -> listener.onRewardedVideoAdOpened());
        post(() -> listener.onRewardedVideoAdRewarded(new Placement("", 1)));
        post(() -> listener.onRewardedVideoAdClosed());
        // Like the real SDK, it fetches the next video after a show.
        post(() -> {
            available = !StubLoads.fail("ironsource");
            listener.onRewardedVideoAvailabilityChanged(available);
        });
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
