package com.fendabex.adiscope.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.fendabex.adiscope.stub.StubServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The example's host under Robolectric: the stand-in server, the app's manifest meta-data, a
 * process restart, and the main-looper idling that lets the SDK's callbacks come.
 */
public class ExampleHost {

    /** Starts the stand-in server with the example's data file and points the SDK at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer(new File("example/data.json"));
        server.start();
        System.setProperty("adiscope.baseUrl", server.getBaseUrl());
        System.setProperty("adiscope.cdnBaseUrl", server.getCdnBaseUrl());
        return server;
    }

    /** What the app's manifest holds as application meta-data. */
    public static void setManifestMetaData(Context context, Bundle metaData) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
    }

    /** Starts the app as in a new process: the SDK's process-wide state is dropped. */
    public static void newProcess() throws Exception {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        clear("com.fendabex.adiscope.core.AdiscopeManager", "instance", null);
        clear("com.fendabex.adiscope.core.network.SessionManager", "instance", null);
        Object reporter = Class.forName("com.fendabex.adiscope.core.analytics.AnalyticsReporter").getMethod("getInstance").invoke(null);
        clear(reporter.getClass().getName(), "reportQueue", reporter);
    }

    private static void clear(String className, String fieldName, Object owner) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(owner, null);
    }

    /** The next activity that the app or the SDK asked to start (an SDK screen or a URL), or null. */
    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that the intent names, as the device would, and gives it. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The device has the app installed, with a screen to launch. */
    public static void installApp(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** Starts the SDK's permission screen, and the user answers the system's prompt it opens. */
    public static void answerPermissions(Intent permissionScreen, boolean grant) throws Exception {
        String[] permissions = permissionScreen.getStringArrayListExtra("Permission").toArray(new String[0]);
        Activity screen = start(permissionScreen);
        nextStartedActivity();
        if (grant) {
            shadowOf(screen.getApplication()).grantPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(0, permissions, results);
    }

    /** Runs the main looper until the condition holds; false after ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
