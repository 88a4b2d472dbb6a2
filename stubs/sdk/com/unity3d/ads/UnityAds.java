/* Stand-in for Unity Ads' UnityAds (not served here): only the members this SDK's Unity Ads adapter and forwarder call.
 * Loads nothing over the network and draws nothing. Like the real SDK, it fetches a video by itself on initialize:
 * the placement waits until the posted fetch makes it ready (onUnityAdsReady), or reports no fill (onUnityAdsError)
 * when the game id is empty or the system property adiscope.stub.failLoad lists "unityads". A fetch takes the
 * milliseconds of main-looper time in the system property adiscope.stub.unityadsFetchMs (none by default). One video
 * serves every placement. A show reports start and finish COMPLETED, uses the video up and fetches the next one. Callbacks are posted to the main
 * looper. */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fendabex.adiscope.stub.StubLoads;

public class UnityAds {

    public enum PlacementState {
        READY,
        WAITING,
        NO_FILL
    }

    public enum FinishState {
        COMPLETED
    }

    public enum UnityAdsError {
        NO_FILL
    }

    private static final String DEFAULT_PLACEMENT = "rewardedVideo";

    private static IUnityAdsListener listener;
    private static boolean initialized;
    private static PlacementState state = PlacementState.WAITING;

    private UnityAds() {
    }

    public static void initialize(Activity activity, final String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        fetch(!TextUtils.isEmpty(gameId));
    }

    /** Fetches the next video, as the real SDK does at init and after each show. */
    private static void fetch(final boolean hasGame) {
        state = PlacementState.WAITING;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            initialized = true;
            if (hasGame && !StubLoads.fail("unityads")) {
                state = PlacementState.READY;
                listener.onUnityAdsReady(DEFAULT_PLACEMENT);
            } else {
                state = PlacementState.NO_FILL;
                listener.onUnityAdsError(UnityAdsError.NO_FILL, DEFAULT_PLACEMENT);
            }
        }, Long.getLong("adiscope.stub.unityadsFetchMs", 0));
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady() {
        return state == PlacementState.READY;
    }

    public static boolean isReady(String placementId) {
        return isReady();
    }

    public static PlacementState getPlacementState() {
        return state;
    }

    public static void show(Activity activity) {
        show(activity, DEFAULT_PLACEMENT);
    }

    public static void show(Activity activity, final String placementId) {
        if (!isReady()) {
            return;
        }
        state = PlacementState.NO_FILL;
        post(() -> listener.onUnityAdsStart(placementId));
        post(() -> listener.onUnityAdsFinish(placementId, FinishState.COMPLETED));
        fetch(true);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
