/*
 * Runs the rewarded-video flow across mediation adapters: a load fetches server load settings
 * once, creates adapters by class name, and calls loadAd on the chosen networks, with the first
 * success reporting the ad as loaded. A show fetches per-unit show settings, checks them, may ask
 * for runtime permissions, then plays the first loaded adapter in server order, or waits for
 * networks still loading. Adapter callbacks come back through the listener methods and drive
 * shared flags (loading, loaded, showing, pending and blocked network sets). Every listener
 * callback is posted to the main thread. A load asked for during a show is deferred until the ad
 * opens or the show fails.
 */
package com.fendabex.adiscope.core.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.AdiscopeManager;
import com.fendabex.adiscope.core.analytics.AnalyticsReporter;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.core.settings.SettingsInitializer;
import com.fendabex.adiscope.core.http.HttpCall;
import com.fendabex.adiscope.core.http.HttpCallback;
import com.fendabex.adiscope.core.http.Response;
import com.fendabex.adiscope.core.model.VideoLoadInfo;
import com.fendabex.adiscope.core.model.VideoShowInfo;
import com.fendabex.adiscope.core.model.VideoShowInfo.NetworkMeta;
import com.fendabex.adiscope.core.offerwall.OfferwallAdImpl;
import com.fendabex.adiscope.core.offerwall.PermissionMgmtActivity;
import com.fendabex.adiscope.core.resource.DebugLog;
import com.fendabex.adiscope.core.resource.PermissionChecker;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.reward.RewardedVideoAd;
import com.fendabex.adiscope.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Acts as both the public rewarded-video API and the single listener given to every adapter it
 * creates.
 */
@SuppressWarnings("unchecked")
public class RewardedVideoManager
    implements MediationRewardedVideoAdListener, RewardedVideoAd {

  /**
   * The public entry points and resumeShowAfterAdapter run inside this monitor; the other adapter
   * callbacks do not take it.
   */
  private final Object lock = new Object();
  private final Activity activity;
  /**
   * Bound to the activity's main looper, so listener callbacks and the cached-settings load path
   * run on the UI thread.
   */
  private final Handler mainHandler;
  /**
   * Network name to created adapter; filled only while videoLoadInfo is not yet marked
   * initialized, and only with adapters that report isInitialized.
   */
  private Map<String, MediationRewardedVideoAdAdapter> adapters = new HashMap<>();
  /**
   * Per-unit show settings from the last show request, later read for network order, reward amount
   * and the reward token.
   */
  private Map<String, VideoShowInfo> showInfos = new HashMap<>();
  /**
   * Cached load settings; null means the next load fetches them from the server, and it is reset
   * to null when the server lists no networks.
   */
  private VideoLoadInfo videoLoadInfo;
  /**
   * Networks whose loadAd was called in the current load and that have not yet reported success or
   * failure.
   */
  private Set<String> pendingNetworks = new HashSet<>();
  /**
   * Networks a show is waiting on because they were still pending when no other adapter could
   * play; blockedUnitId is the unit that show was for.
   */
  private Set<String> blockedNetworks = new HashSet<>();

  private RewardedVideoAdListener listener;
  private boolean loaded;
  private boolean loadRequested;
  /**
   * Unit of the last accepted load; an empty string means the load covered all networks.
   */
  private String currentUnitId = null;
  private String blockedUnitId;
  private boolean loading;
  private boolean showRequested;
  private boolean showing;

  public RewardedVideoManager(Activity activity) {
    this.activity = activity;
    mainHandler = new Handler(activity.getMainLooper());
  }

  @Override public void loadAll() {
    DebugLog.logInfo("input.loadAll");
    synchronized (lock) {
      requestLoad("");
    }
  }

  @Override public void load(String unitId) {
    DebugLog.logInfo("input.load : " + unitId);
    synchronized (lock) {
      requestLoad(unitId);
    }
  }

  private void requestLoad(final String unitId) {
    // A second load while one is in progress is rejected through notifyLoadFailedNow, which leaves
    // the flags alone so the running load still completes.
    if (loadRequested) {
      notifyLoadFailedNow(AdiscopeError.INTERNAL_ERROR);
    } else {
      loaded = false;
      loading = true;
      loadRequested = true;
      currentUnitId = unitId;

      // While an ad is being shown, the flags above are set but loading is deferred;
      // notifyAdOpened or notifyShowFailed sees loadRequested and starts initAndLoadAdapters then.
      if (showing) {
        // This is called after onAdOpened.
      } else if (videoLoadInfo != null) {
        // Posted rather than run directly so adapter loading happens on the main thread, as it
        // does for the server callback path.
        mainHandler.post(new Runnable() {
          @Override public void run() {
            initAndLoadAdapters(unitId);
          }
        });
      } else {
        HttpCall<VideoLoadInfo> call = SessionManager.getApiService().getVideoLoadInfo();
        SessionManager.getInstance().whenInitialized(call, new HttpCallback<VideoLoadInfo>() {
          @Override
          public void onResponse(HttpCall<VideoLoadInfo> call, Response<VideoLoadInfo> response) {
            // A 401 is reported as an initialization error, distinct from other non-success codes,
            // which become INTERNAL_ERROR.
            if (response.getCode() == 401) {
              DebugLog.logDebug("Initialize failed.");
              notifyLoadFailed(AdiscopeError.INITIALIZE_ERROR);
              return;
            }
            if (!response.isSuccessful()) {
              DebugLog.logDebug("Server response failed.");
              notifyLoadFailed(AdiscopeError.INTERNAL_ERROR);
              return;
            }
            if (response.getBody() == null) {
              DebugLog.logDebug("Response body is empty");
              notifyLoadFailed(AdiscopeError.SERVER_SETTING_ERROR);
              return;
            }

            videoLoadInfo = response.getBody();
            if (videoLoadInfo.getNetworks().isEmpty()) {
              notifyLoadFailed(AdiscopeError.SERVER_SETTING_ERROR);
              // Cleared so the next load asks the server again rather than reusing settings with
              // no networks.
              videoLoadInfo = null;
            } else {
              initAndLoadAdapters(unitId);
            }
          }

          @Override public void onFailure(HttpCall<VideoLoadInfo> call, Throwable t) {
            DebugLog.logDebug("Fail to query VideoInfo");
            notifyLoadFailed(AdiscopeError.NETWORK_ERROR);
          }
        });
      }
    }
  }

  @Override public boolean isLoaded(String unitId) {
    synchronized (lock) {
      // Matches only the unit of the last load, so after loadAll (unit "") isLoaded returns false
      // for every unit, and it also returns false for an empty unit id.
      if (this.loaded && !TextUtils.isEmpty(unitId) && unitId.equals(currentUnitId)) {
        DebugLog.logInfo("input.isLoaded : " + unitId + " : true");
        return true;
      } else {
        DebugLog.logInfo("input.isLoaded : " + unitId + " : false");
        return false;
      }
    }
  }

  @Override public boolean show() {
    DebugLog.logInfo("input.show");
    synchronized (lock) {
      // False is returned only while an earlier show has not closed or failed; every other outcome
      // returns true and reports failure through the listener.
      if (showRequested) {
        return false;
      }

      final String unitId = currentUnitId;

      if (!loaded) {
        notifyShowFailed(unitId, AdiscopeError.INTERNAL_ERROR);
        return true;
      }

      showing = true;
      showRequested = true;
      // The loaded ad is used up here, so another load is needed before the next show, whatever
      // the show's outcome.
      loaded = false;
      blockedNetworks.clear();

      // After loadAll the current unit is "", so a show then fails with INVALID_REQUEST.
      if (TextUtils.isEmpty(unitId)) {
        notifyShowFailed(unitId, AdiscopeError.INVALID_REQUEST);
        return true;
      }

      HttpCall<VideoShowInfo> call = SessionManager.getApiService().getVideoShowInfo(unitId);
      SessionManager.getInstance().whenInitialized(call, new HttpCallback<VideoShowInfo>() {
        @Override
        public void onResponse(HttpCall<VideoShowInfo> call, Response<VideoShowInfo> response) {
          if (response.getCode() == 401) {
            DebugLog.logDebug("Initialize failed.");
            notifyShowFailed(unitId, AdiscopeError.INITIALIZE_ERROR);
            return;
          }
          if (!response.isSuccessful()) {
            DebugLog.logDebug("Server response failed.");
            notifyShowFailed(unitId, AdiscopeError.INTERNAL_ERROR);
            return;
          }

          if (response.getBody() == null) {
            DebugLog.logDebug("Response body is empty");
            notifyShowFailed(unitId, AdiscopeError.SERVER_SETTING_ERROR);
            return;
          }

          VideoShowInfo info = response.getBody();
          // Stored before the other checks and keyed by unit id; a later show of the same unit
          // overwrites it.
          showInfos.put(unitId, info);
          if (!info.isActive()) {
            notifyShowFailed(unitId, AdiscopeError.SERVER_SETTING_ERROR);
            return;
          }
          if (!info.isLive()) {
            notifyShowFailed(unitId, AdiscopeError.SERVER_SETTING_ERROR);
            return;
          }
          if (info.isTimeLimited()) {
            notifyShowFailed(unitId, AdiscopeError.TIME_LIMIT);
            return;
          }
          if (info.getNetworks().isEmpty()) {
            notifyShowFailed(unitId, AdiscopeError.NO_FILL);
            return;
          }

          // For SDK 23 or later
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showLoadedAdapter(unitId);
            return;
          } else if (activity.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            showLoadedAdapter(unitId);
            return;
          }

          // Permissions of every created adapter named in the show settings, merged into a set so
          // each is requested once.
          Set<String> permissions = new HashSet<String>();
          for (NetworkMeta meta : info.getNetworks()) {
            if (adapters.containsKey(meta.getName())) {
              MediationRewardedVideoAdAdapter adapter = adapters.get(meta.getName());
              for (String permission : adapter.getRequiredPermissions()) {
                permissions.add(permission);
              }
            }
          }

          if (permissions.isEmpty()) {
            showLoadedAdapter(unitId);
            return;
          }

          String[] requiredPermissions = permissions.toArray(new String[permissions.size()]);
          if (PermissionChecker.checkPermissions(activity, requiredPermissions)) {
            showLoadedAdapter(unitId);
          } else {
            ArrayList<String> permissionList = new ArrayList<>(permissions);
            requestPermissions(unitId, permissionList);
          }
        }

        @Override public void onFailure(HttpCall<VideoShowInfo> call, Throwable t) {
          DebugLog.logDebug("Fail to query VideoShowInfo");
          notifyShowFailed(unitId, AdiscopeError.NETWORK_ERROR);
        }
      });

      return true;
    }
  }

  /**
   * Registers a one-shot receiver, then opens the permission screen with the list under the
   * "Permission" extra; the show resumes when the broadcast arrives.
   */
  private void requestPermissions(final String unitId, ArrayList<String> permissions) {

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(OfferwallAdImpl.class.getName());

    BroadcastReceiver receiver = new BroadcastReceiver() {

      @Override public void onReceive(Context context, Intent intent) {
        if (activity == null) {
          DebugLog.logDebug("activity is null in requestPermission");
          return;
        }
        activity.unregisterReceiver(this);
        // Called whether or not the permissions were granted; showLoadedAdapter checks each
        // adapter again and skips those still lacking permission.
        showLoadedAdapter(unitId);
      }
    };
    // From API 33 only the app's own broadcast reaches it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      activity.registerReceiver(receiver, intentFilter);
    }

    Intent i = new Intent(activity, PermissionMgmtActivity.class);
    i.putStringArrayListExtra("Permission", permissions);
    activity.startActivityForResult(i, 0);
  }

  /**
   * Walks the networks in the order the server gave and shows the first created adapter that is
   * loaded and has its permissions. Example: networks [A, B] with A still pending and B loaded
   * shows B; with A pending and B failed, nothing shows, A is recorded as blocked, and the show
   * waits for A's load result.
   */
  private void showLoadedAdapter(String unitId) {

    VideoShowInfo info = showInfos.get(unitId);

    if (info != null) {
      Set<String> blocked = new HashSet<>();
      for (NetworkMeta meta : info.getNetworks()) {
        if (!adapters.containsKey(meta.getName())) {
          continue;
        }

        Bundle serverParams = new Bundle();
        for (Map.Entry<String, String> entry : meta.getServerParameters().entrySet()) {
          serverParams.putString(entry.getKey(), entry.getValue());
        }

        MediationRewardedVideoAdAdapter adapter = adapters.get(meta.getName());

        // check ad loaded
        if (!adapter.isLoaded(unitId, serverParams)) {
          // A network still loading may succeed later, so it is kept as a candidate instead of
          // being dropped like a network whose load already failed.
          if (pendingNetworks.contains(adapter.getName())) {
            blocked.add(adapter.getName());
          } else {
            DebugLog.logDebug("skip (because of failed to load) : " + meta.getName());
          }
          continue;
        }

        // check permission
        String[] requiredPermissions = adapter.getRequiredPermissions();
        if (!PermissionChecker.checkPermissions(activity, requiredPermissions)) {
          DebugLog.logDebug("skip (because of permission) : " + meta.getName());
          continue;
        }

        // show ad
        reportAdShown(unitId, meta.getName());
        DebugLog.logDebug("showVideo : " + adapter.getName());
        adapter.showVideo(unitId, serverParams);
        return;
      }
      if (blocked.size() > 0) {
        // The show stays open (showing and showRequested remain set) until a blocked network
        // reports through resumeShowAfterAdapter.
        blockedNetworks = blocked;
        blockedUnitId = unitId;
      } else {
        notifyShowFailed(unitId, AdiscopeError.NO_FILL);
      }
    } else {
      notifyShowFailed(unitId, AdiscopeError.NO_FILL);
    }
  }

  /**
   * Called after every load result; it acts only when the adapter is one a show is waiting on, and
   * only while that show has not opened or failed. Example: blocked {A, B}; A fails, leaving {B},
   * and nothing is reported; B then fails, leaving {}, and NO_FILL is reported.
   */
  private void resumeShowAfterAdapter(MediationRewardedVideoAdAdapter adapter) {
    synchronized (lock) {
      if (!blockedNetworks.contains(adapter.getName())) {
        return;
      }
      blockedNetworks.remove(adapter.getName());
      if (showing) {

        for (NetworkMeta meta : showInfos.get(blockedUnitId).getNetworks()) {
          // Names are matched here ignoring case, while showLoadedAdapter and onRewarded compare
          // them exactly.
          if (meta.getName().equalsIgnoreCase(adapter.getName())) {
            Bundle serverParams = new Bundle();
            for (Map.Entry<String, String> entry : meta.getServerParameters().entrySet()) {
              serverParams.putString(entry.getKey(), entry.getValue());
            }

            if (adapter.isLoaded(blockedUnitId, serverParams)) {

              String[] requiredPermissions = adapter.getRequiredPermissions();
              if (!PermissionChecker.checkPermissions(activity, requiredPermissions)) {
                DebugLog.logDebug("skip (because of permission) : " + meta.getName());
                continue;
              }

              reportAdShown(blockedUnitId, adapter.getName());
              DebugLog.logDebug("showVideo : " + adapter.getName());
              adapter.showVideo(blockedUnitId, serverParams);
              // Cleared so later results from other blocked networks return at the contains check
              // and cannot start a second ad.
              blockedNetworks.clear();
              return;
            }
            DebugLog.logDebug("skip (because of failed to load) : " + meta.getName());
          }
        }
        if (blockedNetworks.size() == 0) {
          notifyShowFailed(blockedUnitId, AdiscopeError.NO_FILL);
        }
      }
    }
  }

  @Override public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    DebugLog.logInfo("input.setRewardedVideoAdListener");
    synchronized (lock) {
      this.listener = listener;
    }
  }

  /**
   * Passes the current auth token to every created adapter; adapters created later receive it in
   * initialize.
   */
  public void updateUserId() {
    for (MediationRewardedVideoAdAdapter adapter : adapters.values()) {
      adapter.setUserId(AdiscopeManager.getInstance().getAuthToken());
    }
  }

  /**
   * Does nothing when no load settings are cached. Adapter creation runs once per settings object
   * (guarded by isInitialize); every call then picks the networks for the unit and calls loadAd on
   * each.
   */
  private void initAndLoadAdapters(String unitId) {
    if (videoLoadInfo == null) {
      return;
    }

    // Results of an earlier load no longer count toward this one.
    pendingNetworks.clear();

    if (!videoLoadInfo.isInitialize()) {
      Set<String> invalidNetworks = new HashSet<>();
      for (VideoLoadInfo.NetworkMeta meta : videoLoadInfo.getValidNetworkMetas()) {
        Bundle serverParams = new Bundle();
        for (Map.Entry<String, String> entry : meta.getServerParameters().entrySet()) {
          serverParams.putString(entry.getKey(), entry.getValue());
        }
        try {
          // The adapter class is found by network name through AdapterRegistry and created by
          // reflection; a missing class or any error thrown while creating or initializing marks
          // the network invalid instead of failing the whole load.
          MediationRewardedVideoAdAdapter adapter =
              (MediationRewardedVideoAdAdapter) RewardedVideoManager.class.getClassLoader()
                  .loadClass(AdapterRegistry.getAdapterClassName(meta.getName()))
                  .newInstance();
          adapter.initialize(activity, AdiscopeManager.getInstance().getAuthToken(),
              AdiscopeManager.getInstance().getCallbackTag(), this, serverParams);
          if (adapter.isInitialized()) {
            adapters.put(meta.getName(), adapter);
          } else {
            invalidNetworks.add(meta.getName());
            DebugLog.logError("failed to initialize : " + adapter.getName());
          }
        } catch (ClassNotFoundException e) {
          invalidNetworks.add(meta.getName());
          DebugLog.logError("Adiscope adapter not found : " + meta.getName());
        } catch (Throwable t) {
          invalidNetworks.add(meta.getName());
          DebugLog.logError("Adiscope adapter load failed : " + meta.getName());
        }
      }
      // Invalid networks are removed from the settings after the loop over valid metas has ended.
      for (String network : invalidNetworks) {
        videoLoadInfo.removeInvalidNetwork(network);
      }
      videoLoadInfo.setInitialize(true);
    }

    DebugLog.logDebug("validAdapter : " + adapters.keySet());

    Set<String> networksToLoad = null;

    // An empty unit loads every created adapter; a known unit loads the networks listed for it in
    // the unit settings; an unknown unit leaves this null.
    if (unitId.isEmpty()) {
      networksToLoad = adapters.keySet();
    } else if (videoLoadInfo.getUnitInfo().containsKey(unitId)) {
      Map<String, Map<String, String>> networkInfo = videoLoadInfo.getUnitInfo().get(unitId);
      networksToLoad = networkInfo.keySet();
    }

    if (networksToLoad == null) {
      notifyLoadFailed(AdiscopeError.INVALID_REQUEST);
    } else if (networksToLoad.isEmpty()) {
      notifyLoadFailed(AdiscopeError.NO_FILL);
    } else {
      DebugLog.logDebug("networksToLoad : " + networksToLoad);

      if (networksToLoad.isEmpty()) {
        notifyLoadFailed(AdiscopeError.MEDIATION_ERROR);
      } else {
        // Filled before any loadAd call, so an adapter that reports its result from inside loadAd
        // is already found in the pending set.
        pendingNetworks.addAll(networksToLoad);
        for (String network : networksToLoad) {
          DebugLog.logDebug("call loadAd : " + network);
          if (unitId.isEmpty()) {
            // loadAll gives each adapter its network-wide bundle; a unit load gives the bundle for
            // that network and unit.
            adapters.get(network).loadAd(videoLoadInfo.getNetworkBundle(network));
          } else {
            adapters.get(network).loadAd(videoLoadInfo.getNetworkBundle(network, unitId));
          }
        }
      }
    }
  }

  // MediationRewardedVideoAdListener

  @Override public void onInitializationSucceeded(MediationRewardedVideoAdAdapter adapter) {
    DebugLog.logDebug("onInitializationSucceeded: " + adapter.getName());
  }

  @Override public void onInitializationFailed(MediationRewardedVideoAdAdapter adapter,
      AdiscopeError error) {
    DebugLog.logError("onInitializationFailed: " + adapter.getName() + ", error: " + error);
  }

  @Override public void onAdLoaded(MediationRewardedVideoAdAdapter adapter) {
    DebugLog.logDebug("onAdLoaded: " + adapter.getName());
    // Only the first adapter to load while loading reports success; notifyAdLoaded clears loading,
    // so later successes only shrink the pending set. While showing, a requested load has not
    // started yet (see requestLoad), so a result then belongs to an earlier load.
    if (loading && !showing && pendingNetworks.contains(adapter.getName())) {
      notifyAdLoaded();
    }
    pendingNetworks.remove(adapter.getName());
    // Runs after the removal, so a show waiting on this network can play it now.
    resumeShowAfterAdapter(adapter);
  }

  @Override public void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter,
      AdiscopeError error) {
    DebugLog.logDebug("onAdFailedToLoad: " + adapter.getName() + ", error: " + error);
    // A load fails only when the failing adapter is the last one still pending. With pending {A,
    // B}, A failing leaves {B}, and B then failing reports NO_FILL. If either succeeds first,
    // loadRequested is already false and no failure is reported. While showing, it belongs to an
    // earlier load, as in onAdLoaded.
    if (loadRequested && !showing && pendingNetworks.size() == 1 && pendingNetworks.contains(adapter.getName())) {
      notifyLoadFailed(AdiscopeError.NO_FILL);
    }
    pendingNetworks.remove(adapter.getName());
    // A failure also goes through resumeShowAfterAdapter, so a show waiting on this network can
    // fail with NO_FILL once no blocked network is left.
    resumeShowAfterAdapter(adapter);
  }

  @Override public void onAdOpened(String unitId, MediationRewardedVideoAdAdapter adapter) {
    DebugLog.logDebug("onAdOpened: " + unitId + ", " + adapter.getName());
    Bundle data = new Bundle();
    // The unit id is upper-cased only for the analytics report; the listener receives it as the
    // adapter passed it.
    data.putString("unitId", unitId.toUpperCase());
    data.putString("network", adapter.getName());

    AnalyticsReporter.getInstance().addReport("rewardedVideoView", data);
    notifyAdOpened(unitId);
  }

  @Override public void onAdClosed(String unitId, MediationRewardedVideoAdAdapter adapter) {
    DebugLog.logDebug("onAdClosed: " + unitId + ", " + adapter.getName());
    notifyAdClosed(unitId);
  }

  @Override public void onRewarded(String unitId, MediationRewardedVideoAdAdapter adapter,
      RewardItem rewardItem) {
    DebugLog.logDebug(
        "onRewarded: " + unitId + ", " + adapter.getName() + ", RewardItem: " + rewardItem.toString());
    // The adapter's reward item is logged and then replaced by one built from the server show
    // settings, so the listener and analytics get the server's reward unit and amount.
    rewardItem = buildRewardItem(unitId);
    Bundle extra = new Bundle();
    extra.putString("unitId", unitId.toUpperCase());
    extra.putString("network", adapter.getName());
    extra.putString("rewardUnit", rewardItem.getType());
    extra.putLong("rewardAmount", rewardItem.getAmount());

    AnalyticsReporter.getInstance().addReport("rewardedVideoRewarded", extra);
    notifyRewarded(unitId, rewardItem);

    for (NetworkMeta meta : showInfos.get(unitId).getNetworks()) {
      if (meta.getName().equals(adapter.getName())) {
        // For networks flagged as client reward, the reward is also sent to the server with the
        // show token and a user id of the form authToken|unitId|callbackTag, for example token
        // "t", unit "U", tag "g" give "t|U|g".
        if (meta.isClientReward()) {
          String videoToken = showInfos.get(unitId).getToken();
          String userId = AdiscopeManager.getInstance().getAuthToken()
              + "|" + unitId + "|" + AdiscopeManager.getInstance().getCallbackTag();
          Bundle rewardServerMateData = new Bundle();
          rewardServerMateData.putString("unitId", unitId);
          rewardServerMateData.putString("network", adapter.getName());
          rewardServerMateData.putString("videoToken", videoToken);
          rewardServerMateData.putString("userId", userId);

          SettingsInitializer.getInstance().request("requestVideoReward", rewardServerMateData);
        }
      }
    }
  }

  @Override public void onAdFailedToShow(String unitId, MediationRewardedVideoAdAdapter adapter,
      AdiscopeError adiscopeError) {
    // Analytics are recorded only when all three values are present, but the listener is told of
    // the failure in every case.
    if (unitId != null && adapter != null && adiscopeError != null) {
      DebugLog.logDebug("onAdFailedToShow: " + unitId + ", " + adapter.getName() + ", error: " + adiscopeError);
      Bundle data = new Bundle();
      data.putString("unitId", unitId.toUpperCase());
      data.putString("network", adapter.getName());
      data.putInt("errorCode", adiscopeError.getCode());
      AnalyticsReporter.getInstance().addReport("rewardedVideoFailToShow", data);
    }

    notifyShowFailed(unitId, adiscopeError);
  }

  // notifier

  private void notifyAdLoaded() {
    // Flags change at once, before the posted callback runs, so isLoaded already returns true when
    // the listener hears of the load.
    loading = false;
    loadRequested = false;
    loaded = true;
    if (listener != null) {
      mainHandler.post(new Runnable() {
        @Override public void run() {
          DebugLog.logInfo("output.onRewardedVideoAdLoaded");
          listener.onRewardedVideoAdLoaded();
        }
      });
    }
  }

  private void notifyLoadFailed(final AdiscopeError error) {
    // Clearing loadRequested lets the next load be accepted; loaded stays false, as requestLoad
    // cleared it.
    loading = false;
    loadRequested = false;
    if (listener != null) {
      mainHandler.post(new Runnable() {
        @Override public void run() {
          DebugLog.logInfo("output.onRewardedVideoAdFailedToLoad : " + error);
          listener.onRewardedVideoAdFailedToLoad(error);
        }
      });
    }
  }

  /**
   * Leaves every flag unchanged, so a rejected duplicate request does not cancel the load already
   * running.
   */
  private void notifyLoadFailedNow(final AdiscopeError error) {
    if (listener != null) {
      mainHandler.post(new Runnable() {
        @Override public void run() {
          DebugLog.logInfo("output.onRewardedVideoAdFailedToLoad : " + error);
          listener.onRewardedVideoAdFailedToLoad(error);
        }
      });
    }
  }

  private void notifyAdOpened(final String unitId) {
    // Clearing showing first lets initAndLoadAdapters below, and later adapter results, treat new
    // loads normally.
    showing = false;
    if (listener != null) {
      mainHandler.post(new Runnable() {
        @Override public void run() {
          DebugLog.logInfo("output.onRewardedVideoAdOpened : " + unitId);
          listener.onRewardedVideoAdOpened(unitId);
        }
      });
    }
    // loadRequested being set here means a load was asked for during the show and was deferred by
    // requestLoad.
    if (loadRequested) {
      initAndLoadAdapters(currentUnitId);
    }
  }

  private void notifyAdClosed(final String unitId) {
    // Only showRequested is cleared, since showing was already cleared when the ad opened; the
    // next show() is accepted after this.
    showRequested = false;
    if (listener != null) {
      mainHandler.post(new Runnable() {
        @Override public void run() {
          DebugLog.logInfo("output.onRewardedVideoAdClosed : " + unitId);
          listener.onRewardedVideoAdClosed(unitId);
        }
      });
    }
  }

  private void notifyRewarded(final String unitId, final RewardItem rewardItem) {
    if (listener != null) {
      mainHandler.post(new Runnable() {
        @Override public void run() {
          DebugLog.logInfo("output.onRewarded : " + unitId + (rewardItem != null ? ", " + rewardItem.getType()
              + ", " + rewardItem.getAmount() : ""));
          listener.onRewarded(
              unitId,
              rewardItem);
        }
      });
    }
  }

  /**
   * Clearing both flags lets the next show() be accepted. A load queued during the show starts
   * here, since onAdOpened will not come.
   */
  private void notifyShowFailed(final String unitId, final AdiscopeError error) {
    // Read before the flags are cleared, since afterwards a load deferred by the show could no
    // longer be told apart.
    boolean loadQueued = showing && loadRequested;
    showing = false;
    showRequested = false;
    if (listener != null) {
      mainHandler.post(new Runnable() {
        @Override public void run() {
          DebugLog.logInfo("output.onRewardedVideoAdFailedToShow : " + unitId + ", " + error);
          listener.onRewardedVideoAdFailedToShow(unitId, error);
        }
      });
    }
    if (loadQueued) {
      initAndLoadAdapters(currentUnitId);
    }
  }

  // helper

  private RewardItem buildRewardItem(String unitId) {
    // Unit and amount are copied out now, so a later show of the same unit that replaces its
    // settings does not change this item.
    VideoShowInfo showInfo = showInfos.get(unitId);
    final String rewardUnit = showInfo.getRewardUnit();
    final long rewardAmount = showInfo.getRewardAmount();
    return new RewardItem() {
      @Override public String getType() {
        return rewardUnit;
      }

      @Override public long getAmount() {
        return rewardAmount;
      }
    };
  }

  private void reportAdShown(String unitId, String network) {
    // The view report's response and failure are both ignored; it never affects the show.
    HttpCall<Void> showAdCall = SessionManager.getApiService().reportVideoView(unitId, network);
    SessionManager.getInstance().whenInitialized(showAdCall, new HttpCallback<Void>() {
      @Override public void onResponse(HttpCall<Void> call, Response<Void> response) {
      }

      @Override public void onFailure(HttpCall<Void> call, Throwable t) {
      }
    });
  }
}
