/*
 * Receives IronSource rewarded video events and relays them to a MediationRewardedVideoAdListener.
 * It is also the channel the adapter uses to report initialization, load and show results. Every
 * relay method does nothing when the listener is null, and otherwise posts the call to the UI
 * thread through the stored activity. The unitId field is shared state: the adapter sets it before
 * showing, and the open, reward, close and show-failure relays read it when their Runnable runs,
 * not when the event arrives.
 */
package com.fendabex.adiscope.adapter.ironsource;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.util.OpenLogger;

public class IronSourceMediationEventForwarder implements RewardedVideoListener {

  private MediationRewardedVideoAdListener listener;
  private Activity activity;
  private IronSourceAdapter adapter;
  private String unitId;
  /**
   * Marks a pending load, and availability changes are ignored while it is false.
   */
  private boolean loadCalled;

  public IronSourceMediationEventForwarder(Activity activity, MediationRewardedVideoAdListener listener, IronSourceAdapter adapter) {
    this.activity = activity;
    this.listener = listener;
    this.adapter = adapter;
  }

  public void setUnitId(String unitId) {
    this.unitId = unitId;
  }

  public void setLoadCalled(boolean loadCalled) {
    this.loadCalled = loadCalled;
  }

  @Override
  public void onRewardedVideoAdOpened() {
    onAdOpened(adapter);
  }

  @Override
  public void onRewardedVideoAdClosed() {
    onAdClosed(adapter);
  }

  @Override
  public void onRewardedVideoAvailabilityChanged(boolean available) {
    // The flag is cleared first so each pending load gets at most one load result from this
    // callback.
    if(loadCalled) {
      loadCalled = false;
      // Failure is reported only when the event says unavailable and the SDK also reports nothing
      // available now; if either says available, the load counts as a success.
      if (!available && !adapter.isLoaded()) {
        OpenLogger.logw("Ironsource.onRewardedVideoAvailabilityChanged available : " + available);
        onAdFailedToLoad(adapter, AdiscopeError.MEDIATION_ERROR);
      } else {
        onAdLoaded(adapter);
      }
    }
  }

  /**
   * Start and end events are not relayed.
   */
  @Override
  public void onRewardedVideoAdStarted() {

  }

  @Override
  public void onRewardedVideoAdEnded() {

  }

  @Override
  public void onRewardedVideoAdRewarded(final Placement placement) {
    // The reward type and amount are read from the placement each time the getters are called, not
    // copied here.
    onRewarded(adapter, new RewardItem() {
      @Override
      public String getType() {
        return placement.getRewardName();
      }
      @Override
      public long getAmount() {
        return placement.getRewardAmount();
      }
    });
  }

  @Override
  public void onRewardedVideoAdShowFailed(IronSourceError error) {
    OpenLogger.logw("Ironsource.onRewardedVideoAdShowFailed : " + error);
    onAdFailedToShow(adapter, AdiscopeError.MEDIATION_ERROR);
  }

  /**
   * The adapter parameter shadows the field, so each relay method forwards whichever adapter its
   * caller passes.
   */
  public void onInitializationSucceeded(final MediationRewardedVideoAdAdapter adapter) {
    if(listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onInitializationSucceeded(adapter);
        }
      });
    }
  }

  public void onInitializationFailed(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError errorCode) {
    if(listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onInitializationFailed(adapter, errorCode);
        }
      });
    }
  }

  public void onAdLoaded(final MediationRewardedVideoAdAdapter adapter) {
    if(listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onAdLoaded(adapter);
        }
      });
    }
  }

  public void onAdFailedToLoad(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError errorCode) {
    if(listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onAdFailedToLoad(adapter, errorCode);
        }
      });
    }
  }

  public void onAdOpened(final MediationRewardedVideoAdAdapter adapter) {
    if(listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // unitId is read when the Runnable runs, so a setUnitId call made before then changes
          // the reported ID.
          listener.onAdOpened(unitId, adapter);
        }
      });
    }
  }

  public void onRewarded(final MediationRewardedVideoAdAdapter adapter, final RewardItem rewardItem) {
    if(listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onRewarded(unitId, adapter, rewardItem);
        }
      });
    }
  }

  public void onAdClosed(final MediationRewardedVideoAdAdapter adapter) {
    if(listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onAdClosed(unitId, adapter);
        }
      });
    }
  }

  /**
   * Reached both from the adapter when nothing is available at show time and from the SDK
   * show-failed event; in both cases the error passed is MEDIATION_ERROR.
   */
  public void onAdFailedToShow(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError errorCode) {
    if(listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onAdFailedToShow(unitId, adapter, errorCode);
        }
      });
    }
  }

}
