/*
 * Runs the cross-promotion flow. Each public entry point stores the caller's activity, builds an
 * API request and hands it to SessionManager.whenInitialized, and outcomes reach the registered
 * listener through runnables posted on that activity's UI thread. The three show methods check and
 * set one shared mShowing flag under mLock, so a second show request is dropped until
 * notifyFailedToShow or notifyClosed clears the flag. A successful show filters the returned ads
 * by screen orientation, opens a dialog and calls openAndLockOrientation, which saves the
 * requested orientation that notifyClosed later restores. Initialization also preloads
 * ending-popup images that match the current orientation.
 */
package com.fendabex.adiscope.core.crosspromo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Surface;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.crosspromo.dialog.EndingPopupDialog;
import com.fendabex.adiscope.core.crosspromo.dialog.FullScreenPopupDialog;
import com.fendabex.adiscope.core.crosspromo.dialog.MoreGamesDialog;
import com.fendabex.adiscope.core.http.HttpCall;
import com.fendabex.adiscope.core.http.HttpCallback;
import com.fendabex.adiscope.core.http.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendabex.adiscope.core.model.cross.CrossInit;
import com.fendabex.adiscope.core.model.cross.DisplayAd;
import com.fendabex.adiscope.core.model.cross.EndingBanner;
import com.fendabex.adiscope.core.model.cross.EndingPopupImageUrl;
import com.fendabex.adiscope.core.model.cross.FullScreenBanner;
import com.fendabex.adiscope.core.model.cross.MoreGamesBanner;
import com.fendabex.adiscope.core.resource.DebugLog;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.cross.CrossPromotion;
import com.fendabex.adiscope.cross.CrossPromotionListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CrossPromotionImpl implements CrossPromotion {

    /**
     * Type codes passed to every listener callback, telling which of the three promotions an event
     * belongs to.
     */
    private static final int TYPE_MORE_GAMES = 1;
    private static final int TYPE_FULL_SCREEN_POPUP = 2;
    private static final int TYPE_ENDING_POPUP = 3;

    /**
     * Activity from the latest initialize or show call; callbacks read its orientation and post
     * listener events through it, and the notify methods drop events while it is null.
     */
    private Activity mActivity;
    private String mTrackingInfo;
    private CrossPromotionListener mListener;
    /**
     * Requested orientation captured by openAndLockOrientation before it forces a fixed one;
     * notifyClosed puts it back.
     */
    private int mSavedOrientation;
    private final Object mLock = new Object();
    /**
     * True from the moment a show call is accepted until notifyFailedToShow or notifyClosed runs;
     * it covers both the network wait and the time the dialog is on screen.
     */
    private boolean mShowing = false;


    @Override
    public void initialize(final Activity activity) {
        DebugLog.logInfo("input.CrossPromotion.initialize");
        synchronized (mLock) {
            mActivity = activity;

            // The request is only built here; it is handed to whenInitialized together with its
            // callback at the end of this block.
            HttpCall<CrossInit> call = SessionManager.getApiService().getCrossInit();
            HttpCallback<CrossInit> callback = new HttpCallback<CrossInit>() {
                @Override
                public void onResponse(HttpCall<CrossInit> call, Response<CrossInit> response) {
                    // An unsuccessful HTTP status returns without any listener event; only
                    // onFailure reports initialization failure.
                    if (!response.isSuccessful()) {
                        return;
                    }
                    // Success is reported before the body is checked, so a response with a null
                    // body still counts as initialized.
                    notifyInitializationSucceeded();
                    if (response.getBody() != null) {
                        // Uses the activity passed to this call, not mActivity, which a later call
                        // may have replaced.
                        preloadImages(activity, response.getBody().getImages());
                    }
                }

                @Override
                public void onFailure(HttpCall<CrossInit> call, Throwable t) {
                    notifyInitializationFailed(AdiscopeError.NETWORK_ERROR);
                }
            };

            SessionManager.getInstance().whenInitialized(call, callback);
        }
    }


    @Override
    public void setTrackingInfo(String info) {
        DebugLog.logInfo("input.CrossPromotion.setTrackingInfo");
        // CrossPromotionTracker reads this back through getTrackingInfo and sends it as the
        // session id of every tracked event; it stays null until this is called.
        this.mTrackingInfo = info;
    }


    public String getTrackingInfo() {
        return this.mTrackingInfo;
    }


    @Override
    public void setCrossPromotionListener(CrossPromotionListener listener) {
        DebugLog.logInfo("input.CrossPromotion.setCrossPromotionListener");
        this.mListener = listener;
    }


    @Override
    public void showMoreGames(final Activity activity) {
        DebugLog.logInfo("input.CrossPromotion.showMoreGames");
        synchronized (mLock) {
            // A show request made while another is loading or showing is ignored and gets no
            // listener event.
            if (mShowing) return;
            mShowing = true;
            mActivity = activity;

            HttpCall<MoreGamesBanner> call = SessionManager.getApiService().getMoreGamesBanner();
            HttpCallback<MoreGamesBanner> callback = new HttpCallback<MoreGamesBanner>() {
                @Override
                public void onResponse(HttpCall<MoreGamesBanner> call, Response<MoreGamesBanner> response) {
                    // A failed HTTP status maps to INTERNAL_ERROR, while a missing body or an
                    // empty ad list maps to NO_FILL.
                    if (!response.isSuccessful()) {
                        notifyFailedToShow(TYPE_MORE_GAMES, AdiscopeError.INTERNAL_ERROR);
                        return;
                    }
                    if (response.getBody() == null
                            || response.getBody().getDisplayAdList() == null
                            || response.getBody().getDisplayAdList().isEmpty()) {
                        notifyFailedToShow(TYPE_MORE_GAMES, AdiscopeError.NO_FILL);
                        return;
                    }
                    final List<DisplayAd> data = response.getBody().getDisplayAdList();
                    // Walks backwards so that remove(i) only shifts entries already checked; for
                    // example, with size 3, removing index 2 leaves indices 0 and 1 unchanged. An
                    // ad is dropped when its image URL for the current orientation is empty; with
                    // an undefined orientation nothing is dropped.
                    for (int i = data.size() - 1; i >= 0; i--) {
                        final int orientation = mActivity.getResources().getConfiguration().orientation;
                        if (orientation == Configuration.ORIENTATION_PORTRAIT && TextUtils.isEmpty(data.get(i).getVerticalImageUrl())) {
                            data.remove(i);
                        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE && TextUtils.isEmpty(data.get(i).getHorizontalImageUrl())) {
                            data.remove(i);
                        }
                    }
                    // If filtering removed everything, this counts as NO_FILL, as in the full-screen popup.
                    if (data.isEmpty()) {
                        notifyFailedToShow(TYPE_MORE_GAMES, AdiscopeError.NO_FILL);
                        return;
                    }
                    // Sorts by ascending priority value, so priorities 3, 1 and 2 end up in the
                    // order 1, 2, 3.
                    Collections.sort(data, new Comparator<DisplayAd>() {
                        @Override
                        public int compare(DisplayAd o1, DisplayAd o2) {
                            return o1.getPriority() - o2.getPriority();
                        }
                    });

                    MoreGamesDialog dialog = MoreGamesDialog.newInstance(response.getBody());
                    dialog.show(activity.getFragmentManager(), MoreGamesDialog.class.getSimpleName());
                    // Locks the rotation and posts onOpened; mShowing stays true until
                    // notifyClosed clears it.
                    openAndLockOrientation(TYPE_MORE_GAMES);
                }

                @Override
                public void onFailure(HttpCall<MoreGamesBanner> call, Throwable t) {
                    notifyFailedToShow(TYPE_MORE_GAMES, AdiscopeError.NETWORK_ERROR);
                }
            };

            SessionManager.getInstance().whenInitialized(call, callback);
        }
    }


    @Override
    public void showFullScreenPopup(final Activity activity) {
        DebugLog.logInfo("input.CrossPromotion.showFullScreenPopup");
        synchronized (mLock) {
            if (this.mShowing) return;
            this.mShowing = true;
            this.mActivity = activity;

            HttpCall<FullScreenBanner> call = SessionManager.getApiService().getFullScreenBanner();
            HttpCallback<FullScreenBanner> callback = new HttpCallback<FullScreenBanner>() {
                @Override
                public void onResponse(HttpCall<FullScreenBanner> call, Response<FullScreenBanner> response) {
                    if (!response.isSuccessful()) {
                        notifyFailedToShow(TYPE_FULL_SCREEN_POPUP, AdiscopeError.INTERNAL_ERROR);
                        return;
                    }
                    if (response.getBody() == null
                            || response.getBody().getDisplayAdList() == null
                            || response.getBody().getDisplayAdList().isEmpty()) {
                        notifyFailedToShow(TYPE_FULL_SCREEN_POPUP, AdiscopeError.NO_FILL);
                        return;
                    }
                    final List<DisplayAd> data = response.getBody().getDisplayAdList();
                    // Uses the same orientation filter as showMoreGames, walking backwards for the
                    // same index reason.
                    for (int i = data.size() - 1; i >= 0; i--) {
                        final int orientation = mActivity.getResources().getConfiguration().orientation;
                        if (orientation == Configuration.ORIENTATION_PORTRAIT && TextUtils.isEmpty(data.get(i).getVerticalImageUrl())) {
                            data.remove(i);
                        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE && TextUtils.isEmpty(data.get(i).getHorizontalImageUrl())) {
                            data.remove(i);
                        }
                    }
                    // Drops ads for packages that have a launch intent on this device; an ad with
                    // an empty package id is kept.
                    for (int i = data.size() - 1; i >= 0; i--) {
                        if (isAppInstalled(activity, data.get(i).getPackageId())) {
                            data.remove(i);
                        }
                    }
                    // The hidden-item map is loaded once and reused for every per-item check
                    // below.
                    final Map<Long, Long> map = FullScreenPopupDialog.loadHiddenMap(activity);
                    /* 노출 조건 체크 */
                    for (int i = data.size() - 1; i >= 0; i--) {
                        // shouldShowAd decides per item id using that map; any ad it rejects is
                        // removed before sorting.
                        if (!FullScreenPopupDialog.shouldShowAd(activity, map, data.get(i).getItemId())) {
                            data.remove(i);
                        }
                    }

                    Collections.sort(data, new Comparator<DisplayAd>() {
                        @Override
                        public int compare(DisplayAd o1, DisplayAd o2) {
                            return o1.getPriority() - o2.getPriority();
                        }
                    });

                    // Only the first remaining ad, the one with the lowest priority value, is
                    // shown, and an impression is tracked for it after the dialog opens; if every
                    // filter emptied the list, the result is NO_FILL.
                    if (!data.isEmpty()) {
                        FullScreenPopupDialog dialog = FullScreenPopupDialog.newInstance(data.get(0));
                        dialog.show(activity.getFragmentManager(), FullScreenPopupDialog.class.getSimpleName());
                        openAndLockOrientation(TYPE_FULL_SCREEN_POPUP);
                        CrossPromotionTracker.trackImpression(data.get(0));
                        return;
                    }
                    notifyFailedToShow(TYPE_FULL_SCREEN_POPUP, AdiscopeError.NO_FILL);
                }

                @Override
                public void onFailure(HttpCall<FullScreenBanner> call, Throwable t) {
                    notifyFailedToShow(TYPE_FULL_SCREEN_POPUP, AdiscopeError.NETWORK_ERROR);
                }
            };

            SessionManager.getInstance().whenInitialized(call, callback);
        }
    }


    @Override
    public void showEndingPopup(final Activity activity) {
        DebugLog.logInfo("input.CrossPromotion.showEndingPopup");
        synchronized (mLock) {
            if (this.mShowing) return;
            this.mShowing = true;
            this.mActivity = activity;

            HttpCall<EndingBanner> call = SessionManager.getApiService().getEndingBanner();
            HttpCallback<EndingBanner> callback = new HttpCallback<EndingBanner>() {
                @Override
                public void onResponse(HttpCall<EndingBanner> call, Response<EndingBanner> response) {
                    if (!response.isSuccessful()) {
                        notifyFailedToShow(TYPE_ENDING_POPUP, AdiscopeError.INTERNAL_ERROR);
                        return;
                    }
                    // The ending popup receives a single ad rather than a list, so the only checks
                    // are for a null body and a null ad.
                    if (response.getBody() == null || response.getBody().getDisplayAd() == null) {
                        notifyFailedToShow(TYPE_ENDING_POPUP, AdiscopeError.NO_FILL);
                        return;
                    }
                    DisplayAd displayAd = response.getBody().getDisplayAd();
                    // The orientation comes from mActivity, which this call has just set to the
                    // activity it was given.
                    final int orientation = mActivity.getResources().getConfiguration().orientation;
                    final boolean imageExist;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        imageExist = !TextUtils.isEmpty(displayAd.getVerticalImageUrl());
                    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        imageExist = !TextUtils.isEmpty(displayAd.getHorizontalImageUrl());
                    } else {
                        // If the orientation is neither portrait nor landscape, the image is
                        // assumed to exist and the ad goes ahead.
                        imageExist = true;
                    }
                    if (!imageExist) {
                        notifyFailedToShow(TYPE_ENDING_POPUP, AdiscopeError.NO_FILL);
                        return;
                    }

                    EndingPopupDialog dialog = EndingPopupDialog.newInstance(displayAd);
                    dialog.show(activity.getFragmentManager(), EndingPopupDialog.class.getSimpleName());
                    openAndLockOrientation(TYPE_ENDING_POPUP);
                    CrossPromotionTracker.trackImpression(displayAd);
                }

                @Override
                public void onFailure(HttpCall<EndingBanner> call, Throwable t) {
                    notifyFailedToShow(TYPE_ENDING_POPUP, AdiscopeError.NETWORK_ERROR);
                }
            };

            SessionManager.getInstance().whenInitialized(call, callback);
        }
    }


    /**
     * Each URL that matches the current orientation is requested through the shared ImageLoader
     * with a null listener, so nothing is called back; with an undefined orientation no image is
     * requested. The loop dereferences list, so it must not be null.
     */
    private void preloadImages(Activity activity, List<EndingPopupImageUrl> list) {
        final int orientation = activity.getResources().getConfiguration().orientation;
        for (EndingPopupImageUrl urls : list) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!TextUtils.isEmpty(urls.getHorizontalImageUrl())) {
                    ImageLoader.getInstance().loadImage(urls.getHorizontalImageUrl(), null);
                }
            }
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (!TextUtils.isEmpty(urls.getVerticalImageUrl())) {
                    ImageLoader.getInstance().loadImage(urls.getVerticalImageUrl(), null);
                }
            }
        }
    }


    /**
     * A package counts as installed when the package manager returns a launch intent for it; an
     * empty or null id returns false without querying.
     */
    private boolean isAppInstalled(Context context, String packageId) {
        return !TextUtils.isEmpty(packageId)
                && context.getPackageManager().getLaunchIntentForPackage(packageId) != null;
    }


    /**
     * Needs mActivity to be set; it stores the current requested orientation in mSavedOrientation
     * before overriding it, so notifyClosed can undo the change.
     */
    public void openAndLockOrientation(final int type) {
        // Lock the current screen rotation while the popup is shown
        mSavedOrientation = mActivity.getRequestedOrientation();
        // Each display rotation maps to the fixed orientation that matches it. For example,
        // ROTATION_270 maps to reverse landscape on a device whose natural orientation is portrait.
        // A device whose natural orientation is landscape is turned one step further, so that
        // ROTATION_0 maps to landscape. Any other value leaves the requested orientation unchanged.
        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        final int orientation = mActivity.getResources().getConfiguration().orientation;
        // Example: a device whose natural orientation is landscape, held in landscape, reports
        // ROTATION_0 (0) with ORIENTATION_LANDSCAPE; this becomes 1, ROTATION_90, and the switch
        // requests LANDSCAPE.
        if ((orientation == Configuration.ORIENTATION_LANDSCAPE && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180))
                || (orientation == Configuration.ORIENTATION_PORTRAIT && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270))) {
            // The modulo wraps ROTATION_270 (3) back to ROTATION_0 (0), which then requests
            // PORTRAIT.
            rotation = (rotation + 1) % 4;
        }
        switch (rotation) {
            case Surface.ROTATION_0:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_90:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_180:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_270:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
        // onOpened is posted to the UI thread after the orientation request, and the listener is
        // checked for null only when the runnable runs.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        DebugLog.logInfo("output.CrossPromotion.onOpened : " + type);
                        mListener.onOpened(type);
                    }
                }
            });
        }
    }


    /**
     * Every caller reaches this before openAndLockOrientation, so no orientation is restored; it
     * only clears mShowing so the next show call can proceed, then posts onFailedToShow with the
     * type and error.
     */
    public void notifyFailedToShow(final int type, final AdiscopeError error) {
        mShowing = false;
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        DebugLog.logInfo("output.CrossPromotion.onFailedToShow : " + type + ", " + error);
                        mListener.onFailedToShow(type, error);
                    }
                }
            });
        }
    }


    /**
     * Only posts onLeftApplication; mShowing and the locked orientation stay as they are.
     */
    public void notifyLeftApplication(final int type) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        DebugLog.logInfo("output.CrossPromotion.onLeftApplication : " + type);
                        mListener.onLeftApplication(type);
                    }
                }
            });
        }
    }


    /**
     * Ends a shown promotion: it clears mShowing, restores the orientation saved by
     * openAndLockOrientation and posts onClosed with the caller's flag.
     */
    public void notifyClosed(final int type, final int flag) {
        mShowing = false;
        mActivity.setRequestedOrientation(mSavedOrientation);
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        DebugLog.logInfo("output.CrossPromotion.onClosed : " + type + ", flag : " + flag);
                        mListener.onClosed(type, flag);
                    }
                }
            });
        }
    }


    /**
     * Like the other notify methods, the event is dropped if no activity has been stored, and
     * nothing is reported if the listener is null when the runnable runs.
     */
    public void notifyInitializationSucceeded() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        DebugLog.logInfo("output.CrossPromotion.onInitializationSucceeded");
                        mListener.onInitializationSucceeded();
                    }
                }
            });
        }
    }


    /**
     * Called only from the onFailure path of initialize, always with NETWORK_ERROR.
     */
    public void notifyInitializationFailed(final AdiscopeError error) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        DebugLog.logInfo("output.CrossPromotion.onInitializationFailed : " + error);
                        mListener.onInitializationFailed(error);
                    }
                }
            });
        }
    }
}
