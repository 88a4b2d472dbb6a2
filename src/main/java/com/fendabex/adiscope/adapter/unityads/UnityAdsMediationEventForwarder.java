/*
 * Receives Unity Ads SDK callbacks and relays them to the mediation listener on the UI thread. Two
 * flags record which request is pending. The adapter sets loadCalled when a load has to wait, and
 * sets showCalled before a show. Readiness, errors and the timeout use these flags to decide
 * whether to report load success, load failure or show failure. Turning loadCalled from false to
 * true starts a 30-second timer. The unit id set before a show is attached to the open, reward,
 * close and show-failure reports.
 */
package com.fendabex.adiscope.adapter.unityads;

import android.app.Activity;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.util.OpenLogger;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Timer;
import java.util.TimerTask;

public class UnityAdsMediationEventForwarder implements IUnityAdsListener {
	/**
	 * Milliseconds, so a pending load fails after 30 seconds.
	 */
	private final int UNITYADS_TIMEOUT = 30000;
	private Activity activity;
	private UnityAdsAdapter adapter;
	private MediationRewardedVideoAdListener listener;
	private String unitId;
	private boolean loadCalled;
	private boolean showCalled;
	private Timer timer;

	public UnityAdsMediationEventForwarder(Activity activity, MediationRewardedVideoAdListener listener, UnityAdsAdapter adapter) {
		this.activity = activity;
		this.listener = listener;
		this.adapter = adapter;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public void setLoadCalled(boolean loadCalled) {
		// Only the false-to-true change starts a timer, so repeated loadAd calls while a load is
		// pending do not stack timers.
		if (!this.loadCalled && loadCalled) {
			setTimeoutTimer();
		}
		
		this.loadCalled = loadCalled;
	}

	public void setShowCalled(boolean showCalled) {
		this.showCalled = showCalled;
	}

	// Reports a load failure if no ad became ready within the timeout. Ready or a load failure
	// cancels the timer, so it cannot fire for a later load.
	public void setTimeoutTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread; loadCalled is read there, so a load already
				// reported as ready or failed is not failed again.
				if (loadCalled) {
					onAdFailedToLoad(adapter, AdiscopeError.MEDIATION_ERROR);
				}
			}
		}, UNITYADS_TIMEOUT);
	}

	@Override
	public void onUnityAdsReady(String placementId) {
		// Ready callbacks with no pending load are ignored. The flag is cleared after reporting,
		// so a second ready does not report the load twice.
		if (loadCalled) {
			timer.cancel();
			onAdLoaded(adapter);
			loadCalled = false;
		}
	}

	@Override
	public void onUnityAdsStart(String placementId) {
		onAdOpened(adapter);
	}

	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
		// The show is over, so later SDK errors are not reported as show failures.
		showCalled = false;
		// Only a completed view earns a reward, here an empty type with amount 1; skipped or
		// errored finishes only report the close.
		if (finishState == UnityAds.FinishState.COMPLETED) {
			onRewarded(adapter, new RewardItem() {
				@Override
				public String getType() {
					return "";
				}

				@Override
				public long getAmount() {
					return 1;
				}
			});
		}

		onAdClosed(adapter);
	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placementId) {
		OpenLogger.logw("Unityads.onUnityAdsError : " + unityAdsError + " " + placementId);
		// A pending load takes precedence over a pending show; with neither flag set the error is
		// only logged.
		if (loadCalled) {
			OpenLogger.logw("Unityads.onUnityAdsError load error : " + unityAdsError + " " + placementId);
			onAdFailedToLoad(adapter, AdiscopeError.MEDIATION_ERROR);
		} else if (showCalled) {
			OpenLogger.logw("Unityads.onUnityAdsError show error : " + unityAdsError + " " + placementId);
			onAdFailedToShow(adapter, AdiscopeError.MEDIATION_ERROR);
		}
	}

	public void onInitializationSucceeded(final MediationRewardedVideoAdAdapter adapter) {
		if (listener != null) {
			// Every relay posts to the activity's UI thread, so the listener is never called from
			// the SDK or timer thread.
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
		// The timer exists only once a pending load has started it, so it is cancelled only in
		// that case.
		if (loadCalled) {
			timer.cancel();
		}
		// Cleared so that a later ready or error callback is not reported for a load that has
		// already failed.
		loadCalled = false;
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
		if (listener != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// unitId is read when the runnable executes on the UI thread, not when this
					// method is called.
					listener.onAdOpened(unitId, adapter);
				}
			});
		}
	}

	public void onRewarded(final MediationRewardedVideoAdAdapter adapter, final RewardItem rewardItem) {
		if (listener != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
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
					listener.onAdClosed(unitId, adapter);
				}
			});
		}
	}

	public void onAdFailedToShow(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError error) {
		// Clears the pending show so that further SDK errors are not reported as a second show
		// failure.
		showCalled = false;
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
