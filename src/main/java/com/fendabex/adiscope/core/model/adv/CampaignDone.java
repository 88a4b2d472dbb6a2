/*
 * Extends an offerwall item with one campaign's attendance record: an attend URI, the attend and
 * done times, and a validity flag.
 */
package com.fendabex.adiscope.core.model.adv;

public class CampaignDone extends AdvancedOfferwallItem {
    private static final long serialVersionUID = 176822443684346660L;
    String attendUri;
    long attendTime;
    long doneTime;
    boolean valid;

    public String getAttendUri() {
        return attendUri;
    }

    public long getAttendTime() {
        return attendTime;
    }

    public long getDoneTime() {
        return doneTime;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * valid is the only field here with a setter, so it is the one value callers can change after
     * the object is filled.
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public String toString() {
        return "CampaignDone{" +
                "attendUri='" + attendUri + '\'' +
                ", attendTime=" + attendTime +
                ", doneTime=" + doneTime +
                ", valid=" + valid +
                "} " + super.toString();
    }
}
