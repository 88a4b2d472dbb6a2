/*
 * Describes one sponsorship entry: its identifiers, landing and image URLs, text blocks, reward
 * amount and unit, and an ad type string. The AdvancedOfferwallItem constructor copies its type,
 * advertiser name, payment condition, reward and icon URL, and the AdType predicates classify its
 * adType string.
 */
package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;

public class SponsorshipItem implements Serializable {
    /**
     * The object travels inside the Serializable AdvancedOfferwallItem, and changing this value
     * breaks deserialization of stored instances.
     */
    private static final long serialVersionUID = 6579639721416358354L;
    int itemId;
    int creativesId;
    String landingUrl;
    String attendInstruction;
    String paymentCondition;
    String mainImgUrl;
    String attention;
    String eventDetail;
    String iconImgUrl;
    String advertiserName;
    /**
     * Declared long, the same as AdvancedOfferwallItem.rewardAmount, so the copy in that
     * constructor loses no range.
     */
    long rewardAmount;
    String rewardUnit;
    String adType;

    public int getItemId() {
        return itemId;
    }

    public int getCreativesId() {
        return creativesId;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getAttendInstruction() {
        return attendInstruction;
    }

    public String getPaymentCondition() {
        return paymentCondition;
    }

    public String getMainImgUrl() {
        return mainImgUrl;
    }

    public String getAttention() {
        return attention;
    }

    public String getEventDetail() {
        return eventDetail;
    }

    public String getIconImgUrl() {
        return iconImgUrl;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public String getAdType() {
        return adType;
    }

    /**
     * adType is the only field with a setter. AdvancedOfferwallItem copies it once at
     * construction, so setting it afterwards leaves items already built from this object
     * unchanged.
     */
    public void setAdType(String adType) {
        this.adType = adType;
    }

    @Override
    public String toString() {
        return "SponsorshipItem{" +
                "itemId=" + itemId +
                ", creativesId=" + creativesId +
                ", landingUrl='" + landingUrl + '\'' +
                ", attendInstruction='" + attendInstruction + '\'' +
                ", paymentCondition='" + paymentCondition + '\'' +
                ", mainImgUrl='" + mainImgUrl + '\'' +
                ", attention='" + attention + '\'' +
                ", eventDetail='" + eventDetail + '\'' +
                ", iconImgUrl='" + iconImgUrl + '\'' +
                ", advertiserName='" + advertiserName + '\'' +
                ", rewardAmount=" + rewardAmount +
                ", rewardUnit='" + rewardUnit + '\'' +
                ", adType='" + adType + '\'' +
                '}';
    }
}
