/*
 * Static public entry points, each delegating to the AdiscopeManager singleton. Because of this,
 * initialization state, the user id and the lazily created ad objects are shared by every caller
 * in the process. Only the first initialize call takes effect, and the getters return the same
 * objects on every later call.
 */
package com.fendabex.adiscope.core;

import android.app.Activity;

import com.fendabex.adiscope.OptionSetter;
import com.fendabex.adiscope.cross.CrossPromotion;
import com.fendabex.adiscope.model.IUnitStatus;
import com.fendabex.adiscope.offerwall.OfferwallAd;
import com.fendabex.adiscope.reward.RewardedVideoAd;

public class Adiscope {
	/**
	 * Reads the media id and secret from the app manifest meta-data instead of taking them as
	 * arguments.
	 */
	public static void initialize(Activity activity) {
		AdiscopeManager.getInstance().initialize(activity);
	}

	public static void initialize(Activity activity, String mediaId, String mediaSecret) {
		AdiscopeManager.getInstance().initialize(activity, mediaId, mediaSecret);
	}

	public static void initialize(Activity activity, String mediaId, String mediaSecret, String callbackTag) {
		AdiscopeManager.getInstance().initialize(activity, mediaId, mediaSecret, callbackTag);
	}

	public static OfferwallAd getOfferwallAdInstance(Activity activity) {
		return AdiscopeManager.getInstance().getOfferwallAd(activity);
	}

	public static RewardedVideoAd getRewardedVideoAdInstance(Activity activity) {
		return AdiscopeManager.getInstance().getRewardedVideoAd(activity);
	}

	public static CrossPromotion getCrossPromotionInstance() {
		return AdiscopeManager.getInstance().getCrossPromotion();
	}

	public static OptionSetter getOptionSetterInstance(Activity activity) {
		return AdiscopeManager.getInstance().getOptionSetter(activity);
	}

	public static boolean setUserId(String userId) {
		return AdiscopeManager.getInstance().setUserId(userId);
	}

	/**
	 * The result arrives asynchronously through the callback, carrying either an error or a
	 * status.
	 */
	public static void getUnitStatus(String unitId, IUnitStatus callback) {
		AdiscopeManager.getInstance().getUnitStatus(unitId, callback);
	}
}
