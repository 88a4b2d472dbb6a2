/*
 * Shows the detail screen for one advanced offerwall item taken from the host activity's intent,
 * and acts on taps of its reward label or OK button. Once the view is inflated, onActivityCreated
 * fills the views and then attaches throttled click handlers. The processing status from the
 * intent chooses the sticker, whether the buttons are active, and what a tap does. A tap either
 * launches an installed CPI app and reports completion to the server, or hands the item to
 * OfferwallUtils to request its landing page.
 */
package com.fendabex.adiscope.core.offerwall.adv.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fendabex.adiscope.core.AdiscopeManager;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.core.http.HttpCall;
import com.fendabex.adiscope.core.http.HttpCallback;
import com.fendabex.adiscope.core.http.Response;
import com.fendabex.adiscope.core.model.adv.AdType;
import com.fendabex.adiscope.core.model.adv.AdvancedOfferwallItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.act.CommonActivity;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallDialogs;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallUtils;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeManager;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThrottledClickListener;
import com.fendabex.adiscope.core.resource.DeviceUtil;
import com.fendabex.adiscope.core.resource.ResourceIds;
import com.fendabex.adiscope.core.support.v4.app.Fragment;

public class AdvancedDetailFragment extends Fragment {

    View layoutItem;
    ImageView iconView;
    TextView titleView;
    View campaignTypeView;
    TextView subTitleView;
    TextView rewardView;
    ImageView stickerView;
    TextView descriptionView;
    Button okButton;
    private AdvancedOfferwallItem item;
    private String unitId;
    /**
     * Read from BUNDLE_PROCESSING_STATUS with default 0. Status 1 with a CPI type enables the
     * install check; 2 and 3 hide the OK button and disable the reward label; 3 also greys the
     * label.
     */
    private int processingStatus = 0;
    /**
     * Last scroll state applied to the activity title, so the title is rewritten only when that
     * state changes.
     */
    boolean scrolled = false;

    public static AdvancedDetailFragment newInstance() {
        return new AdvancedDetailFragment();
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name at run time, not through a generated R constant.
        return inflater.inflate(ResourceIds.getLayoutResource(getActivity(), "nps_fragment_detail_offerwall"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // bindViews must run first, because bindClicks sets listeners on the views it finds.
        super.onActivityCreated(savedInstanceState);

        bindViews();
        bindClicks();
    }

    private void bindViews() {
        View view = getView();

        layoutItem = view.findViewById(ResourceIds.getIdResource(getActivity(), "layout_offerwall_item"));
        iconView = view.findViewById(ResourceIds.getIdResource(getActivity(), "iv_icon"));
        titleView = view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_title"));
        campaignTypeView = view.findViewById(ResourceIds.getIdResource(getActivity(), "view_campaign_type"));
        subTitleView = view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_sub_title"));
        rewardView = view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_reward"));
        stickerView = view.findViewById(ResourceIds.getIdResource(getActivity(), "iv_sticker"));
        descriptionView = view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_description"));
        okButton = view.findViewById(ResourceIds.getIdResource(getActivity(), "btn_ok"));

        rewardView.setBackgroundResource(ThemeManager.getThemeResourceId(getActivity(), "_bg_round"));
        rewardView.setTextColor(ThemeManager.getThemeColor(getActivity(), "_btn_text_color"));
        okButton.setBackgroundResource(ThemeManager.get3StateButtonBackground(getActivity()));

        // Item and unit id are required; if either is missing the activity is finished and binding
        // stops here.
        if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
            this.item = (AdvancedOfferwallItem) getActivity().getIntent().getSerializableExtra("BUNDLE_OFFERWALL_ITEM");
            this.unitId = getActivity().getIntent().getStringExtra("BUNDLE_UNIT_ID");
            this.processingStatus = getActivity().getIntent().getIntExtra("BUNDLE_PROCESSING_STATUS", 0);

            if (item == null || TextUtils.isEmpty(unitId)) {
                getActivity().finish();
                return;
            }
        }

        if (item.getTitle() != null) {
            titleView.setText(item.getTitle());
        }
        if (item.getAdType() != null) {
            campaignTypeView.setBackgroundResource(OfferwallUtils.getItemTypeDarkIcon(getActivity(), item.getAdType()));
        }
        if (item.getActionDescription() != null) {
            subTitleView.setText(item.getActionDescription());
        }
        rewardView.setText(OfferwallUtils.formatReward(item));
        if (item.getDescription() != null) {
            descriptionView.setText(item.getDescription());
        }

        // A placeholder icon is set before the load of the item's icon is started.
        iconView.setImageResource(
                ResourceIds.getDrawableResource(getActivity(), "nps_ic_face_rectangle")
        );
        OfferwallUtils.loadImage(iconView, item.getIconUrl(), null);

        layoutItem.setBackgroundColor(getResources().getColor(
                ResourceIds.getColorResource(getActivity(), "nps_gray")
        ));
        rewardView.setEnabled(true);

        // The sticker depends only on the processing status.
        stickerView.setImageResource(OfferwallUtils.getStickerIcon(getActivity(), processingStatus));
        if (processingStatus == 2 || processingStatus == 3) {
            okButton.setVisibility(View.GONE);
            rewardView.setEnabled(false);
        }

        // For example, status 1 with a CPI item relabels the OK button, while status 3 keeps the
        // button hidden and swaps the label to a grey background and text.
        if (processingStatus == 1) {
            // CPI items get the check-install label
            if (AdType.isOfferwallCPI(item.getAdType())) {
                okButton.setText(getString(ResourceIds.getStringResource(getActivity(), "nps_offerwall_check_install")));
            }
        } else if (processingStatus == 3) {
            rewardView.setBackgroundResource(ResourceIds.getDrawableResource(getActivity(), "nps_bg_gray_roundrect"));
            rewardView.setTextColor(
                    getResources().getColor(ResourceIds.getColorResource(getActivity(), "nps_text_gray_gray_black2"))
            );
        }

        // Resets scroll state to match the default detail title set just below; the cast requires
        // the host to be a CommonActivity.
        scrolled = false;
        ((CommonActivity) getActivity()).setActivityTitle(
                getString(ResourceIds.getStringResource(getActivity(), "nps_offerwall_detail_title"))
        );

        final ScrollView scrollView = getView().findViewById(ResourceIds.getIdResource(getActivity(), "scroll_view"));
        // Every scroll event reports whether the view is away from the top; updateTitleOnScroll
        // ignores repeats.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                updateTitleOnScroll(scrollView.getScrollY() > 0);
            }
        });
    }

    private void bindClicks() {
        rewardView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                onActionClick();
            }
        });
        okButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                onActionClick();
            }
        });
    }

    /**
     * Switches the activity title between the item title when scrolled and the default detail
     * title at the top. Scrolling from 0 to 40 sets the item title once; further scrolling to 80
     * changes nothing.
     */
    private void updateTitleOnScroll(boolean scrolled) {
        if (this.scrolled != scrolled) {
            String title = scrolled ? item.getTitle() :
                    getString(ResourceIds.getStringResource(getActivity(), "nps_offerwall_detail_title"));
            ((TextView) getActivity().findViewById(ResourceIds.getIdResource(getActivity(),
                    "tv_activity_title"))).setText(title);
            this.scrolled = scrolled;
        }
    }

    /**
     * The app is launched only when all three hold: status 1, a CPI ad type and the package
     * already installed. Completion is reported only if that launch succeeds. Every other case
     * requests the landing page with the current status.
     */
    private void onActionClick() {
        if (processingStatus == 1 && AdType.isOfferwallCPI(item.getAdType()) && DeviceUtil.isPackageInstalled(getActivity(), item.getPackageName())) {
            if (DeviceUtil.launchApp(getActivity(), item.getPackageName())) {
                submitInstallCheck();
            }
        } else {
            OfferwallUtils.requestLanding(getActivity(), unitId, item, processingStatus);
        }
    }

    /**
     * Reports the completed offer with the user id, the item's network, campaign key and group id,
     * and the device id with an empty default.
     */
    private void submitInstallCheck() {
        String telephonyDeviceId = DeviceUtil.getTelephonyDeviceId(getContext(), "");
        HttpCall<Void> call = SessionManager.getApiService()
                .completeOffer(AdiscopeManager.getInstance().getEncodedUserId(),
                        this.item.getNetwork(),
                        telephonyDeviceId,
                        this.item.getCampaignKey(),
                        this.item.getGroupId()
                );
        SessionManager.getInstance().whenInitialized(call, new HttpCallback<Void>() {
            @Override
            public void onResponse(HttpCall<Void> call, Response<Void> response) {
                // The user may have left the screen before the answer came: a success is still
                // counted, and there is no screen left to close or to show a dialog on.
                if (response.isSuccessful()) {
                    AdvancedOfferwallActivity.incrementRefreshCount();
                    if (getActivity() != null) {
                        AdvancedDetailFragment.this.getActivity().finish();
                    }
                } else if (getActivity() != null) {
                    // The HTTP status code is shown after "server: " in the error dialog.
                    OfferwallDialogs.showUnknownErrorDialog(getActivity(), "server: " + response.getCode());
                }
            }

            @Override
            public void onFailure(HttpCall<Void> call, Throwable e) {
                if (getActivity() != null) {
                    // Transport failures show the generic server error dialog, but only while the
                    // fragment is still attached.
                    OfferwallDialogs.showServerErrorDialog(getActivity());
                }
            }
        });
    }

}
