/* Stand-in for AppLovin's adview.AppLovinIncentivizedInterstitial (not served here): only the members this SDK's
 * AppLovin adapter calls. Loads nothing over the network and draws nothing: a preload fills at once unless the system
 * property adiscope.stub.failLoad lists "applovin"; a show reports displayed, playback began, reward verified
 * (amount "1"), or rejected while the system property adiscope.stub.rejectReward is true, playback ended fully
 * watched, and hidden. Callbacks are posted to the main looper. */
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

import com.fendabex.adiscope.stub.StubLoads;

public class AppLovinIncentivizedInterstitial {

    private String userIdentifier;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public void preload(final AppLovinAdLoadListener listener) {
        final boolean fill = !StubLoads.fail("applovin");
        post(() -> {
            if (fill) {
                ad = new AppLovinAd() {
                };
                listener.adReceived(ad);
            } else {
                ad = null;
                listener.failedToReceiveAd(204); // no fill
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Activity activity, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener videoListener, AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        show(activity, null, rewardListener, videoListener, displayListener, clickListener);
    }

    public void show(Activity activity, String placement, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener videoListener,
                     final AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        final AppLovinAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        final Map<String, String> reward = new HashMap<String, String>();
        reward.put("currency", "");
        reward.put("amount", "1");
        post(() -> displayListener.adDisplayed(shown));
        post(() -> videoListener.videoPlaybackBegan(shown));
        if (Boolean.getBoolean("adiscope.stub.rejectReward")) {
            post(() -> rewardListener.userRewardRejected(shown, reward));
        } else {
            post(() -> rewardListener.userRewardVerified(shown, reward));
        }
        post(() -> videoListener.videoPlaybackEnded(shown, 100, true));
        post(() -> displayListener.adHidden(shown));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
