/*
 * Read-only data for showing a rewarded video: active, time-limited and live flags, a reward unit
 * and amount, a token and a list of networks. Its NetworkMeta has the same name-and-parameters
 * shape as VideoLoadInfo.NetworkMeta plus a clientReward flag, but the two are separate types.
 */
package com.fendabex.adiscope.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoShowInfo {
    private boolean active;
    private boolean timeLimited;
    private boolean live;
    private String rewardUnit;
    private long rewardAmount;
    /**
     * The list starts empty, so getNetworks returns a non-null list unless the field is replaced.
     */
    private List<NetworkMeta> networks = new ArrayList<>();
    private String token;

    public boolean isActive() {
        return active;
    }

    public boolean isTimeLimited() {
        return timeLimited;
    }

    public boolean isLive() {
        return live;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public List<NetworkMeta> getNetworks() {
        return networks;
    }

    public String getToken() {
        return token;
    }

    public static class NetworkMeta {
        private String name;
        private Map<String, String> serverParameters = new HashMap<>();
        private boolean clientReward;

        public String getName() {
            return name;
        }

        public boolean isClientReward() {
            return clientReward;
        }

        public Map<String, String> getServerParameters() {
            return serverParameters;
        }
    }
}
