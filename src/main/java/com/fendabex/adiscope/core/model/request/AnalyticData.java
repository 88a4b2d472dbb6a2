/*
 * Carries one event's time, name and JSON extras.
 */
package com.fendabex.adiscope.core.model.request;

import org.json.JSONObject;

/**
 * One analytics event: when it happened, its name and its extras.
 */
public class AnalyticData {
    private long time;
    private String event;
    private JSONObject extras;

    /**
     * Leaves time at zero and event and extras null, since only the three-argument constructor
     * sets them.
     */
    public AnalyticData() {
    }

    public AnalyticData(long time, String event, JSONObject extras) {
        this.time = time;
        this.event = event;
        this.extras = extras;
    }

    @Override
    public String toString() {
        return "AnalyticData{" +
                "time=" + time +
                ", event='" + event + '\'' +
                ", extras=" + extras +
                '}';
    }
}
