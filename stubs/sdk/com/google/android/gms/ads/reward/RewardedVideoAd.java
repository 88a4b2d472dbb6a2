/* Stand-in for Google Mobile Ads' reward.RewardedVideoAd (not served here): only the members this SDK's AdMob adapter calls.
 * Loads nothing over the network and draws nothing: a load fills at once unless the unit id is empty or the system
 * property adiscope.stub.failLoad lists "admob"; a show reports opened, rewarded (amount 1) and closed. Callbacks are
 * posted to the main looper. */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.fendabex.adiscope.stub.StubLoads;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private String userId;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        final boolean fill = !TextUtils.isEmpty(adUnitId) && !StubLoads.fail("admob");
        post(() -> {
            loaded = fill;
            if (fill) {
                listener.onRewardedVideoAdLoaded();
            } else {
                listener.onRewardedVideoAdFailedToLoad(3); // no fill
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        post(() -> listener.onRewardedVideoAdOpened());
        post(() -> listener.onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return "";
            }

            @Override
            public int getAmount() {
                return 1;
            }
        }));
        post(() -> listener.onRewardedVideoAdClosed());
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
