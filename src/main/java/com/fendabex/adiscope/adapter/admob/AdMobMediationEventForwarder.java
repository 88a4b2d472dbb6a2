/*
 * Receives the Google Mobile Ads rewarded video callbacks and passes them on to the Adiscope
 * mediation listener, posting each one through the activity's runOnUiThread. The adapter sets the
 * state here before it calls the ad instance. The load flag and count decide whether a load event
 * answers a request, the show flag lets only the first open event through, and the unit ID tags
 * every show-side event. When the listener is null, every callback is dropped.
 */
package com.fendabex.adiscope.adapter.admob;

import android.app.Activity;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.util.OpenLogger;

public class AdMobMediationEventForwarder implements RewardedVideoAdListener {

    private Activity activity;
    private MediationRewardedVideoAdListener listener;
    private AdMobAdapter adapter;
    /**
     * showCalled is a one-shot flag that the adapter sets before show and that the first open
     * event clears; loadCalled marks a load request still waiting for its result.
     */
    private boolean showCalled, loadCalled;
    private String unitId;

    /**
     * Pending load results. The adapter sets 1, and a result arriving with the flag set and a
     * count of 1 or less is reported and resets both. Any other result only decrements the count,
     * so an unrequested event after a reported one leaves it at -1 until the next load sets it
     * back to 1.
     */
    private int loadingCnt;

    private String adUnitId;

    public AdMobMediationEventForwarder(Activity activity,
                                        MediationRewardedVideoAdListener listener,
                                        AdMobAdapter adapter) {
        this.activity = activity;
        this.listener = listener;
        this.adapter = adapter;
    }

    public void showCalled() {
        this.showCalled = true;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setLoadCalled(boolean loadCalled) {
        this.loadCalled = loadCalled;
    }

    public void setLoadingCnt(int loadingCnt) {
        this.loadingCnt = loadingCnt;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        OpenLogger.logw("admob.RewardVideoListener.onRewardedVideoAdLoaded");
        if (loadCalled && loadingCnt <= 1) {
            loadCalled = false;
            loadingCnt = 0;
            onAdLoaded(adapter);
        } else {
            loadingCnt--;
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        onAdOpened(adapter);
    }

    /**
     * Start, left-application and completion events are not passed to the listener.
     */
    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        onAdClosed(adapter);
    }

    @Override
    public void onRewarded(final RewardItem rewardItem) {
        // Wraps the AdMob reward in an Adiscope RewardItem whose getters read the AdMob item on
        // each call.
        onRewarded(adapter, new com.fendabex.adiscope.reward.RewardItem() {
            @Override
            public String getType() {
                return rewardItem.getType();
            }

            @Override
            public long getAmount() {
                return rewardItem.getAmount();
            }
        });
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        OpenLogger.logw("admob.RewardVideoListener.onRewardedVideoAdFailedToLoad :  " + errorCode);
        if (loadCalled && loadingCnt <= 1) {
            loadCalled = false;
            loadingCnt = 0;
            // Every load failure is reported as MEDIATION_ERROR; the AdMob error code is only
            // logged above.
            onAdFailedToLoad(adapter, AdiscopeError.MEDIATION_ERROR);
        } else {
            loadingCnt--;
        }
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    public void onInitializationSucceeded(final MediationRewardedVideoAdAdapter adapter) {
        if (listener != null) {
            // runOnUiThread runs the callback at once when already on the UI thread and posts it
            // otherwise, so listener methods are always called on the UI thread.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    listener.onInitializationSucceeded(adapter);
                }
            });
        }
    }

    public void onInitializationFailed(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError error) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationFailed(adapter, error);
                }
            });
        }
    }

    public void onAdLoaded(final MediationRewardedVideoAdAdapter adapter) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdLoaded(adapter);
                }
            });
        }
    }

    public void onAdFailedToLoad(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError error) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(adapter, error);
                }
            });
        }
    }

    public void onAdOpened(final MediationRewardedVideoAdAdapter adapter) {
        // Only the first open event after showCalled() is forwarded; later opens without a new
        // show are ignored.
        if (showCalled) {
            showCalled = false;
            if (listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdOpened(unitId, adapter);
                    }
                });
            }
        }
    }

    public void onRewarded(final MediationRewardedVideoAdAdapter adapter,
                           final com.fendabex.adiscope.reward.RewardItem rewardItem) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // unitId is read when the runnable runs, not when it is posted, so a setUnitId
                    // call in between changes the reported unit.
                    listener.onRewarded(unitId, adapter, rewardItem);
                }
            });
        }
    }

    public void onAdClosed(final MediationRewardedVideoAdAdapter adapter) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike open, the close event is forwarded without checking the show flag.
                    listener.onAdClosed(unitId, adapter);
                }
            });
        }
    }

    public void onAdFailedToShow(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError error) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToShow(unitId, adapter, error);
                }
            });
        }
    }
}
