/*
 * Record of one report event: a type, a long timestamp, an action and a JSON string of extra
 * parameters, fixed once the object is constructed. The constants supply the type and action
 * strings. Nothing here ties a type to an action or checks the JSON.
 */
package com.fendabex.adiscope.core.model;

public class ReportItem {
    public static final String TYPE_OFFERWALL_AD = "TYPE_OFFERWALL_AD";
    public static final String TYPE_REWARDED_VIDEO_AD = "TYPE_REWARDED_VIDEO_AD";

    public static final String ACTION_OFFERWALL_VIEW = "ACTION_OFFERWALL_VIEW";
    public static final String ACTION_SPONSORSHIP_VIEW = "ACTION_SPONSORSHIP_VIEW";

    private String type;
    /**
     * The unit is not fixed here; the value is stored exactly as it was passed in.
     */
    private long time;
    private String action;
    private String jsonParam;

    /**
     * This constructor leaves the strings null and time at 0, and there are no setters to fill
     * them later.
     */
    public ReportItem() {
    }

    public ReportItem(String type, long time, String action, String jsonParam) {
        this.type = type;
        this.time = time;
        this.action = action;
        this.jsonParam = jsonParam;
    }

    public String getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public String getAction() {
        return action;
    }

    public String getJsonParam() {
        return jsonParam;
    }

    @Override
    public String toString() {
        return "ReportItem{" +
                "type='" + type + '\'' +
                ", time='" + time + '\'' +
                ", action='" + action + '\'' +
                ", jsonParam='" + jsonParam + '\'' +
                '}';
    }
}
