package com.fendabex.adiscope.example;

import android.app.Activity;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.Adiscope;
import com.fendabex.adiscope.model.IUnitStatus;
import com.fendabex.adiscope.model.UnitStatus;
import com.fendabex.adiscope.offerwall.OfferwallAdListener;
import com.fendabex.adiscope.util.OpenLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example app's screen: it does the app's part (initialize with its media id and secret,
 * set its user, then call the SDK) and prints every result and callback the SDK gives.
 */
public class ExampleActivity extends Activity {
    public static final String MEDIA_ID = "media-100";
    public static final String MEDIA_SECRET = "secret-100";

    /** Every line printed so far, so a run can tell when a callback has come. */
    public final List<String> results = new CopyOnWriteArrayList<>();

    void print(String line) {
        results.add(line);
        System.out.println("[example] " + line);
    }

    /** The count of printed lines that start with the prefix. */
    public int count(String prefix) {
        int n = 0;
        for (String line : results) {
            if (line.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    public void initialize(boolean fromManifest) {
        if (fromManifest) {
            Adiscope.initialize(this);
        } else {
            Adiscope.initialize(this, MEDIA_ID, MEDIA_SECRET);
        }
        print("initialize" + (fromManifest ? " (manifest meta-data)" : ""));
    }

    public void setUserId(String userId) {
        print("setUserId " + userId + " -> " + Adiscope.setUserId(userId));
    }

    public void getUnitStatus(final String unitId) {
        Adiscope.getUnitStatus(unitId, new IUnitStatus() {
            @Override
            public void onResult(AdiscopeError error, UnitStatus unitStatus) {
                print("unitStatus " + unitId + " -> " + (error != null ? error.name() : unitStatus));
            }
        });
    }

    public void setUseCloudFrontProxy(boolean use) {
        Adiscope.getOptionSetterInstance(this).setUseCloudFrontProxy(use);
        print("setUseCloudFrontProxy " + use);
    }

    public void log(String message) {
        OpenLogger.log(message);
        OpenLogger.logw(message);
        OpenLogger.loge(message);
        print("OpenLogger " + message);
    }

    public void showOfferwall(String unitId) {
        Adiscope.getOfferwallAdInstance(this).setOfferwallAdListener(new OfferwallAdListener() {
            @Override
            public void onOfferwallAdOpened(String unitId) {
                print("offerwall opened " + unitId);
            }

            @Override
            public void onOfferwallAdFailedToShow(String unitId, AdiscopeError error) {
                print("offerwall failed to show " + unitId + " -> " + error.name());
            }

            @Override
            public void onOfferwallAdClosed(String unitId) {
                print("offerwall closed " + unitId);
            }
        });
        print("offerwall show " + unitId + " -> " + Adiscope.getOfferwallAdInstance(this).show(unitId));
    }
}
