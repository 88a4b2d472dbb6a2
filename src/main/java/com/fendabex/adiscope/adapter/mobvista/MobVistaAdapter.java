/*
 * Bridges the Mobvista rewarded-video SDK into the mediation adapter interface. initialize reads
 * the app id and key from the extras, starts the SDK, and reports through a
 * MobVistaMediationEventForwarder that it creates. loadAd then builds one MVRewardVideoHandler per
 * unit id; each handler reports to that same forwarder and is kept in a map keyed by unit id.
 * showVideo and isLoaded look handlers up in that map. initialize must run before loadAd or
 * showVideo, because those methods use the forwarder and activity it stores.
 */
package com.fendabex.adiscope.adapter.mobvista;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.util.OpenLogger;

import java.util.HashMap;
import java.util.Map;

public class MobVistaAdapter implements MediationRewardedVideoAdAdapter {
    private static final String APP_ID = "app_id";
    private static final String APP_KEY = "app_key";
    private static final String REWARD_ID = "reward_id";
    private static final String UNIT_ID = "unit_id";
    private static final String UNIT_IDS = "unit_ids";

    /**
     * Separates the unit ids packed into the unit_ids extra, so "a;b" yields two units.
     */
    private static final String DELIMITER = ";";

    /**
     * Holds the handlers from loadAd, keyed by unit id. A later load with the same id replaces the
     * earlier handler, and entries are never removed here.
     */
    private Map<String, MVRewardVideoHandler> mvRewardVideoHandlerMap = new HashMap<String, MVRewardVideoHandler>();

    private MobVistaMediationEventForwarder forwarder;
    /**
     * Set only after the SDK init call, so it stays false when either credential is missing.
     */
    private boolean initialized;
    /**
     * Returned by getRequiredPermissions as the runtime permissions this network needs.
     */
    private String[] dangerousPrmissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private Activity activity;
    private String callbackTag;
    private String userId;

    @Override
    public void initialize(Activity activity, String userId, String callbackTag, MediationRewardedVideoAdListener mediationRewardedVideoAdListener, Bundle extras) {
        this.activity = activity;
        this.userId = userId;
        this.callbackTag = callbackTag;

        // Created before the credential checks so that those failures can also be reported through
        // it.
        this.forwarder = new MobVistaMediationEventForwarder(activity, mediationRewardedVideoAdListener, this);

        String app_id = extras.getString(APP_ID);
        // An absent or empty app id counts as a server setting error, and initialization stops
        // without touching the SDK.
        if (TextUtils.isEmpty(app_id)) {
            forwarder.onInitializationFailed(this, AdiscopeError.SERVER_SETTING_ERROR);
            return;
        }
        String app_key = extras.getString(APP_KEY);
        if (TextUtils.isEmpty(app_key)) {
            forwarder.onInitializationFailed(this, AdiscopeError.SERVER_SETTING_ERROR);
            return;
        }

        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, String> map = sdk.getMVConfigurationMap(app_id, app_key);
        sdk.init(map, activity);
        initialized = true;
        forwarder.onInitializationSucceeded(this);
    }

    @Override
    public void loadAd(Bundle extras) {
        // unit_ids takes precedence; unit_id is read only when unit_ids is absent or empty.
        String[] unitIds = null;

        String unitIds_str = extras.getString(UNIT_IDS);
        if (!TextUtils.isEmpty(unitIds_str)) {
            // Limit -1 keeps trailing empty entries, so "a;b;" yields three ids and the last is an
            // empty string.
            unitIds = unitIds_str.split(DELIMITER, -1);
        } else {
            unitIds_str = extras.getString(UNIT_ID);
            if (!TextUtils.isEmpty(unitIds_str)) {
                unitIds = new String[]{unitIds_str};
            }
        }

        if (unitIds == null || unitIds.length == 0) {
            forwarder.onAdFailedToLoad(this, AdiscopeError.SERVER_SETTING_ERROR);
            return;
        }

        // The forwarder waits for this many load callbacks before reporting; with three ids, the
        // result is reported on the third callback.
        forwarder.setLoadingCnt(unitIds.length);
        forwarder.setLoadCalled(true);
        for (String unitId : unitIds) {
            MVRewardVideoHandler mvRewardVideoHandler = new MVRewardVideoHandler(activity, unitId);
            mvRewardVideoHandler.setRewardVideoListener(forwarder);
            mvRewardVideoHandler.load();
            // A repeated id, as in "a;a", loads two handlers, but the map keeps only the second
            // while the count stays 2.
            mvRewardVideoHandlerMap.put(unitId, mvRewardVideoHandler);
        }
    }

    @Override
    public void showVideo(String unitId, Bundle extras) {
        // Arms the forwarder so that the first open callback after this call is reported.
        forwarder.showCalled();
        forwarder.setUnitId(unitId);
        String rewarId = extras.getString(REWARD_ID);
        String _unitId = extras.getString(UNIT_ID);
        // The handler is chosen by the unit_id extra. The unitId argument is what the forwarder
        // reports and what goes into the custom string passed to show.
        if (mvRewardVideoHandlerMap.containsKey(_unitId) && mvRewardVideoHandlerMap.get(_unitId).isReady()) {
            // The second argument joins user id, unit id and callback tag with '|', for example
            // "u1|unitA|tag".
            mvRewardVideoHandlerMap.get(_unitId).show(rewarId, userId + "|" + unitId + "|" + callbackTag);
            return;
        }

        // Reached when no handler is stored for that id or the stored one is not ready.
        OpenLogger.logw("Mobvista.showVideo error");
        forwarder.onAdFailedToShow(this, AdiscopeError.MEDIATION_ERROR);
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String[] getRequiredPermissions() {
        return dangerousPrmissions;
    }

    @Override
    public boolean isLoaded() {
        // Returns true as soon as any stored handler is ready, whatever its unit id. The forwarder
        // relies on this on the last failed load to decide whether to still report success.
        for (MVRewardVideoHandler mvRewardVideoHandler : mvRewardVideoHandlerMap.values()) {
            if (mvRewardVideoHandler.isReady()) return true;
        }
        return false;
    }

    @Override
    public boolean isLoaded(String unitId, Bundle extras) {
        // As in showVideo, the key comes from the extras rather than the unitId argument.
        String _unitId = extras.getString(UNIT_ID);
        if (mvRewardVideoHandlerMap.containsKey(_unitId)) {
            return mvRewardVideoHandlerMap.get(_unitId).isReady();
        }
        return false;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public String getName() {
        return "mobvista";
    }

    @Override
    public void setUserId(String userId) {
        // Affects only later showVideo calls, where userId forms the first part of the custom
        // string.
        this.userId = userId;
    }
}
