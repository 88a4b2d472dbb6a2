package com.fendabex.adiscope.core.model.request;

import java.util.List;

/**
 * One batch of analytics events, posted as JSON.
 */
public class AnalyticsReport {
    private long time;
    private List<AnalyticData> reports;

    public AnalyticsReport(long time, List<AnalyticData> reports) {
        this.time = time;
        this.reports = reports;
    }
}
