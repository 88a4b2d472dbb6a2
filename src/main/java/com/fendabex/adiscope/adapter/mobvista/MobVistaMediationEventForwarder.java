/*
 * Receives Mobvista reward-video callbacks and turns them into calls on the mediation listener;
 * each call is posted to the activity's UI thread and skipped when the listener is null. The
 * adapter sets state before acting: setLoadingCnt and setLoadCalled before handlers load, and
 * showCalled and setUnitId before a show. Load callbacks count down loadingCnt, and only the last
 * callback of a batch produces a single loaded or failed report. Open reports are gated by
 * showCalled, so each show yields at most one open event. The unitId set at show time is attached
 * to every show-related listener call.
 */
package com.fendabex.adiscope.adapter.mobvista;

import android.app.Activity;

import com.mobvista.msdk.out.RewardVideoListener;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.util.OpenLogger;

public class MobVistaMediationEventForwarder implements RewardVideoListener {
    private Activity activity;
    private MediationRewardedVideoAdListener listener;
    private MobVistaAdapter adapter;
    /**
     * Armed by showCalled() and cleared by the first onAdOpened, so only one open is reported per
     * show.
     */
    private boolean showCalled;
    /**
     * Unit id of the current show, sent with open, reward, close and show-failure events.
     */
    private String unitId;
    private boolean loadCalled;
    /**
     * Number of callbacks still expected from the current load batch. After loadCalled is cleared,
     * later callbacks keep decrementing it, so it can go below zero.
     */
    private int loadingCnt;

    public MobVistaMediationEventForwarder(Activity activity, MediationRewardedVideoAdListener listener, MobVistaAdapter adapter) {
        this.activity = activity;
        this.listener = listener;
        this.adapter = adapter;
    }

    public void showCalled() {
        showCalled = true;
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

    @Override
    public void onVideoLoadSuccess(String unitId) {
        OpenLogger.logw("Mobvista.RewardVideoListener.onVideoLoadSuccess : " + unitId);
        // Only the last expected callback reports. With loadingCnt 2, the first success drops it
        // to 1, and the second reaches this branch and reports loaded. Earlier successes are not
        // reported on their own.
        if (loadCalled && loadingCnt <= 1) {
            loadCalled = false;
            loadingCnt = 0;
            onAdLoaded(adapter);
        } else {
            loadingCnt--;
        }
    }

    @Override
    public void onVideoLoadFail(String unitId) {
        OpenLogger.logw("Mobvista.RewardVideoListener.onVideoLoadFail : " + unitId);
        // Uses the same countdown as a load success, but failure is reported only when no handler
        // at all is ready. With one unit ready and the last one failing, the batch still counts as
        // loaded.
        if (loadCalled && loadingCnt <= 1) {
            loadCalled = false;
            loadingCnt = 0;
            if (adapter.isLoaded()) {
                onAdLoaded(adapter);
            } else {
                OpenLogger.logw("Mobvista.RewardVideoListener.onVideoLoadFail no isLoaded");
                onAdFailedToLoad(adapter, AdiscopeError.MEDIATION_ERROR);
            }
        } else {
            loadingCnt--;
        }
    }

    @Override
    public void onVideoAdClicked(String unitId) {
    }

    @Override
    public void onAdShow() {
        // Reaches the listener only if showVideo armed showCalled beforehand.
        onAdOpened(adapter);
    }

    @Override
    public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmout) {
        // Sends open here too in case onAdShow never arrived; if it already did, showCalled is
        // cleared and this call does nothing.
        onAdOpened(adapter);
        // A reward is issued only for a fully watched video. getAmount truncates the float amount,
        // so 2.9 becomes 2.
        if (isCompleteView) {
            onRewarded(adapter, new RewardItem() {
                @Override
                public String getType() {
                    return rewardName;
                }

                @Override
                public long getAmount() {
                    return (long) rewardAmout;
                }
            });
        }
        // Close is always sent, after any reward, whether or not the video was completed.
        onAdClosed(adapter);
    }

    @Override
    public void onShowFail(String message) {
        OpenLogger.logw("Mobvista.RewardVideoListener.onShowFail : " + message);
        onAdFailedToShow(adapter, AdiscopeError.MEDIATION_ERROR);
    }

    public void onInitializationSucceeded(final MediationRewardedVideoAdAdapter adapter) {
        if (listener != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationSucceeded(adapter);
                }
            });
    }

    public void onInitializationFailed(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError error) {
        if (listener != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationFailed(adapter, error);
                }
            });
    }

    public void onAdLoaded(final MediationRewardedVideoAdAdapter adapter) {
        if (listener != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdLoaded(adapter);
                }
            });
    }

    public void onAdFailedToLoad(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError error) {
        if (listener != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(adapter, error);
                }
            });
    }

    public void onAdOpened(final MediationRewardedVideoAdAdapter adapter) {
        // Returns without effect unless a show is pending, which makes the extra open call from
        // onAdClose harmless.
        if (!showCalled) return;
        showCalled = false;
        if (listener != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdOpened(unitId, adapter);
                }
            });
    }

    public void onRewarded(final MediationRewardedVideoAdAdapter adapter, final RewardItem rewardItem) {
        if (listener != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onRewarded(unitId, adapter, rewardItem);
                }
            });
    }

    public void onAdClosed(final MediationRewardedVideoAdAdapter adapter) {
        if (listener != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdClosed(unitId, adapter);
                }
            });
    }


    public void onAdFailedToShow(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError error) {
        if (listener != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToShow(unitId, adapter, error);
                }
            });
    }
}
