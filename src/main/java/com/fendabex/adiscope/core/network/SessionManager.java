/*
 * Owns the shared RestClient and the ApiService built from it, and manages the session that
 * authorizes their requests. init stores the media id, secret key and activity, then starts a
 * background task. That task reads the device and advertising ids, signs them with the secret key,
 * calls initSession synchronously and, on success, stores a Bearer header. The connection
 * configurator reads that header, so requests carry Authorization only after a session succeeds.
 * whenInitialized sends a call at once when a session exists; otherwise it queues the call in
 * pendingCallbacks, which the task drains when it completes, whether or not it obtained a session.
 */
package com.fendabex.adiscope.core.network;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.fendabex.adiscope.core.AdiscopeManager;
import com.fendabex.adiscope.core.analytics.AnalyticsReporter;
import com.fendabex.adiscope.core.http.ConnectionConfigurator;
import com.fendabex.adiscope.core.http.Deserializer;
import com.fendabex.adiscope.core.http.HttpCall;
import com.fendabex.adiscope.core.http.HttpCallback;
import com.fendabex.adiscope.core.http.Response;
import com.fendabex.adiscope.core.http.RestClient;
import com.fendabex.adiscope.core.resource.AppUtils;
import com.fendabex.adiscope.core.resource.DebugLog;
import com.fendabex.adiscope.core.resource.DeviceUtil;
import com.fendabex.adiscope.core.resource.HmacUtil;
import com.fendabex.adiscope.core.model.SessionInit;
import com.fendabex.adiscope.core.model.UserAgent;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Normally reached through getInstance, though the public constructor also allows other instances,
 * each with its own client and session.
 */
public class SessionManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SessionManager instance;

    private RestClient httpClient;
    /**
     * Kept by init so that retryInit and whenInitialized can start a new task with the same
     * arguments.
     */
    private String mediaId;
    private String secretKey;
    private Activity activity;

    /**
     * The task started most recently; while it has not finished, whenInitialized queues calls
     * instead of sending them.
     */
    private SessionInitTask initTask;
    /**
     * Calls waiting for the session; filled by whenInitialized and emptied by the task's
     * onPostExecute.
     */
    private ArrayList<Runnable> pendingCallbacks = new ArrayList<>();

    /**
     * Null until a session succeeds, then "Bearer " followed by the server's session key; it is
     * written on the task's background thread and read when a connection is configured.
     */
    private String authHeader;

    private ApiService apiService;

    public SessionManager() {
        this.httpClient = new RestClient();
        this.httpClient.setDebug(true);

        // The server is chosen once, at construction. setCdnEnabled can switch it later, but only
        // outside dev mode. The system properties adiscope.baseUrl and adiscope.cdnBaseUrl
        // point the SDK at another server.
        this.httpClient.setBaseUrl(System.getProperty("adiscope.baseUrl", isDevServerMode() ? "https://edge-dev.sdkserver.example" : "https://edge.sdkserver.example"));
        // Every call, including initSession, goes out with a form-urlencoded body type, which fits
        // the Field parameters of ApiService.
        this.httpClient.addHeader("Content-Type", "application/x-www-form-urlencoded");

        this.httpClient.setDeserializer(new Deserializer() {
            @Override
            public Object deserialize(Class cls, String jsonBody) {
                // Maps each response body onto the model class the call declares, such as
                // SessionInit, using the shared JSON instance.
                return AppUtils.getJson().fromJson(jsonBody, cls);
            }
        });
        this.httpClient.setConfigurator(new ConnectionConfigurator() {
            @Override
            public void configure(HttpURLConnection connection) {
                // Before a session exists the Authorization header is left off rather than sent
                // empty. The user-agent is likewise set only while the manager holds an activity,
                // and it is the UserAgent model serialized as JSON.
                if (!TextUtils.isEmpty(authHeader)) {
                    connection.setRequestProperty("Authorization", authHeader);
                }
                if (AdiscopeManager.getInstance().getActivity() != null) {
                    UserAgent userAgent = AppUtils.getUserAgent(AdiscopeManager.getInstance().getActivity());
                    connection.setRequestProperty("user-agent", AppUtils.getJson().toJson(userAgent));
                }
            }
        });


        // Built after the client is configured; getApiService returns this same instance, which
        // the init task also uses.
        this.apiService = this.httpClient.create(ApiService.class);
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public static ApiService getApiService() {
        return getInstance().apiService;
    }

    public String getBaseUrl() {
        return this.httpClient.getBaseUrl();
    }

    /**
     * Each call starts a fresh task on the thread pool executor, so it can run alongside other
     * AsyncTasks. An earlier task is not cancelled, and whenInitialized tracks only the newest
     * one.
     */
    public void init(Activity activity, String mediaId, String secretKey) {
        this.mediaId = mediaId;
        this.secretKey = secretKey;
        this.activity = activity;

        this.initTask = new SessionInitTask(activity, mediaId, secretKey);
        this.initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns false and starts nothing until init has stored an activity and non-empty ids.
     */
    public boolean retryInit() {
        if (activity != null && !TextUtils.isEmpty(mediaId) && !TextUtils.isEmpty(secretKey)) {
            this.initTask = new SessionInitTask(activity, mediaId, secretKey);
            this.initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }

        return false;
    }

    /**
     * Three cases are checked in order. A task that is still pending or running makes the call
     * wait in the queue. With no task running and no session, the call is queued and a new task is
     * started. Otherwise the call is enqueued at once. For example, if init's task failed and left
     * authHeader null, the next call both queues itself and starts another attempt.
     */
    public void whenInitialized(final HttpCall call, final HttpCallback callback) {
        // Calls made while the session is initializing are queued and run once initialization finishes.
        if (this.initTask != null && this.initTask.getStatus() != AsyncTask.Status.FINISHED) {
            pendingCallbacks.add(new Runnable() {
                @Override
                public void run() {
                    call.enqueue(callback);
                }
            });
        } else if (TextUtils.isEmpty(this.authHeader)) {
            // No session yet: queue the call and start initialization again
            pendingCallbacks.add(new Runnable() {
                @Override
                public void run() {
                    call.enqueue(callback);
                }
            });
            // This restart uses whatever init last stored. Unlike retryInit, it does not check the
            // ids first. Before init has been called there is no activity to start with: the call
            // then waits for init, whose task runs it.
            if (activity != null) {
                this.initTask = new SessionInitTask(activity, mediaId, secretKey);
                this.initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            call.enqueue(callback);
        }
    }

    // The development server is used when a marker file exists in external storage
    private static boolean isDevServerMode() {

        // Any exception while building the path leaves the flag false, which selects the
        // production server.
        boolean isDevelopment = false;
        try {
            String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "adiscopesdk_dev_server.txt";
            File external_file = new File(path);
            isDevelopment = external_file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("checkDeveloperSetting", "isDevServerMode: "+isDevelopment);
        return isDevelopment;
    }
    /**
     * Null until a session is established.
     */
    public String getAuthHeader() {
        return authHeader;
    }

    /**
     * Does nothing in dev mode, so the dev server chosen at construction stays in place; both
     * branches still honour the system property overrides.
     */
    public void setCdnEnabled(boolean enabled) {
        if(!isDevServerMode()) {
            if (enabled) {
                this.httpClient.setBaseUrl(System.getProperty("adiscope.cdnBaseUrl", "https://edge-cf.sdkserver.example"));
            } else {
                this.httpClient.setBaseUrl(System.getProperty("adiscope.baseUrl", "https://edge.sdkserver.example"));
            }
        }
    }

    /**
     * Holds its own copies of the context and ids, so a later init that changes the outer fields
     * does not affect a task that is already running.
     */
    private class SessionInitTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        private String mediaId;
        private String secretKey;

        private SessionInitTask(Context context, String mediaId, String secretKey) {
            this.context = context;
            this.mediaId = mediaId;
            this.secretKey = secretKey;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String deviceId = DeviceUtil.getDeviceToken(this.context);
            String adid = "";
            String signature = "";
            String packageName = this.context.getPackageName();

            // Retrieve google ad-id
            try {
                // The advertising-id lookup blocks, which is why it runs in doInBackground. Any
                // Throwable, or a null info, leaves adid empty, and initialization continues with
                // the empty value.
                AdvertisingIdClient.Info googleAdIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
                if (googleAdIdInfo != null) {
                    adid = googleAdIdInfo.getId();
                } else {
                    DebugLog.logError("AdvertisingIdClient info is null");
                }
            } catch (Throwable e) {
                DebugLog.logError("failed to get google ad-id: ", e);
                adid = "";
            }

            if (TextUtils.isEmpty(adid)) {
                DebugLog.logError("google ad id empty");
            }

            // Update basic request headers
            httpClient.addHeader("udid", deviceId);
            httpClient.addHeader("adid", adid);
            AdiscopeManager.getInstance().setExtraInfo(deviceId);
            AdiscopeManager.getInstance().setAuthSuffix(adid);

            // Generate message signature
            String messageFormat = "%s:%s:%s"; // mediaId:deviceId:adid
            // For mediaId "m1", device id "d1" and an empty adid, the signed message is "m1:d1:".
            String message = String.format(messageFormat, this.mediaId, deviceId, adid);
            try {
                // If signing throws, signature stays empty and the check below skips the request,
                // leaving authHeader unchanged.
                signature = HmacUtil.hmacSha256Base64(this.secretKey, message);
            } catch (Throwable e) {
                DebugLog.logError("generating signature failed: ", e);
            }

            // Issue session initialization
            if (!TextUtils.isEmpty(signature)) {
                HttpCall<SessionInit> sessionInitCall = getApiService().initSession(mediaId, deviceId, adid, signature, packageName);

                try {
                    // execute runs synchronously on this background thread, so the task finishes
                    // only after a response or a failure.
                    Response<SessionInit> response = sessionInitCall.execute();
                    if (response.isSuccessful()) {
                        // getBody is read only for a successful response; a failed response or an
                        // exception leaves any earlier authHeader in place.
                        authHeader = "Bearer " + response.getBody().getSessionKey();
                        AnalyticsReporter.getInstance().addReport("successInit", null);
                    } else {
                        DebugLog.logError("sessionInit is failed: " + response.getErrorBody());
                    }

                } catch (Exception e) {
                    DebugLog.logError("sessionInit onFailure: ", e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground, so queued calls are enqueued whether
            // or not a session was obtained; without one they go out with no Authorization header.
            runPendingCallbacks(aVoid);
        }

        protected void runPendingCallbacks(Void aVoid) {
            // Queued calls run in the order they were added, then the list is cleared so that none
            // is sent twice.
            for (Runnable callback : pendingCallbacks) {
                callback.run();
            }
            pendingCallbacks.clear();
        }
    }
}
