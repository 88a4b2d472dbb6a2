package com.fendabex.adiscope.core.model.adv;

import java.util.List;

/**
 * The user's offerwall history: campaigns joined and not yet completed, and completed ones.
 */
public class UserHistory {
    List<CampaignDone> attendOfferwallList;
    List<CampaignDone> doneOfferwallList;

    public List<CampaignDone> getAttendOfferwallList() {
        return attendOfferwallList;
    }

    public List<CampaignDone> getDoneOfferwallList() {
        return doneOfferwallList;
    }

    @Override
    public String toString() {
        return "UserHistory{" +
                "attendOfferwallList=" + attendOfferwallList +
                ", doneOfferwallList=" + doneOfferwallList +
                '}';
    }
}
