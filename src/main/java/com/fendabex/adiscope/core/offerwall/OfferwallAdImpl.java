/*
 * Shows an offerwall for a unit ID by choosing one of two paths. On the mediation path it fetches
 * sponsorship data, then the unit's network list, and creates one adapter per network class by
 * reflection. It asks for any missing permissions through a separate activity, initializes the
 * adapters and starts OfferwallAdActivity. On the advanced path it fetches the advanced unit
 * settings, may show a one-time guide dialog, checks the phone-state permission and starts
 * AdvancedOfferwallActivity. The showing flag allows one show at a time; the listener callbacks
 * clear it, and a lifecycle hook fires the close callback when either activity is destroyed.
 */
package com.fendabex.adiscope.core.offerwall;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.AdiscopeManager;
import com.fendabex.adiscope.core.http.HttpCall;
import com.fendabex.adiscope.core.http.HttpCallback;
import com.fendabex.adiscope.core.http.Response;
import com.fendabex.adiscope.core.resource.AppUtils;
import com.fendabex.adiscope.core.resource.DebugLog;
import com.fendabex.adiscope.core.resource.PermissionChecker;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.core.model.AdvancedOfferwallUnitInfo;
import com.fendabex.adiscope.core.model.OfferwallNetwork;
import com.fendabex.adiscope.core.model.OfferwallUnitInfo;
import com.fendabex.adiscope.core.model.SponsorshipInfo;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.dialog.BaseDialogFragment;
import com.fendabex.adiscope.core.offerwall.adv.dialog.GuideDialogFragment;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeManager;
import com.fendabex.adiscope.mediation.offerwall.MediationOfferwallAdAdapter;
import com.fendabex.adiscope.offerwall.OfferwallAd;
import com.fendabex.adiscope.offerwall.OfferwallAdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfferwallAdImpl implements OfferwallAd {

    /**
     * Static cache of adapters keyed by adapter class name, shared by every instance and by
     * OfferwallFragment, so an adapter built here is the one the fragment later draws and drives.
     */
    private static Map<String, MediationOfferwallAdAdapter> adapters = new HashMap<>();
    private final Activity activity;
    private OfferwallAdListener listener;
    private boolean monetized;
    // showing 중 다시 show 막기위해
    private boolean showing = false;

    /**
     * Null until first read, then fixed for this instance; decides between the mediation path and
     * the advanced path in tryShow.
     */
    private Boolean enabledCache = null;

    /**
     * Holds the sponsorship request's failure so later errors in the same show are reported as
     * NETWORK_ERROR rather than a server-setting or no-fill error.
     */
    Throwable networkError;

    /**
     * Permissions needed only by the advanced path; the mediation path uses each adapter's own
     * list instead.
     */
    private String[] requiredPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Registered only while a permission request is pending, and unregistered on the first result
     * it receives.
     */
    private OfferwallResultReceiver resultReceiver = new OfferwallResultReceiver();

    public OfferwallAdImpl(Activity activity) {
        super();
        this.activity = activity;
        // Hooks the application's activity lifecycle so the destruction of either offerwall
        // activity can be turned into a close callback for this instance.
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private boolean isCachedEnabled() {
        if (enabledCache != null) {
            return enabledCache;
        } else {
            enabledCache = AppUtils.isCacheEnabled(activity);
            return enabledCache;
        }
    }

    @Override
    public boolean show(String unitId) {
        DebugLog.logInfo("input.show : " + unitId);
        return tryShow(unitId);
    }

    /**
     * Returns true when a request has started, not when the offerwall is on screen. The flag set
     * here is cleared on the UI thread by fireAdFailedToShow or fireAdClosed, so a second call in
     * between returns false without any callback. An empty ID still sets the flag first so that
     * the failure callback passes its showing check.
     */
    private synchronized boolean tryShow(String unitId) {
        if (this.showing) {
            return false;
        }
        this.showing = true;

        if (TextUtils.isEmpty(unitId)) {
            AdiscopeError error = AdiscopeError.INVALID_REQUEST;
            fireAdFailedToShow(unitId, error);
            return false;
        }

        if (isCachedEnabled()) {
            // Clears an error left over from an earlier attempt so it cannot change the error code
            // reported for this one.
            networkError = null;
            loadSponsorship(unitId);
        } else {
            loadAdvancedUnit(unitId);
        }
        return true;
    }

    /**
     * offerwall listener 설정
     */
    @Override
    public void setOfferwallAdListener(OfferwallAdListener listener) {
        DebugLog.logInfo("input.setOfferwallAdListener");
        this.listener = listener;
    }

    /**
     * 생성된 모든 adapter 에 UserId 를 다시 설정한다.
     */
    public void updateUserId() {
        // Walks the static cache, so adapters created by any instance get the current auth token.
        for (MediationOfferwallAdAdapter adapter : adapters.values()) {
            adapter.setUserId(AdiscopeManager.getInstance().getAuthToken());
        }
    }

    /**
     * A failed or unsuccessful sponsorship request does not end the show: the unit request still
     * runs, with null sponsorship.
     */
    private void loadSponsorship(final String unitId) {
        HttpCall<SponsorshipInfo> call = SessionManager.getApiService()
                .getSponsorshipInfo(AdiscopeManager.getInstance().getEncodedUserId());

        SessionManager.getInstance().whenInitialized(call, new HttpCallback<SponsorshipInfo>() {
            @Override
            public void onResponse(HttpCall<SponsorshipInfo> call, Response<SponsorshipInfo> response) {
                if (!response.isSuccessful()) {
                    loadOfferwallUnit(unitId, null);
                } else {
                    loadOfferwallUnit(unitId, response.getBody());
                }
            }

            @Override
            public void onFailure(HttpCall<SponsorshipInfo> call, Throwable t) {
                networkError = t;
                loadOfferwallUnit(unitId, null);
            }
        });
    }

    /**
     * Fetches the unit's network list and decides whether to initialize right away, ask for
     * permissions, or report a failure.
     */
    private void loadOfferwallUnit(final String unitId, final SponsorshipInfo sponsorship) {
        HttpCall<OfferwallUnitInfo> call = SessionManager.getApiService().getOfferwallUnitInfo(unitId);

        SessionManager.getInstance().whenInitialized(call, new HttpCallback<OfferwallUnitInfo>() {
            @Override
            public void onResponse(HttpCall<OfferwallUnitInfo> call, Response<OfferwallUnitInfo> response) {

                if (response.isSuccessful()) {
                    OfferwallUnitInfo offerwallUnitInfo = response.getBody();
                    ArrayList<String> permissionList = new ArrayList<>();
                    boolean requiredPermission = false;

                    // Networks permission required 조회
                    List<OfferwallNetwork> networks = new ArrayList<>();
                    // Drops networks whose adapter cannot be created and builds a list of the
                    // missing permissions across all remaining adapters, with no duplicates. For
                    // example, two adapters that both miss READ_PHONE_STATE add it once.
                    for (OfferwallNetwork network : offerwallUnitInfo.getNetworks()) {
                        MediationOfferwallAdAdapter adapter = getOrCreateAdapter(network.getClassName());
                        if (adapter == null) {
                            DebugLog.logError("OfferwallAdapter is null while trying to getOfferwallInfo: " + network.getClassName());
                        } else {
                            networks.add(network);

                            if (!PermissionChecker.checkPermissions(activity, adapter.getRequiredPermissions())) {
                                requiredPermission = true;
                                for (String perm : adapter.getRequiredPermissions()) {
                                    // 해당 permission 이 permissions 에 이미 추가된 권한인지 확인한다.
                                    boolean containPermission = permissionList.contains(perm);
                                    if (!containPermission) permissionList.add(perm);
                                }
                            }
                        }

                    }

                    // 광고 네트워크 및 설정 정보 설정
                    offerwallUnitInfo.setNetworks(networks);

                    if (requiredPermission) {
                        // SDK Target 이 Api Level 22 이하일 경우 별도 팝업을 띄우지 않고 처리한다.
                        if (activity.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            List<OfferwallNetwork> networkList = new ArrayList<>();
                            for (OfferwallNetwork network : offerwallUnitInfo.getNetworks()) {
                                MediationOfferwallAdAdapter adapter = getOrCreateAdapter(network.getClassName());
                                if (PermissionChecker.checkPermissions(activity, adapter.getRequiredPermissions())) {
                                    networkList.add(network);
                                }
                            }
                            offerwallUnitInfo.setNetworks(networkList);
                            initializeAdapters(sponsorship, offerwallUnitInfo, unitId);
                        } else {
                            // Initialization continues in OfferwallResultReceiver once the
                            // permission activity broadcasts its result.
                            startPermissionActivity(sponsorship, offerwallUnitInfo, unitId, permissionList);
                        }
                    } else {
                        initializeAdapters(sponsorship, offerwallUnitInfo, unitId);
                    }

                } else {
                    // An unsuccessful unit response after a failed sponsorship call counts as a
                    // network problem; otherwise the server setup is blamed.
                    if (networkError != null) {
                        fireAdFailedToShow(unitId, AdiscopeError.NETWORK_ERROR);
                    } else {
                        fireAdFailedToShow(unitId, AdiscopeError.SERVER_SETTING_ERROR);
                    }
                }
            }

            @Override
            public void onFailure(HttpCall<OfferwallUnitInfo> call, Throwable t) {
                fireAdFailedToShow(unitId, AdiscopeError.NETWORK_ERROR);
            }
        });
    }

    /**
     * Register the permission result receiver
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts whose action is this class's fully qualified name reach resultReceiver,
        // and from API 33 only those sent by this app.
        intentFilter.addAction(OfferwallAdImpl.class.getName());

        // RECEIVER_NOT_EXPORTED exists only from API 33, so older versions use the overload
        // without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(resultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(resultReceiver, intentFilter);
        }
    }

    /**
     * Unregister the permission result receiver
     */
    private void unregisterReceiver() {
        activity.unregisterReceiver(resultReceiver);
    }

    /**
     * Registers the receiver before launching, so the result broadcast cannot arrive before
     * anything is listening. The sponsorship and unit info travel with the request so the receiver
     * can resume initialization; passing both as null marks a request from the advanced path.
     */
    private void startPermissionActivity(SponsorshipInfo sponsorshipInfo,
                                         OfferwallUnitInfo offerwallUnitInfo,
                                         String unitId,
                                         ArrayList<String> permissions) {

        registerReceiver();

        Intent intent = new Intent(activity, PermissionMgmtActivity.class);
        intent.putStringArrayListExtra("Permission", permissions);
        intent.putExtra("BUNDLE_SPONSORSHIP", sponsorshipInfo);
        intent.putExtra("BUNDLE_OFFERWALL", offerwallUnitInfo);
        intent.putExtra("BUNDLE_UNIT_ID", unitId);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * network 정보를 기반으로 adapter 를 초기화 하고 Activity 를 시작한다.
     */
    private void initializeAdapters(SponsorshipInfo sponsorshipInfo,
                                    OfferwallUnitInfo offerwallUnitInfo,
                                    String unitId) {
        // Each adapter gets the auth token and unit ID joined by a pipe, for example
        // "tok123|unitA", plus the callback tag. One network label also needs the public key from
        // its init params.
        for (OfferwallNetwork network : offerwallUnitInfo.getNetworks()) {
            MediationOfferwallAdAdapter adapter = getOrCreateAdapter(network.getClassName());
            if (network.getLabel().equals("pincrux")) {
                adapter.initialize(activity, AdiscopeManager.getInstance().getAuthToken() + "|" + unitId, AdiscopeManager.getInstance().getCallbackTag(), network.getInitParams().getPubKey());
            } else {
                adapter.initialize(activity, AdiscopeManager.getInstance().getAuthToken() + "|" + unitId, AdiscopeManager.getInstance().getCallbackTag());
            }

            if (adapter.isInitialized()) {
                adapters.put(network.getClassName(), adapter);
            }
        }

        // If the activity does not start, the error is chosen in this order: an earlier network
        // error, then an inactive or unmonetized unit, then NO_FILL (for example, when every
        // network was filtered out).
        if (!startOfferwallActivity(sponsorshipInfo, offerwallUnitInfo, unitId)) {
            if (networkError != null) {
                fireAdFailedToShow(unitId, AdiscopeError.NETWORK_ERROR);
            } else if (!isUnitAvailable(offerwallUnitInfo)) {
                fireAdFailedToShow(unitId, AdiscopeError.SERVER_SETTING_ERROR);
            } else {
                fireAdFailedToShow(unitId, AdiscopeError.NO_FILL);
            }
        }
    }

    private boolean isUnitAvailable(OfferwallUnitInfo offerwallUnitInfo) {
        return offerwallUnitInfo.isMonetized() && offerwallUnitInfo.isUnitActive();
    }

    /**
     * Offerwall Activity 를 시작한다.
     */
    private boolean startOfferwallActivity(SponsorshipInfo sponsorshipInfo,
                                           OfferwallUnitInfo offerwallUnitInfo,
                                           String unitId) {

        int sponsorshipCount = sponsorshipInfo == null || sponsorshipInfo.getItems() == null ?
                0 : sponsorshipInfo.getItems().size();

        int offerwallCount = offerwallUnitInfo == null || offerwallUnitInfo.getNetworks() == null ?
                0 : offerwallUnitInfo.getNetworks().size();

        // Starting requires at least one surviving network, and the unit must be both monetized
        // and active.
        boolean hasAdHost = offerwallCount > 0 && isUnitAvailable(offerwallUnitInfo);

        if (offerwallUnitInfo != null) {
            if (!hasAdHost) {
                DebugLog.logError("Offerwall is not available");
            } else {
                try {
                    Intent intent = new Intent(activity, OfferwallAdActivity.class);
                    Bundle args = new Bundle();
                    args.putParcelable("BUNDLE_OFFERWALL", offerwallUnitInfo);
                    args.putParcelable("BUNDLE_SPONSORSHIP", sponsorshipInfo);
                    args.putString("BUNDLE_UNIT_ID", unitId);
                    // The arguments sit in a nested bundle; onActivityDestroyed reads the unit ID
                    // back from it under these exact keys, so both places must change together.
                    intent.putExtra("BUNDLE_BUNDLE_OFFERWALL", args);
                    activity.startActivity(intent);
                    // start activity 성공시 곧바로 opened 를 반환
                    fireAdOpened(unitId);
                    return true;
                } catch (ActivityNotFoundException e) {
                    DebugLog.logError("Offerwall Activity not found", e);
                }
            }
        }
        return false;
    }

    /**
     * Get or Create an offerwall adapter
     */
    public static synchronized MediationOfferwallAdAdapter getOrCreateAdapter(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        if (adapters.containsKey(className)) {
            return adapters.get(className);
        }
        try {
            MediationOfferwallAdAdapter adapter = (MediationOfferwallAdAdapter) OfferwallAdImpl.class
                    .getClassLoader()
                    .loadClass(className)
                    .newInstance();
            adapters.put(className, adapter);
            return adapters.get(className);
        } catch (Exception e) {
            DebugLog.logError("Adapter creation failed: " + className, e);
        }
        return null;
    }

    /**
     * offerwall 이 구동되었음을 listener 에 callback 한다.
     */
    public void fireAdOpened(final String unitId) {
        // Callbacks are posted to the UI thread; with no listener set, the event is dropped. This
        // one leaves the showing flag untouched, so the show stays in progress until it closes or
        // fails.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    DebugLog.logInfo("output.onOfferwallAdOpened : " + unitId);
                    listener.onOfferwallAdOpened(unitId);
                }
            }
        });
    }

    /**
     * offerwall 을 보여줄때 실패한 경우 호출된다.
     */
    public void fireAdFailedToShow(final String unitId, final AdiscopeError error) {
        // Reports a failure only while a show is in progress and then clears the flag, so a show
        // produces at most one failure or close callback; a later duplicate is ignored.
        DebugLog.logError("fireOfferwallAdFailedToShow. error:" + error);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showing) {
                    if (listener != null) {
                        DebugLog.logInfo("output.onOfferwallAdFailedToShow : " + unitId + ", " + String.valueOf(error));
                        listener.onOfferwallAdFailedToShow(unitId, error);
                    }
                    showing = false;
                }
            }
        });
    }

    /**
     * offerwall 이 종료되었음을 listener 에 callback 한다.
     */
    public void fireAdClosed(final String unitId) {
        // Shares the showing guard with fireAdFailedToShow, so a close after a failure, or a
        // second close, reaches no listener.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showing) {
                    if (listener != null) {
                        DebugLog.logInfo("output.onOfferwallAdClosed : " + unitId);
                        listener.onOfferwallAdClosed(unitId);
                    }
                    showing = false;
                }
            }
        });
    }

    private void showGuideDialog(final String unitId) {
        // An empty preference means the guide was never accepted. The positive button stores "ok"
        // so the guide is skipped next time, and the negative button ends the show with NO_FILL.
        if (TextUtils.isEmpty(AppUtils.getPreference(activity, "SHARED_OFFERWALL_GUIDE"))) {
            GuideDialogFragment guideDialog = GuideDialogFragment.newInstance();
            guideDialog.setCancelable(false);
            guideDialog.setButtonListener(new BaseDialogFragment.ButtonListener() {
                @Override
                public void onPositiveClick(DialogFragment dialog) {
                    AppUtils.setPreference(activity, "SHARED_OFFERWALL_GUIDE", "ok");
                    checkPermissionsAndOpen(unitId);
                }

                @Override
                public void onNegativeClick(DialogFragment dialog) {
                    fireAdFailedToShow(unitId, AdiscopeError.NO_FILL);

                }
            });
            guideDialog.show(activity.getFragmentManager(), "");
        } else {
            checkPermissionsAndOpen(unitId);
        }
    }

    /**
     * When a permission is missing, null sponsorship and unit info are passed so the receiver
     * knows to return to openAdvancedOfferwall.
     */
    private void checkPermissionsAndOpen(String unitId) {
        if (PermissionChecker.checkPermissions(activity, requiredPermissions)) {
            openAdvancedOfferwall(unitId);
        } else {
            startPermissionActivity(null, null, unitId,
                    new ArrayList<String>(Arrays.asList(requiredPermissions)));
        }
    }

    private void openAdvancedOfferwall(String unitId) {
        // Checks again because this is also reached from the receiver after the user has answered;
        // a permission that is still denied ends the show with NO_FILL.
        if (PermissionChecker.checkPermissions(activity, requiredPermissions)) {
            Intent intent = new Intent(activity, AdvancedOfferwallActivity.class);
            intent.putExtra("BUNDLE_MONETIZED", monetized);
            intent.putExtra("BUNDLE_UNIT_ID", unitId);
            activity.startActivity(intent);
            fireAdOpened(unitId);
        } else {
            fireAdFailedToShow(unitId, AdiscopeError.NO_FILL);
        }
    }

    private void loadAdvancedUnit(final String unitId) {
        HttpCall<AdvancedOfferwallUnitInfo> call = SessionManager.getApiService().getAdvancedOfferwallUnitInfo(unitId);
        SessionManager.getInstance().whenInitialized(call,
                new HttpCallback<AdvancedOfferwallUnitInfo>() {
                    @Override
                    public void onResponse(HttpCall<AdvancedOfferwallUnitInfo> call,
                                           Response<AdvancedOfferwallUnitInfo> response) {
                        if (response.isSuccessful() && response.getBody() != null) {
                            // Sets the theme and the monetized field before the guide dialog,
                            // because openAdvancedOfferwall later passes that field to the
                            // activity.
                            if (response.getBody().isUnitActive()) {
                                ThemeManager.setTheme(response.getBody().getApiOfferwallThemeType());
                                monetized = response.getBody().isMonetized();
                                showGuideDialog(unitId);
                            } else {
                                fireAdFailedToShow(unitId, AdiscopeError.SERVER_SETTING_ERROR);
                            }
                        } else {
                            fireAdFailedToShow(unitId, AdiscopeError.INTERNAL_ERROR);
                        }
                    }

                    @Override
                    public void onFailure(HttpCall<AdvancedOfferwallUnitInfo> call, Throwable t) {
                        fireAdFailedToShow(unitId, AdiscopeError.NETWORK_ERROR);
                    }
                });
    }

    /**
     * Of all the callbacks, only the destroy callback does anything: it turns the end of an
     * offerwall activity into a close callback.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // An exact class comparison, so subclasses of either activity never fire a close.
            if (activity.getClass() == OfferwallAdActivity.class) {
                if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
                    Bundle bundle = activity.getIntent().getExtras();
                    bundle = bundle.getBundle("BUNDLE_BUNDLE_OFFERWALL");
                    if (bundle != null) {
                        String unitId = bundle.getString("BUNDLE_UNIT_ID");
                        if (unitId != null) {
                            fireAdClosed(unitId);
                        }
                    }
                }
            } else if (activity.getClass() == AdvancedOfferwallActivity.class) {
                if (activity.getIntent() != null) {
                    if (activity.getIntent().getExtras() != null) {
                        // The advanced activity receives its unit ID as a plain extra, unlike the
                        // nested bundle used for OfferwallAdActivity.
                        String unitId = activity.getIntent().getStringExtra("BUNDLE_UNIT_ID");
                        if (!TextUtils.isEmpty(unitId)) {
                            fireAdClosed(unitId);
                        }
                    }
                }
            }
        }
    };

    /**
     * 퍼미션 체크 실패시 퍼미션 요청하고 결과를 받아서 Offerwall Activity 를 호출하는 중간 class
     */
    public class OfferwallResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters before anything else, so each registration handles exactly one result.
            unregisterReceiver();

            if (activity != null) {
                SponsorshipInfo sponsorshipInfo = intent.getParcelableExtra("BUNDLE_SPONSORSHIP");
                OfferwallUnitInfo offerwallUnitInfo = intent.getParcelableExtra("BUNDLE_OFFERWALL");
                String unitId = intent.getStringExtra("BUNDLE_UNIT_ID");

                // Advanced offerwall 권한 요청의 결과
                if (sponsorshipInfo == null && offerwallUnitInfo == null) {
                    openAdvancedOfferwall(unitId);
                } else {
                    // Filters the networks again against the permissions the user actually
                    // granted. For example, if one of three networks still lacks a permission, two
                    // networks go on to initialization.
                    List<OfferwallNetwork> networks = new ArrayList<>();
                    for (OfferwallNetwork network : offerwallUnitInfo.getNetworks()) {
                        MediationOfferwallAdAdapter adapter = getOrCreateAdapter(network.getClassName());
                        if (PermissionChecker.checkPermissions(context, adapter.getRequiredPermissions())) {
                            networks.add(network);
                        }
                    }
                    offerwallUnitInfo.setNetworks(networks);
                    initializeAdapters(sponsorshipInfo, offerwallUnitInfo, unitId);
                }
            }
        }
    }

}
