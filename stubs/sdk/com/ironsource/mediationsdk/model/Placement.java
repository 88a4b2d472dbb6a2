/* Stand-in for IronSource's model.Placement (not served here): only the members this SDK's IronSource forwarder calls. */
package com.ironsource.mediationsdk.model;

public class Placement {

    private final String rewardName;
    private final int rewardAmount;

    public Placement(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
