/*
 * Holds one response made of a result flag, a numeric code, a message and an action URL, all read
 * through getters only.
 */
package com.fendabex.adiscope.core.model.adv;

public class OfferwallLandingInfo {
    /**
     * Callers compare getCode() against these constants. Nothing in this class checks them, so
     * result and code are independent values.
     */
    public static final int ERR_CAMPAIGN_PERIOD_END = 6000;
    public static final int ERR_CAMPAIGN_END = 6100;
    public static final int ERR_NOT_ATTEND = 4100;
    public static final int ERR_DUPLICATE_TRANSACTION = 3100;

    int code;
    boolean result;
    String message;
    String actionUrl;

    public int getCode() {
        return code;
    }

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    @Override
    public String toString() {
        return "OfferwallLandingInfo{" +
                "code=" + code +
                ", result=" + result +
                ", message='" + message + '\'' +
                ", actionUrl='" + actionUrl + '\'' +
                '}';
    }
}
