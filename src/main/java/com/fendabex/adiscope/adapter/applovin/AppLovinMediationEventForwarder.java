/*
 * Receives AppLovin SDK callbacks for loading, display, reward verification and video playback,
 * and relays them as mediation listener events posted to the activity's UI thread. Reward state is
 * gathered during a view: playback end records whether the video was fully watched, and
 * userRewardVerified stores the currency and amount. adHidden then combines the two. The unit set
 * by the adapter before showing is attached to open, reward, close and show-failure events, while
 * load and initialization events carry none. Click, over-quota, rejection, validation-failure and
 * decline callbacks produce no listener event.
 */
package com.fendabex.adiscope.adapter.applovin;

import android.app.Activity;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.util.OpenLogger;

import java.util.Map;

public class AppLovinMediationEventForwarder implements AppLovinAdClickListener,
        AppLovinAdDisplayListener, AppLovinAdLoadListener,
        AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener {
    private Activity activity;
    private AppLovinAdapter adapter;
    private MediationRewardedVideoAdListener listener;
    /**
     * Set only by userRewardVerified and cleared at each adHidden, so at most one pending reward
     * exists.
     */
    private ApplovinReward reward;
    /**
     * Read inside the posted runnables, so each event reports the value current when its runnable
     * runs, not when it was posted.
     */
    private String unitId;

    /**
     * False from playback start until playback end reports a full view, so a playback that never
     * ends earns no reward.
     */
    private boolean videoFullyWatched;


    public AppLovinMediationEventForwarder(Activity activity, MediationRewardedVideoAdListener listener, AppLovinAdapter adapter){
        this.activity = activity;
        this.listener = listener;
        this.adapter = adapter;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }


    @Override
    public void adClicked(AppLovinAd appLovinAd) {

    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        onAdOpened(adapter);
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        // A reward is relayed only when the last playback was fully viewed and a verified reward
        // exists, and always before the close, so the listener sees the reward first. It is
        // dropped at each hide, so it counts for this view only.
        if(videoFullyWatched && reward != null) onRewarded(adapter, reward);
        reward = null;
        onAdClosed(adapter);
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        onAdLoaded(adapter);
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        OpenLogger.logw("Applovin.failedToReceiveAd errorCode:" + errorCode);
        onAdFailedToLoad(adapter, AdiscopeError.MEDIATION_ERROR);
    }


    @Override
    public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
        String type = (String)map.get("currency");
        // The amount arrives as text and is parsed as a double, then cast, which truncates toward
        // zero, e.g. "12.7" becomes 12 and "-0.5" becomes 0.
        long amount = (long)Double.parseDouble((String)map.get("amount"));

        // Replaces any earlier verified reward; it is held until adHidden decides whether to relay
        // it.
        reward = new ApplovinReward(type, amount);
    }

    @Override
    public void userOverQuota(AppLovinAd appLovinAd, Map map) {
        /* DO NOTHING */
    }

    @Override
    public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
        /* DO NOTHING */
    }

    @Override
    public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
        /* DO NOTHING */
    }

    @Override
    public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
        /* DO NOTHING */
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
        // Cleared at start so a previous view's full-watch result cannot carry over to this view.
        videoFullyWatched = false;
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyViewed) {
        videoFullyWatched = fullyViewed;
    }

    /**
     * Immutable currency and amount pair handed to the listener's onRewarded.
     */
    private class ApplovinReward implements RewardItem {
        private final String type;
        private final long amount;

        public ApplovinReward(String type, long amount){
            this.type = type;
            this.amount = amount;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public long getAmount() {
            return amount;
        }
    }

    /**
     * Each relay method posts to the activity's UI thread, which runs at once when already on that
     * thread and otherwise queues. With a null listener nothing is posted.
     */
    public void onInitializationSucceeded(final MediationRewardedVideoAdAdapter adapter) {
        if(listener != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationSucceeded(adapter);
                }
            });
        }
    }

    public void onInitializationFailed(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError error) {
        if(listener != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationFailed(adapter, error);
                }
            });
        }
    }

    public void onAdLoaded(final MediationRewardedVideoAdAdapter adapter) {
        if(listener != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdLoaded(adapter);
                }
            });
        }
    }

    public void onAdFailedToLoad(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError error) {
        // Here the null check sits inside the runnable, so a task is posted even when no listener
        // is set.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(adapter, error);
                }
            }
        });

    }

    public void onAdOpened(final MediationRewardedVideoAdAdapter adapter) {
        if(listener != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdOpened(unitId, adapter);
                }
            });
        }
    }

    public void onRewarded(final MediationRewardedVideoAdAdapter adapter, final RewardItem rewardItem) {
        if(listener != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onRewarded(unitId, adapter, rewardItem);
                }
            });
        }
    }

    public void onAdClosed(final MediationRewardedVideoAdAdapter adapter) {
        if(listener != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdClosed(unitId, adapter);
                }
            });
        }
    }

    /**
     * Also called directly by the adapter when showVideo finds no ad ready, carrying the unit just
     * set.
     */
    public void onAdFailedToShow(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError error) {
        if(listener != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToShow(unitId, adapter, error);
                }
            });
        }
    }
}
