/*
 * Holds the offerwall campaign list; the getter and setter pass the same List reference through,
 * so a change made through either one is seen by the other.
 */
package com.fendabex.adiscope.core.model.adv;

import java.util.List;

public class AdvancedOfferwallInfo {
    List<AdvancedOfferwallItem> campaignList;

    public List<AdvancedOfferwallItem> getCampaignList() {
        return campaignList;
    }

    public void setCampaignList(List<AdvancedOfferwallItem> campaignList) {
        this.campaignList = campaignList;
    }

    @Override
    public String toString() {
        return "AdvancedOfferwallInfo{" +
                "campaignList=" + campaignList +
                '}';
    }
}
