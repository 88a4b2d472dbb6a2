/*
 * Buffers analytics events in a disk-backed tape2 queue held by one process-wide instance and
 * uploads them in batches. initialize opens the queue file in the cache directory and schedules
 * the first send after 20 seconds. addReport appends items and drops the oldest once the queue
 * holds 100. sendLogs starts a background SendLogTask that peeks up to 10 items, posts them, and
 * removes them only after a successful response. Every finished task schedules the next send 300
 * seconds later. Both sides share the queue under the instance lock, and removedSincePeek keeps a
 * sent batch from removing newer items.
 */
package com.fendabex.adiscope.core.analytics;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fendabex.adiscope.core.http.HttpCall;
import com.fendabex.adiscope.core.http.Response;
import com.fendabex.adiscope.core.model.request.AnalyticData;
import com.fendabex.adiscope.core.model.request.AnalyticsReport;
import com.fendabex.adiscope.core.resource.DebugLog;
import com.fendabex.adiscope.core.resource.JsonSerializer;
import com.fendabex.adiscope.core.resource.queue.JsonConverter;
import com.squareup.tape2.ObjectQueue;
import com.squareup.tape2.QueueFile;
import com.fendabex.adiscope.core.network.SessionManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class AnalyticsReporter {

    /**
     * Set when sendLogs starts a task and cleared in onPostExecute, so at most one upload task
     * runs at a time.
     */
    private boolean sending;
    /**
     * Stays null before initialize and after a failed recreation; addReport and sendLogs then
     * return without touching it.
     */
    private ObjectQueue<AnalyticData> reportQueue;
    private String queueFilePath;
    // Head items that addReport removed (dropped or recreated away) since the upload task last
    // peeked; those of its batch are no longer in the queue when the batch is sent.
    private int removedSincePeek;
    private AnalyticsReporter() {
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the singleton lazily
     * and once.
     */
    private static class InstanceHolder {
        private static final AnalyticsReporter instance = new AnalyticsReporter();
    }

    public static AnalyticsReporter getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Opens the report queue in the cache directory and schedules the first send.
     */
    public synchronized boolean initialize(Context context) {
        // A second call returns false and leaves the open queue and the existing send schedule in
        // place.
        if (reportQueue != null) {
            DebugLog.logError("already initialized");
            return false;
        }

        File queueFile = new File(context.getCacheDir(), "report_log.queue");
        queueFilePath = queueFile.getPath();

        if (!openQueue(queueFile)) {
            DebugLog.logError("report queue not initialized");
            return false;
        }

        sending = false;
        // The first upload runs 20 seconds after a successful initialize; each later one is
        // scheduled by the previous task.
        scheduleSend(20);
        return true;
    }


    /**
     * Add report items to report queue.
     * Queued reports are sent to the server every 300 seconds.
     */
    public synchronized boolean addReport(String eventName, Bundle extras) {

        // The timestamp is taken when the event is reported, not when it is sent.
        AnalyticData item = new AnalyticData(System.currentTimeMillis(), eventName, JsonSerializer.bundleToJson(extras));
        if (reportQueue == null) {
            DebugLog.logError("queue is not initialized. call initialize() first");
            return false;
        }

        DebugLog.logDebug("queueing the item to report queue: " + item);

        // Drop the oldest entries while the queue is full
        while (reportQueue.size() >= 100) {
            try {
                DebugLog.logWarning("report queue max size reached, removing the item at queue head");
                // At 100 items, one removal brings the queue to 99 and the add then restores 100.
                // Counting the removal lets a batch peeked earlier remove one fewer item.
                reportQueue.remove();
                removedSincePeek++;
            } catch (Exception e) {
                DebugLog.logError("failed to remove report queue item from head", e);
                // A failed removal discards the whole queue by recreating it empty, and the new
                // event is not added.
                if (!recreateQueue()) {
                    DebugLog.logError("trying to recreate report queue failed");
                    reportQueue = null;
                }
                return false;
            }
        }

        try {
            reportQueue.add(item);
        } catch (Exception e) {
            DebugLog.logError("failed to add queue item: " + item, e);
            // Recreating after a failed add loses every queued event; if that also fails,
            // reporting stops until the process restarts.
            if (!recreateQueue()) {
                DebugLog.logError("trying to recreate report queue failed");
                reportQueue = null;
            }
            return false;
        }
        DebugLog.logDebug("current report queue size: " + reportQueue.size());
        return true;
    }

    /**
     * Runs on the main looper through scheduleSend.
     */
    private synchronized void sendLogs() {
        if (reportQueue == null) {
            DebugLog.logError("queue is not initialized. call initialize() first");
            return;
        }
        if (sending) {
            DebugLog.logWarning("pushing logs to server in progress");
            return;
        }

        // Set before the task is started; if executeOnExecutor throws, the flag is reset here
        // because onPostExecute will never run.
        sending = true;
        SendLogTask task = new SendLogTask();
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            DebugLog.logError("error while staring task: ", e);
            sending = false;
        }
    }

    // The upload task checks the shared queue under the lock, as addReport may set it to null.
    private synchronized boolean hasReports() {
        return reportQueue != null && !reportQueue.isEmpty();
    }

    private boolean openQueue(File queueFile) {
        QueueFile file;
        try {
            file = new QueueFile.Builder(queueFile).build();
        } catch (Exception e) {
            DebugLog.logError("failed to build queue file", e);
            return false;
        }
        // On a build failure this assignment is skipped, so reportQueue keeps its previous value.
        reportQueue = ObjectQueue.create(file, new JsonConverter<>(AnalyticData.class));
        return true;
    }

    private boolean recreateQueue() {
        try {
            // Adding the current size makes a batch already peeked by the task remove nothing. For
            // example, with 10 peeked and 40 queued, 10 - 40 is clamped to 0.
            removedSincePeek += reportQueue.size();
            reportQueue.close();
        } catch (Exception e) {
            DebugLog.logError("can't close report queue", e);
            return false;
        }
        File queueFile = new File(queueFilePath);
        if (queueFile.exists()) {
            if (!queueFile.delete()) {
                DebugLog.logError("failed to delete queue file: " + queueFilePath);
                return false;
            }
        } else {
            // A missing file is only logged, and the queue is still reopened at the same path.
            DebugLog.logError("queue file not exists: " + queueFilePath);
        }

        return openQueue(queueFile);
    }


    /**
     * The delay is in seconds and is converted to milliseconds; the callback runs on the main
     * thread.
     */
    private void scheduleSend(int delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                sendLogs();
            }
        }, delay * 1000);
    }

    private class SendLogTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (reportQueue == null) {
                DebugLog.logError("queue is not initialized");
                return null;
            }
            // With no auth header the session is re-initialised and this run ends; onPostExecute
            // still schedules the next try in 300 seconds.
            if (TextUtils.isEmpty(SessionManager.getInstance().getAuthHeader())) {
                DebugLog.logError("no authorization in SendStatisticsLogTask");
                SessionManager.getInstance().retryInit();
                return null;
            }

            Response response;
            // Each pass sends one batch of up to 10 items, and the loop ends when the queue is
            // empty or after the first failure.
            while (hasReports()) {
                int numberOfLogs = 0;
                List<AnalyticData> item;

                synchronized (AnalyticsReporter.this) {
                    try {
                        // peek returns the oldest items without removing them, so an upload that
                        // fails leaves them queued for the next run.
                        item = reportQueue.peek(10);
                        removedSincePeek = 0;
                        numberOfLogs = reportQueue.size();
                        DebugLog.logDebug("number of report items - total in the queue: " + numberOfLogs + ", items to send: " + item.size());
                    } catch (Exception e) {
                        DebugLog.logError("can't get report entries from the queue", e);
                        if (!recreateQueue()) {
                            DebugLog.logError("trying to recreate report queue failed");
                            reportQueue = null;
                        }
                        return null;
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        DebugLog.logError("OutOfMemoryError during getting report entries from the queue", e);
                        try {
                            if (!recreateQueue()) {
                                DebugLog.logError("trying to recreate report queue failed");
                                reportQueue = null;
                            }
                        } catch (Throwable t) {
                            DebugLog.logError("failed to recreate the queue", t);
                        }
                        return null;
                    }
                }

                // The report carries the send time, while each item keeps its own event time.
                final AnalyticsReport report = new AnalyticsReport(System.currentTimeMillis(), item);

                // Sending the logs to server
                final HttpCall<String> requestCall = SessionManager.getApiService().reportAnalytics(report);
                try {
                    // The call runs synchronously on this background thread. Any failure ends the
                    // run and leaves the batch in the queue.
                    response = requestCall.execute();
                } catch (IOException e) {
                    DebugLog.logError("NRest response failure: IOException: " + e);
                    e.printStackTrace();
                    return null;
                } catch (Exception e) {
                    DebugLog.logError("NRest response failure: Exception: " + e);
                    e.printStackTrace();
                    return null;
                } catch (Throwable e) {
                    DebugLog.logError("NRest response failure: Throwable: " + e);
                    e.printStackTrace();
                    return null;
                }
                // For example, if 10 items were peeked and addReport dropped 3 head items during
                // the upload, only 7 are removed, which are the remaining sent ones.
                if (response.isSuccessful()) {

                    // Remove sent logs from the queue
                    synchronized (AnalyticsReporter.this) {
                        try {
                            // Removes the head items of this batch that addReport has not removed
                            // meanwhile, so no newer item goes.
                            reportQueue.remove(Math.max(item.size() - removedSincePeek, 0));
                        } catch (Exception e) {
                            DebugLog.logError("failed to remove entries", e);
                            return null;
                        }
                        numberOfLogs = reportQueue.size();
                        DebugLog.logDebug("number of report items remaining: " + numberOfLogs);
                    }

                } else {
                    // A non-success code leaves the batch queued, so the same items are sent again
                    // on the next run.
                    DebugLog.logError("NRest response failure: code: " + response.getCode());
                    return null;
                }
            }

            DebugLog.logDebug("no remaining report entry in the queue");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after every task, whether it emptied the queue or stopped
            // early, so sending repeats every 300 seconds.
            scheduleSend(300);
            sending = false;
        }

    }

}
