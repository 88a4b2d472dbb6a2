/*
 * Holds two lists of CampaignDone behind plain getters and setters. The getters hand back the
 * stored list itself, not a copy.
 */
package com.fendabex.adiscope.core.model.adv;

import java.util.List;

/**
 * The user's offerwall history: campaigns joined and not yet completed, and completed ones.
 */
public class UserHistory {
    /**
     * Both fields are package-visible and start as null. They stay null until a setter or
     * same-package code assigns them, and toString then prints "null".
     */
    List<CampaignDone> attendOfferwallList;
    List<CampaignDone> doneOfferwallList;

    public List<CampaignDone> getAttendOfferwallList() {
        return attendOfferwallList;
    }

    public List<CampaignDone> getDoneOfferwallList() {
        return doneOfferwallList;
    }

    public void setAttendOfferwallList(List<CampaignDone> attendOfferwallList) {
        this.attendOfferwallList = attendOfferwallList;
    }

    public void setDoneOfferwallList(List<CampaignDone> doneOfferwallList) {
        this.doneOfferwallList = doneOfferwallList;
    }

    @Override
    public String toString() {
        return "UserHistory{" +
                "attendOfferwallList=" + attendOfferwallList +
                ", doneOfferwallList=" + doneOfferwallList +
                '}';
    }
}
