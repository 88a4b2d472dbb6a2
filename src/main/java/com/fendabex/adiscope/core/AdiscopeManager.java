/*
 * Holds SDK-wide state in a process singleton: the activity, media credentials, callback tag and
 * user id, plus the ad objects, which are built lazily. initialize sets up analytics, settings,
 * the image loader, the session and the proxy exactly once under the shared lock. Later calls are
 * ignored. Each ad getter creates its object on the first call and returns the same one
 * afterwards. setUserId passes the new id to the rewarded-video and offerwall objects that already
 * exist, and the encoded id and auth token are both derived from it.
 */
package com.fendabex.adiscope.core;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.crosspromo.CrossPromotionImpl;
import com.fendabex.adiscope.core.adapter.RewardedVideoManager;
import com.fendabex.adiscope.core.analytics.AnalyticsReporter;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.core.settings.SettingsInitializer;
import com.fendabex.adiscope.core.proxy.ProxyHelper;
import com.fendabex.adiscope.core.http.HttpCall;
import com.fendabex.adiscope.core.http.HttpCallback;
import com.fendabex.adiscope.core.http.Response;
import com.fendabex.adiscope.core.offerwall.OfferwallAdImpl;
import com.fendabex.adiscope.core.resource.AppUtils;
import com.fendabex.adiscope.core.resource.DebugLog;
import com.fendabex.adiscope.cross.CrossPromotion;
import com.fendabex.adiscope.model.IUnitStatus;
import com.fendabex.adiscope.model.UnitStatus;
import com.fendabex.adiscope.offerwall.OfferwallAd;
import com.fendabex.adiscope.reward.RewardedVideoAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AdiscopeManager {
	/**
	 * A single lock guards singleton creation, initialize and the lazy getters; setUserId and the
	 * plain setters do not take it.
	 */
	private static final Object lock = new Object();
	private static AdiscopeManager instance;

	private Activity activity;
	private boolean initialized;

	private String mediaId = "";
	private String mediaSecret = "";
	private String userId = "";
	private String extraInfo = "";
	private String authSuffix = "";
	private String callbackTag = "";

	private CrossPromotion crossPromotion;
	private OptionSetterImpl optionSetter;
	private OfferwallAdImpl offerwallAd;
	private RewardedVideoManager rewardedVideoAd;

	public static AdiscopeManager getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new AdiscopeManager();
			}

			return instance;
		}
	}

	public void initialize(Activity activity) {
		try {
			// GET_META_DATA is required for appInfo.metaData to be filled. Missing keys give null
			// ids, which are passed on as they are; so does a manifest without meta-data, where
			// appInfo.metaData is null.
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaDataBundle = appInfo.metaData != null ? appInfo.metaData : new Bundle();
			String mediaId = metaDataBundle.getString("adiscope_media_id");
			String mediaSecret = metaDataBundle.getString("adiscope_media_secret");
			initialize(activity, mediaId, mediaSecret);
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.logError("Failed to initialize", e);
		}
	}

	public void initialize(Activity activity, String mediaId, String mediaSecret) {
		initialize(activity, mediaId, mediaSecret, "");
	}

	public void initialize(Activity activity, String mediaId, String mediaSecret, String callbackTag) {
		DebugLog.logInfo("input.initialize mediaId:" + mediaId + ", callbackTag:" + callbackTag);
		synchronized (lock) {
			// Only the first call stores anything. A second initialize with a different mediaId
			// leaves the first id and activity in place.
			if (!initialized) {
				this.activity = activity;
				this.mediaId = mediaId;
				this.mediaSecret = mediaSecret;
				this.callbackTag = callbackTag;

				// Long-lived services receive the application context, while the activity itself
				// is kept in the field for getActivity.
				AnalyticsReporter.getInstance().initialize(activity.getApplicationContext());
				SettingsInitializer.getInstance().initialize(activity.getApplicationContext());
				ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));

				DebugLog.logDebug("sdk version: " + AppUtils.getSdkVersion());

				// The session is started with the media credentials; getUnitStatus later hands its
				// calls to this session manager.
				SessionManager.getInstance().init(activity, mediaId, mediaSecret);

				ProxyHelper.initialize(activity);

				// Set last and inside the lock, so no second caller can start the setup while it
				// is running.
				initialized = true;
			}
		}
	}

	public OfferwallAd getOfferwallAd(Activity activity) {
		synchronized (lock) {
			if (offerwallAd == null) {
				offerwallAd = new OfferwallAdImpl(activity);
			}

			return offerwallAd;
		}
	}

	public RewardedVideoAd getRewardedVideoAd(Activity activity) {
		synchronized (lock) {
			// The activity passed on later calls is ignored once the manager exists.
			if (rewardedVideoAd == null) {
				rewardedVideoAd = new RewardedVideoManager(activity);
			}

			return rewardedVideoAd;
		}
	}

	public OptionSetterImpl getOptionSetter(Activity activity) {
		synchronized (lock) {
			if (optionSetter == null) {
				optionSetter = new OptionSetterImpl();
			}

			return optionSetter;
		}
	}

	public CrossPromotion getCrossPromotion() {
		synchronized (lock) {
			if (crossPromotion == null) {
				crossPromotion = new CrossPromotionImpl();
			}

			return crossPromotion;
		}
	}

	// User ids longer than 32 characters are rejected
	public boolean setUserId(String userId) {
		DebugLog.logInfo("input.setUserId userId:" + userId);
		// Null or empty ids are accepted and replace the current one; null is stored as empty, as
		// the encoding below needs a string. Exactly 32 characters is allowed.
		if (TextUtils.isEmpty(userId) || userId.length() <= 32) {
			// For example, "abc" is stored and true is returned; a 33-character id returns false
			// and keeps the previous id.
			this.userId = userId != null ? userId : "";

			// Only objects that already exist are told to refresh their user id.
			if (rewardedVideoAd != null) {
				rewardedVideoAd.updateUserId();
			}

			if (offerwallAd != null) {
				offerwallAd.updateUserId();
			}

			return true;
		} else {
			return false;
		}
	}

	public String getEncodedUserId() {
		// Base64 of the id's bytes in the platform default charset, with no padding or line
		// breaks, e.g. "ab" gives "YWI" rather than "YWI=".
		return Base64.encodeToString(userId.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
	}

	public String getAuthToken() {
		// The encoded user id, a bar, then the suffix, e.g. "YWJj|s" for user "abc" and suffix
		// "s"; with an empty suffix the token ends in "|".
		return Base64.encodeToString(userId.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP) + "|" + authSuffix;
	}

	public String getCallbackTag() {
		return callbackTag;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setAuthSuffix(String authSuffix) {
		this.authSuffix = authSuffix;
	}

	public Activity getActivity() {
		return activity;
	}

	public boolean hasActivity() {
		return activity != null;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void getUnitStatus(final String unitId, final IUnitStatus callback) {
		DebugLog.logInfo("input.getUnitStatus : " + unitId);
		HttpCall<UnitStatus> call = SessionManager.getApiService().getUnitStatus(unitId);
		SessionManager.getInstance().whenInitialized(call, new HttpCallback<UnitStatus>() {
			@Override
			public void onResponse(HttpCall<UnitStatus> call, Response<UnitStatus> response) {
				// Exactly one of error and status is non-null: a non-successful response gives
				// INVALID_REQUEST, and a transport failure gives NETWORK_ERROR.
				if (response.isSuccessful()) {
					UnitStatus status = response.getBody();
					DebugLog.logInfo("output.getUnitStatus : " + unitId + ", unitStatus : " + status);
					callback.onResult(null, status);
				} else {
					DebugLog.logError("getUnitStatus onResponse fail : " + response.getErrorBody());
					DebugLog.logInfo("output.getUnitStatus : " + unitId + ", " + AdiscopeError.INVALID_REQUEST);
					callback.onResult(AdiscopeError.INVALID_REQUEST, null);
				}
			}

			@Override
			public void onFailure(HttpCall<UnitStatus> call, Throwable error) {
				DebugLog.logError("getUnitStatus onFailure : " + error);
				DebugLog.logInfo("output.getUnitStatus : " + unitId + ", " + AdiscopeError.NETWORK_ERROR);
				callback.onResult(AdiscopeError.NETWORK_ERROR, null);
			}
		});
	}

	public void setUseCloudFrontProxy(boolean useCloudFrontProxy) {
		DebugLog.logInfo("input.setUseCloudFrontProxy : " + useCloudFrontProxy);
		SessionManager.getInstance().setCdnEnabled(useCloudFrontProxy);
	}
}
