package com.fendabex.adiscope.core.settings;

import android.content.Context;
import android.os.Bundle;

import com.fendabex.adiscope.core.http.HttpCall;
import com.fendabex.adiscope.core.http.HttpCallback;
import com.fendabex.adiscope.core.http.Response;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.core.resource.DebugLog;

/**
 * Process-wide singleton that runs named server requests for other parts of the SDK. The
 * request is sent once the session is ready, on the HTTP worker pool.
 */
public class SettingsInitializer {
    private static final SettingsInitializer instance = new SettingsInitializer();

    private Context context;

    public static SettingsInitializer getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context;
    }

    /**
     * "requestVideoReward" claims a client-side video reward with unitId, network, videoToken and
     * userId from the bundle.
     */
    public void request(final String name, Bundle params) {
        if (!"requestVideoReward".equals(name)) {
            DebugLog.logError("unknown request: " + name);
            return;
        }
        HttpCall<Void> call = SessionManager.getApiService().claimVideoReward(params.getString("unitId"),
                params.getString("network"), params.getString("videoToken"), params.getString("userId"));
        SessionManager.getInstance().whenInitialized(call, new HttpCallback<Void>() {
            @Override
            public void onResponse(HttpCall<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    DebugLog.logError(name + " failed: " + response.getErrorBody());
                }
            }

            @Override
            public void onFailure(HttpCall<Void> call, Throwable t) {
                DebugLog.logError(name + " onFailure: " + t);
            }
        });
    }
}
