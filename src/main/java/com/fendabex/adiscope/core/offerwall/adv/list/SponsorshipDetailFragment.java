/*
 * Shows the detail screen for one sponsorship item taken from the host activity's intent, with a
 * square main image and a title bar that appears once the content scrolls. onActivityCreated fills
 * the views and then attaches throttled click handlers. Both back arrows finish the activity, and
 * taps on the reward label or OK button hand the item to OfferwallUtils for validation. The
 * processing status from the intent chooses the sticker, and values 2 and 3 hide the OK button and
 * disable the reward label.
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

import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallUtils;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeManager;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThrottledClickListener;
import com.fendabex.adiscope.core.resource.DeviceUtil;
import com.fendabex.adiscope.core.resource.ResourceIds;
import com.fendabex.adiscope.core.support.v4.app.Fragment;

public class SponsorshipDetailFragment extends Fragment {
    ImageView mainImageView;
    ImageView backArrowView;
    TextView titleView;
    TextView descriptionView;
    View campaignTypeView;
    TextView subTitleView;
    TextView rewardView;
    ImageView stickerView;
    TextView description1View;
    TextView description2View;
    Button okButton;
    private SponsorshipItem item;
    private String unitId;
    /**
     * Read from BUNDLE_PROCESSING_STATUS with default 0. Status 2 and 3 hide the OK button and
     * disable the reward label; 3 also greys the label.
     */
    private int processingStatus = 0;
    /**
     * Whether the detail title bar is currently shown; it starts false, so the first scroll away
     * from the top shows it.
     */
    boolean scrolled = false;

    /**
     * Returns the default SponsorshipDetailFragment
     *
     * @return SponsorshipDetailFragment
     */
    public static SponsorshipDetailFragment newInstance() {
        return new SponsorshipDetailFragment();
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.getLayoutResource(getActivity(), "nps_fragment_detail_sponsorship"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindViews();
        bindClicks();
    }

    private void bindViews() {
        View view = getView();

        mainImageView = view.findViewById(ResourceIds.getIdResource(getActivity(), "iv_main_image"));
        backArrowView = view.findViewById(ResourceIds.getIdResource(getActivity(), "iv_back_arrow"));
        titleView = view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_title"));
        descriptionView = view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_description"));
        campaignTypeView = view.findViewById(ResourceIds.getIdResource(getActivity(), "view_campaign_type"));
        subTitleView = view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_sub_title"));
        rewardView = view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_reward"));
        stickerView = view.findViewById(ResourceIds.getIdResource(getActivity(), "iv_sticker"));
        description1View = view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_description1"));
        description2View = view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_description2"));
        okButton = view.findViewById(ResourceIds.getIdResource(getActivity(), "btn_ok"));

        rewardView.setBackgroundResource(ThemeManager.getThemeResourceId(getActivity(), "_bg_round"));
        rewardView.setTextColor(ThemeManager.getThemeColor(getActivity(), "_btn_text_color"));
        okButton.setBackgroundResource(ThemeManager.get3StateButtonBackground(getActivity()));

        // Item and unit id are required; if either is missing the activity is finished and binding
        // stops here.
        if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
            this.item = (SponsorshipItem) getActivity().getIntent().getSerializableExtra("BUNDLE_SPONSORSHIP_ITEM");
            this.unitId = getActivity().getIntent().getStringExtra("BUNDLE_UNIT_ID");
            this.processingStatus = getActivity().getIntent().getIntExtra("BUNDLE_PROCESSING_STATUS", 0);

            if (item == null || TextUtils.isEmpty(unitId)) {
                getActivity().finish();
                return;
            }
        }

        // Height is set equal to the screen width, making the image frame square. For example, a
        // 1080 px wide screen gives a 1080 px tall frame.
        int w = DeviceUtil.getScreenWidth(getActivity());
        int h = w;
        getView().findViewById(ResourceIds.getIdResource(getActivity(), "layout_sponsorship_item_frame")).getLayoutParams().height = h;

        // Null fields leave whatever the layout defines in place.
        if (item.getMainImgUrl() != null) {
            OfferwallUtils.loadImage(mainImageView, item.getMainImgUrl(), null);
        }
        if (item.getAdvertiserName() != null) {
            titleView.setText(item.getAdvertiserName());
        }
        if (item.getEventDetail() != null) {
            descriptionView.setText(item.getEventDetail());
        }
        if (item.getAdType() != null) {
            campaignTypeView.setBackgroundResource(OfferwallUtils.getItemTypeIcon(getActivity(), item.getAdType()));
        }
        if (item.getPaymentCondition() != null) {
            subTitleView.setText(item.getPaymentCondition());
        }
        rewardView.setText(OfferwallUtils.formatReward(item));
        rewardView.setEnabled(true);

        if (item.getAttendInstruction() != null) {
            description1View.setText(item.getAttendInstruction());
        }
        if (item.getAttention() != null) {
            description2View.setText(item.getAttention());
        }

        if (processingStatus == 2 || processingStatus == 3) {
            okButton.setVisibility(View.GONE);
            rewardView.setEnabled(false);
        }


        // Uses the alternate sticker set, again chosen only by status.
        stickerView.setImageResource(OfferwallUtils.getStickerIconAlt(getActivity(), processingStatus));
        if (processingStatus == 3) {
            rewardView.setBackgroundResource(ResourceIds.getDrawableResource(getActivity(), "nps_bg_gray_roundrect"));
            rewardView.setTextColor(
                    getResources().getColor(ResourceIds.getColorResource(getActivity(), "nps_text_gray_gray_black2"))
            );
        }

        // The back arrow over the main image is shown here, not by the layout.
        backArrowView.setVisibility(View.VISIBLE);

        scrolled = false;
        // Fills the scrolled-state title bar now, so it is ready when updateTitleOnScroll shows
        // it.
        setDetailTitle(item.getAdvertiserName());

        final ScrollView scrollView = getView().findViewById(ResourceIds.getIdResource(getActivity(), "scroll_view"));
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                updateTitleOnScroll(scrollView.getScrollY() > 0);
            }
        });
    }

    private void bindClicks() {
        backArrowView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                getActivity().finish();
            }
        });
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
     * @param title detail title
     */
    public void setDetailTitle(String title) {
        // Sets the text of the scrolled-state title bar and makes its back arrow finish the
        // activity. It calls getView(), so it must run after the view has been created.
        TextView detailTitleView = getView().findViewById(ResourceIds.getIdResource(getActivity(), "tv_detail_title"));
        detailTitleView.setText(title);

        getView().findViewById(ResourceIds.getIdResource(getActivity(), "iv_detail_back_arrow"))
                .setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        getActivity().finish();
                    }
                });
    }

    /**
     * Shows the title bar once scrolled away from the top and hides it at the top; it acts only
     * when the state changes.
     */
    private void updateTitleOnScroll(boolean scrolled) {
        if (this.scrolled != scrolled) {
            getView().findViewById(ResourceIds.getIdResource(getActivity(), "layout_detail_title"))
                    .setVisibility(scrolled ? View.VISIBLE : View.GONE);

            this.scrolled = scrolled;
        }
    }

    /**
     * Every tap, whatever the status, goes to validateSponsorship, which receives the status with
     * the item and unit id.
     */
    private void onActionClick() {
        OfferwallUtils.validateSponsorship(getActivity(), unitId, item, processingStatus);
    }

}
