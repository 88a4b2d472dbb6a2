/* Stand-in for MobVista's out.MVRewardVideoHandler (not served here): only the members this SDK's MobVista adapter
 * calls. Sends nothing over the network and draws nothing. A load builds its request parameters through
 * com.mobvista.msdk.video.module.c.a and fills from them at once: it fails (no fill) when they lack the app id (SDK not
 * initialized) or the unit id, or when the system property adiscope.stub.failLoad lists "mobvista". A show reports
 * show and a completed close with the reward id it was given as the reward name and an amount of 1. Callbacks are
 * posted to the main looper. */
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mobvista.msdk.base.common.net.l;
import com.mobvista.msdk.video.module.c.a;
import com.fendabex.adiscope.stub.StubLoads;

public class MVRewardVideoHandler {

    private final Context context;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MVRewardVideoHandler(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        l params = new l();
        params.a("unit_id", unitId);
        new a(context).b(params);
        final boolean fill = !TextUtils.isEmpty(params.get("app_id"))
                && !TextUtils.isEmpty(params.get("unit_id")) && !StubLoads.fail("mobvista");
        post(() -> {
            ready = fill;
            if (fill) {
                listener.onVideoLoadSuccess(unitId);
            } else {
                listener.onVideoLoadFail(unitId);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(final String rewardId, String userId) {
        if (!ready) {
            return;
        }
        ready = false;
        post(() -> listener.onAdShow());
        post(() -> listener.onAdClose(true, rewardId, 1f));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
