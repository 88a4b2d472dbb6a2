/*
 * Hosts one of three detail screens inside a single activity, choosing the fragment from an
 * integer extra read in onCreate. The activity first inflates a shared layout, then either
 * finishes at once when AdiscopeManager reports no activity, or picks the fragment, swaps it into
 * layout_content and restyles the status bar. Fragments shown here can call setActivityTitle to
 * reveal the title bar and wire its back arrow to finish the activity.
 */
package com.fendabex.adiscope.core.offerwall.adv.act;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fendabex.adiscope.core.AdiscopeManager;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.offerwall.adv.list.AdvancedDetailFragment;
import com.fendabex.adiscope.core.offerwall.adv.list.InquiryFragment;
import com.fendabex.adiscope.core.offerwall.adv.list.SponsorshipDetailFragment;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThrottledClickListener;
import com.fendabex.adiscope.core.resource.ResourceIds;
import com.fendabex.adiscope.core.support.v4.app.Fragment;
import com.fendabex.adiscope.core.support.v4.app.FragmentActivity;

public class CommonActivity extends FragmentActivity {
    /**
     * Screen selector taken from the BUNDLE_TYPE extra; it stays 0 when the intent has no extras,
     * which showContent treats as unknown and closes the activity.
     */
    private int bundleType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds.getLayoutResource(this, "nps_activity_common"));

        // The layout is already set before this check, so finishing here closes a screen that
        // shows nothing.
        if (!AdiscopeManager.getInstance().hasActivity()) {
            finish();
        } else {
            if (getIntent() != null && getIntent().getExtras() != null) {
                bundleType = getIntent().getIntExtra("BUNDLE_TYPE", 0);
            }

            showContent();

            applyStatusBarStyle(this);
        }
    }

    @TargetApi(23)
    private void applyStatusBarStyle(Activity activity) {
        // The status bar colour and light-bar flag need API 23, so older devices keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            // setSystemUiVisibility replaces all current UI flags with this single one, which asks
            // for dark status bar icons over the white background.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private void showContent(){
        // Example: BUNDLE_TYPE 103 shows AdvancedDetailFragment, while any value other than 102,
        // 103 or 104 finishes the activity. Only 102 reads a second extra, the CampaignDone passed
        // on to InquiryFragment.
        switch (bundleType) {
            case 102:
                replaceContent(InquiryFragment.newInstance((CampaignDone) getIntent().getSerializableExtra("BUNDLE_INQUIRY_DONE_ITEM")));
                break;
            case 103:
                replaceContent(AdvancedDetailFragment.newInstance());
                break;
            case 104:
                replaceContent(SponsorshipDetailFragment.newInstance());
                break;
            default:
                finish();
                break;
        }
    }

    private void replaceContent(Fragment fragment) {
        // Replace removes whatever fragment is already in layout_content before adding the new
        // one.
        getSupportFragmentManager().beginTransaction().replace(ResourceIds.getIdResource(this, "layout_content"), fragment).commit();
    }

    public void setActivityTitle(String title) {
        // The title bar stays hidden until a fragment calls this; clicking the back arrow then
        // finishes the activity.
        findViewById(ResourceIds.getIdResource(this, "layout_activity_title")).setVisibility(View.VISIBLE);
        ((TextView) findViewById(ResourceIds.getIdResource(this, "tv_activity_title"))).setText(title);
        findViewById(ResourceIds.getIdResource(this, "iv_activity_back_arrow")).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                finish();
            }
        });
    }
}
