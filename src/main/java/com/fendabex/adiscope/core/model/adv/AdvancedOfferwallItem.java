/*
 * Describes one offerwall entry. It is either filled through its package-private fields or built
 * from a SponsorshipItem, whose values it copies into the shared item fields while keeping a
 * reference to the source. CampaignDone extends it with attendance data.
 */
package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;

public class AdvancedOfferwallItem implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize;
     * sponsorshipItem is itself Serializable, so the whole object graph can be written.
     */
    private static final long serialVersionUID = -961505057330022410L;
    int groupId;
    String iconUrl;
    String packageName;
    long rewardAmount;
    String rewardUnit;
    String title;
    String description;
    String campaignKey;
    String adType;
    String network;
    String actionDescription;
    SponsorshipItem sponsorshipItem;

    public AdvancedOfferwallItem() {}

    /**
     * Renames values as it copies them: the advertiser name becomes title and the payment
     * condition becomes actionDescription. groupId, packageName, description and campaignKey keep
     * their defaults of 0 or null, and a null argument throws NullPointerException on the first
     * call.
     */
    public AdvancedOfferwallItem(SponsorshipItem sponsorshipItem) {
        this.sponsorshipItem = sponsorshipItem;
        // The type is copied once, so a later SponsorshipItem.setAdType changes
        // getSponsorshipItem().getAdType() but not this item's getAdType().
        this.adType = sponsorshipItem.getAdType();
        this.title = sponsorshipItem.getAdvertiserName();
        this.actionDescription = sponsorshipItem.getPaymentCondition();
        this.rewardAmount = sponsorshipItem.getRewardAmount();
        this.rewardUnit = sponsorshipItem.getRewardUnit();
        this.iconUrl = sponsorshipItem.getIconImgUrl();
        // Set to an empty string rather than left null, so toString prints network=''.
        this.network = "";
    }

    public int getGroupId() {
        return groupId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCampaignKey() {
        return campaignKey;
    }

    public String getAdType() {
        return adType;
    }

    public String getNetwork() {
        return network;
    }

    public String getActionDescription() {
        return actionDescription;
    }

    public SponsorshipItem getSponsorshipItem() {
        return sponsorshipItem;
    }

    @Override
    public String toString() {
        return "AdvancedOfferwallItem{" +
                "groupId=" + groupId +
                ", iconUrl='" + iconUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", rewardAmount=" + rewardAmount +
                ", rewardUnit='" + rewardUnit + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", campaignKey='" + campaignKey + '\'' +
                ", adType='" + adType + '\'' +
                ", network='" + network + '\'' +
                ", actionDescription='" + actionDescription + '\'' +
                ", sponsorshipItem=" + sponsorshipItem +
                '}';
    }
}
