package com.fendabex.adiscope.core.offerwall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fendabex.adiscope.core.model.OfferwallUnitInfo;
import com.fendabex.adiscope.core.model.SponsorshipInfo;

import java.util.ArrayList;

/**
 * Asks for the permissions in its "Permission" extra. Granted or not, it then broadcasts the action
 * OfferwallAdImpl.class.getName() within this app with the BUNDLE_SPONSORSHIP, BUNDLE_OFFERWALL and
 * BUNDLE_UNIT_ID extras it was started with, and finishes. OfferwallAdImpl and RewardedVideoManager
 * wait for that broadcast.
 */
public class PermissionMgmtActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra("Permission");
        requestPermissions(permissions.toArray(new String[permissions.size()]), 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SponsorshipInfo sponsorshipInfo = getIntent().getParcelableExtra("BUNDLE_SPONSORSHIP");
        OfferwallUnitInfo offerwallUnitInfo = getIntent().getParcelableExtra("BUNDLE_OFFERWALL");

        Intent intent = new Intent(OfferwallAdImpl.class.getName());
        intent.setPackage(getPackageName());
        intent.putExtra("BUNDLE_SPONSORSHIP", sponsorshipInfo);
        intent.putExtra("BUNDLE_OFFERWALL", offerwallUnitInfo);
        intent.putExtra("BUNDLE_UNIT_ID", getIntent().getStringExtra("BUNDLE_UNIT_ID"));
        sendBroadcast(intent);
        finish();
    }
}
