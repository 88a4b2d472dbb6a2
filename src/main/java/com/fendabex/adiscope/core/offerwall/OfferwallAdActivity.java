package com.fendabex.adiscope.core.offerwall;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.adiscope.core.http.HttpCall;
import com.fendabex.adiscope.core.http.HttpCallback;
import com.fendabex.adiscope.core.http.Response;
import com.fendabex.adiscope.core.model.OfferwallNetwork;
import com.fendabex.adiscope.core.model.OfferwallUnitInfo;
import com.fendabex.adiscope.core.model.SponsorshipInfo;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.core.offerwall.adv.dialog.AlertDialogFragment;
import com.fendabex.adiscope.core.resource.ResourceIds;
import com.fendabex.adiscope.mediation.offerwall.MediationOfferwallAdAdapter;

/**
 * The legacy offerwall screen. OfferwallAdImpl starts it with the unit info, the sponsorship and
 * the unit id inside the BUNDLE_BUNDLE_OFFERWALL bundle, and learns of its closing when it is
 * destroyed. It shows the unit's title and colours, the sponsorship pages and one page per
 * network, chosen by the network tabs.
 */
public class OfferwallAdActivity extends Activity {
    public static final String BUNDLE_BUNDLE_OFFERWALL = "BUNDLE_BUNDLE_OFFERWALL";
    public static final String BUNDLE_OFFERWALL = "BUNDLE_OFFERWALL";
    public static final String BUNDLE_SPONSORSHIP = "BUNDLE_SPONSORSHIP";
    public static final String BUNDLE_UNIT_ID = "BUNDLE_UNIT_ID";

    private SponsorshipPagerAdapter sponsorshipAdapter;
    private LinearLayout sponsorshipPages;
    private Fragment shownFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.getLayoutResource(this, "nps_v1_activity_offerwall"));

        Bundle args = getIntent().getBundleExtra(BUNDLE_BUNDLE_OFFERWALL);
        OfferwallUnitInfo unitInfo = args.getParcelable(BUNDLE_OFFERWALL);
        SponsorshipInfo sponsorship = args.getParcelable(BUNDLE_SPONSORSHIP);
        String unitId = args.getString(BUNDLE_UNIT_ID);

        int titleColor = Color.parseColor(unitInfo.getTitleColor());
        int buttonColor = Color.parseColor(unitInfo.getButtonColor());
        findViewById(ResourceIds.getIdResource(this, "layout_offerwall")).setBackgroundColor(Color.parseColor(unitInfo.getBgColor()));
        TextView titleView = (TextView) findViewById(ResourceIds.getIdResource(this, "tv_title"));
        titleView.setText(unitInfo.getTitle());
        titleView.setTextColor(titleColor);

        showSponsorship(sponsorship, unitId);

        // Every network's page is added and all but one are hidden; a tab shows its network's
        // page. The primary network is shown first, else the first network.
        OfferwallNetwork firstNetwork = unitInfo.getNetworks().get(0);
        for (OfferwallNetwork network : unitInfo.getNetworks()) {
            if (network.getLabel().equals(unitInfo.getPrimaryNetwork())) {
                firstNetwork = network;
            }
        }
        LinearLayout tabs = (LinearLayout) findViewById(ResourceIds.getIdResource(this, "layout_network_tabs"));
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (OfferwallNetwork network : unitInfo.getNetworks()) {
            MediationOfferwallAdAdapter adapter = OfferwallAdImpl.getOrCreateAdapter(network.getClassName());
            adapter.setTitleColor(titleColor);
            adapter.setButtonColor(buttonColor);

            final OfferwallFragment fragment = OfferwallFragment.getInstance(network.getClassName());
            transaction.add(ResourceIds.getIdResource(this, "layout_network_pages"), fragment);
            if (network == firstNetwork) {
                shownFragment = fragment;
            } else {
                transaction.hide(fragment);
            }

            Button tab = new Button(this);
            tab.setText(network.getLabel());
            tab.setTextColor(titleColor);
            tab.setBackgroundColor(buttonColor);
            tab.setCompoundDrawablesWithIntrinsicBounds(adapter.getIconDrawable(), null, null, null);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().beginTransaction().hide(shownFragment).show(fragment).commit();
                    shownFragment = fragment;
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        transaction.commit();

        report(SessionManager.getApiService().reportOfferwallView(unitId, unitInfo.getPrimaryNetwork()));
    }

    /**
     * The pager is hidden without sponsorship items. Otherwise the first two pages are made now,
     * and the next one each time the last made page is scrolled into view, since the count has
     * no bound.
     */
    private void showSponsorship(SponsorshipInfo sponsorship, String unitId) {
        View pager = findViewById(ResourceIds.getIdResource(this, "sv_sponsorship"));
        sponsorshipPages = (LinearLayout) findViewById(ResourceIds.getIdResource(this, "layout_sponsorship_pages"));
        sponsorshipAdapter = new SponsorshipPagerAdapter(this, sponsorship, unitId);
        if (sponsorship == null || sponsorshipAdapter.getCount() == 0) {
            pager.setVisibility(View.GONE);
            return;
        }
        addSponsorshipPage();
        addSponsorshipPage();
        pager.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollX + v.getWidth() >= sponsorshipPages.getWidth()) {
                    addSponsorshipPage();
                }
            }
        });
    }

    /**
     * Each page is as wide as the screen.
     */
    private void addSponsorshipPage() {
        int position = sponsorshipPages.getChildCount();
        if (position < sponsorshipAdapter.getCount()) {
            View page = (View) sponsorshipAdapter.instantiateItem(sponsorshipPages, position);
            page.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
        }
    }

    public static void onSponsorshipClick(String userTag, int itemId, int creativesId) {
        report(SessionManager.getApiService().reportSponsorshipClick(itemId));
    }

    public static void reportLocation(String location, int itemId, int creativesId) {
        report(SessionManager.getApiService().reportSponsorshipClick(itemId));
    }

    /**
     * Sends a view or click report, fire-and-forget; neither the response nor a failure is acted
     * on.
     */
    private static void report(HttpCall<Void> call) {
        SessionManager.getInstance().whenInitialized(call, new HttpCallback<Void>() {
            @Override
            public void onResponse(HttpCall<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(HttpCall<Void> call, Throwable t) {
            }
        });
    }

    /**
     * Shows the message in an alert; when finish is true, closing the alert closes this screen.
     */
    public void showSponsorshipError(int itemId, String message, final boolean finish) {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance("", message, "");
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finish) {
                    finish();
                }
            }
        });
        dialog.show(getFragmentManager(), "");
    }
}
