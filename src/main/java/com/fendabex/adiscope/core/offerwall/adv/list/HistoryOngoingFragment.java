/*
 * Lists the campaigns that the host offerwall activity returns from getAttendedList, with a reward
 * badge on each row that depends on the campaign's status, plus a footer. loadCampaigns runs on
 * creation and on each loadContent call. It fetches the list into the campaigns field and then
 * builds or refreshes the adapter. When it first builds the adapter, it may show a dialog that the
 * user can hide for three days through a stored timestamp. OngoingAdapter and the row click
 * listener both read the campaigns field directly. Tapping a row goes through openCampaign, which
 * opens a sponsorship screen or an item screen.
 */
package com.fendabex.adiscope.core.offerwall.adv.list;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fendabex.adiscope.core.model.adv.AdType;
import com.fendabex.adiscope.core.model.adv.AdvancedOfferwallItem;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.holder.ListHolder;
import com.fendabex.adiscope.core.offerwall.adv.dialog.AlertDialogFragment;
import com.fendabex.adiscope.core.offerwall.adv.widget.NoOpDialogListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallDialogs;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallUtils;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeManager;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThrottledItemClickListener;
import com.fendabex.adiscope.core.resource.AppUtils;
import com.fendabex.adiscope.core.resource.ResourceIds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryOngoingFragment extends AbstractOfferwallDetailFragment {
    public static HistoryOngoingFragment newInstance() {
        return new HistoryOngoingFragment();
    }

    private OngoingAdapter adapter;
    /**
     * Starts as an empty list, but a load can replace it with null. getCount and loadCampaigns
     * both allow for that.
     */
    List<CampaignDone> campaigns = new ArrayList<>();

    private ListView listView;

    public HistoryOngoingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceIds.getLayoutResource(getActivity(), "nps_fragment_history_ongoing"), container, false);
        listView = root.findViewById(ResourceIds.getIdResource(getActivity(), "list_content"));
        // The click position indexes the campaigns field as it stands when the tap happens.
        listView.setOnItemClickListener(new ThrottledItemClickListener() {
            @Override
            public void onThrottledItemClick(AdapterView<?> parent, View view, int position, long id) {
                openCampaign(position, campaigns.get(position));
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCampaigns();
    }

    @Override
    public void loadContent() {
        loadCampaigns();
    }

    @Override
    public void showItem(AdvancedOfferwallItem advancedItem) {

    }

    private void loadCampaigns() {
        // The host must be an AdvancedOfferwallActivity, or this cast throws.
        campaigns = ((AdvancedOfferwallActivity)getActivity()).getAttendedList();
        if (campaigns != null && campaigns.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            // The adapter and footer are set together, once per list view, so a later reload does
            // not add a second footer and a recreated view gets them again.
            if (adapter == null || listView.getAdapter() == null) {
                adapter = new OngoingAdapter(getActivity());
                listView.setAdapter(adapter);

                View view = getActivity().getLayoutInflater().inflate(ResourceIds.getLayoutResource(getActivity(), "nps_list_footer_history"), null, false);
                listView.addFooterView(view);

                // The popup is tied to adapter creation. It is considered at most once per list
                // view, on the first load that finds campaigns.
                showDailyPopupIfNeeded();
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            // The hidden list is still laid out, so the adapter is told that its data changed.
            listView.setVisibility(View.INVISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    // Once the user opts out, the popup stays hidden on that day and the two days after it.
    private void showDailyPopupIfNeeded() {
        // Starts true, so with no stored timestamp (a stored value of 0) the dialog is shown.
        boolean showPopup = true;

        // Holds the time in milliseconds stored when the user confirmed with the option checked. A
        // value of 0 means it was never set or has been cleared.
        long pref = AppUtils.getLongPreference(getActivity(), "SHARED_OFFERWALL_OP1");

        if (pref != 0) {
            Calendar prefCal = Calendar.getInstance();
            prefCal.setTimeInMillis(pref);
            int prefDate1 = prefCal.get(Calendar.DAY_OF_YEAR);
            // Adding 24 hours twice gives the day-of-year numbers of the next two days. For
            // example, a timestamp on day 100 gives 100, 101 and 102. On day 101 the dialog stays
            // hidden; on day 103 it shows.
            prefCal.add(Calendar.HOUR_OF_DAY, 24);
            int prefDate2 = prefCal.get(Calendar.DAY_OF_YEAR);
            prefCal.add(Calendar.HOUR_OF_DAY, 24);
            int prefDate3 = prefCal.get(Calendar.DAY_OF_YEAR);
            int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

            if (prefDate1 == today || prefDate2 == today || prefDate3 == today) {
                showPopup = false;
            } else {
                // Once that window has passed, the stored time is cleared, so later loads skip the
                // date checks and show the dialog right away.
                AppUtils.putLongPreference(getActivity(), "SHARED_OFFERWALL_OP1", 0L);
            }
        }
        if (showPopup) {
            final AlertDialogFragment dialog = OfferwallDialogs.createErrorDialog(getActivity(), 20);
            dialog.showOption();
            // Only a positive click with isChecked true stores the current time. Any other outcome
            // leaves the preference as it was.
            dialog.setButtonListener(new NoOpDialogListener() {
                @Override
                public void onPositiveClick(DialogFragment dialog) {
                    if (((AlertDialogFragment)dialog).isChecked()) {
                        AppUtils.putLongPreference(getActivity(), "SHARED_OFFERWALL_OP1", System.currentTimeMillis());
                    }
                }
            });
            dialog.show(getActivity().getFragmentManager(), "");
        }
    }

    /**
     * The type is 1 for a valid campaign and 3 otherwise, matching typeValid and typeExpired in
     * the adapter. A sponsorship item takes priority over the ad type. Without one, only CPA and
     * CPI_E types open the item screen, and any other type opens nothing.
     */
    private void openCampaign(int position, CampaignDone campaignDone) {
        int type;
        if (campaignDone.isValid()) {
            type = 1;
        } else  {
            type = 3;
        }

        if (campaignDone.getSponsorshipItem() != null) {
            OfferwallDialogs.startSponsorshipActivity(getActivity(), type, campaignDone.getSponsorshipItem(), AdvancedOfferwallActivity.getUnitId());

        } else if (AdType.isOfferwallCPA(campaignDone.getAdType())) {
            OfferwallDialogs.startOfferwallItemActivity(getActivity(), type, campaignDone, AdvancedOfferwallActivity.getUnitId());
        } else if (AdType.isOfferwallCPI_E(campaignDone.getAdType())) {
            OfferwallDialogs.startOfferwallItemActivity(getActivity(), type, campaignDone, AdvancedOfferwallActivity.getUnitId());
        }
    }

    public class OngoingAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * These are the status codes for bindStatus; getView picks one for each row.
         */
        private final int typeValid = 1;
        private final int typeCpi = 2;
        private final int typeExpired = 3;

        public OngoingAdapter(Context context){
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            // A null list counts as zero rows, so a notify after an empty load does not throw.
            return campaigns == null ? 0 : campaigns.size();
        }

        @Override
        public Object getItem(int position) {
            return getCampaign(position);
        }

        public CampaignDone getCampaign(int position) {
            return campaigns.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View root = convertView;
            if (root == null) {
                // Views are looked up once at inflation and kept in a ListHolder tag, which
                // recycled rows reuse.
                root = inflater.inflate(ResourceIds.getLayoutResource(getActivity(), "nps_list_item_offerwall"), parent, false);
                FrameLayout frameLayout = root.findViewById(ResourceIds.getIdResource(getActivity(), "layout_offerwall_item_frame"));
                frameLayout.setForeground(getResources().getDrawable(ResourceIds.getDrawableResource(getActivity(), "nps_bg_layout_pressed_btn")));
                ListHolder listHolder = new ListHolder();

                listHolder.iconView = root.findViewById(ResourceIds.getIdResource(getActivity(), "iv_icon"));
                listHolder.titleView = root.findViewById(ResourceIds.getIdResource(getActivity(), "tv_title"));
                listHolder.typeView = root.findViewById(ResourceIds.getIdResource(getActivity(), "view_campaign_type"));
                listHolder.subTitleView = root.findViewById(ResourceIds.getIdResource(getActivity(), "tv_sub_title"));
                listHolder.rewardView = root.findViewById(ResourceIds.getIdResource(getActivity(), "tv_reward"));

                root.setTag(listHolder);
            }

            final CampaignDone campaign = getCampaign(position);
            ListHolder listHolder = (ListHolder) root.getTag();
            listHolder.position = position;
            // The fixed icon is reset on every bind, so a recycled row drops the previous
            // campaign's icon before loadImage runs.
            listHolder.iconView.setImageResource(ResourceIds.getDrawableResource(getActivity(), "nps_ic_face_rectangle"));

            listHolder.titleView.setText(campaign.getTitle());
            listHolder.typeView.setBackgroundResource(OfferwallUtils.getItemTypeDarkIcon(getActivity(), campaign.getAdType()));
            listHolder.subTitleView.setText(campaign.getActionDescription());

            // Validity is checked first, so an invalid campaign gets the expired badge whatever
            // its type. Only valid CPI campaigns get the nps_offerwall_check_install badge.
            if (campaign.isValid()) {
                if (AdType.isOfferwallCPI(campaign.getAdType())) {
                    bindStatus(typeCpi, listHolder, campaign);
                } else {
                    bindStatus(typeValid, listHolder, campaign);
                }
            } else {
                bindStatus(typeExpired, listHolder, campaign);
            }

            OfferwallUtils.loadImage(listHolder.iconView, campaign.getIconUrl(), listHolder);
            return root;
        }

        /**
         * Every case sets the background, text color and text together, because a recycled row may
         * still carry another status's styling. Setting only some of them would leave that styling
         * on this row. A type outside the three cases leaves the badge as it was.
         */
        private void bindStatus(int type, ListHolder listHolder, CampaignDone campaign) {
            switch (type) {
                case typeValid: // 적립
                    listHolder.rewardView.setBackgroundResource(ThemeManager.getThemeResourceId(getActivity(), "_bg_transparent_round"));
                    listHolder.rewardView.setTextColor(ThemeManager.getBaseColor(getActivity()));
                    listHolder.rewardView.setText(OfferwallUtils.formatReward(campaign));
                    break;
                case typeCpi: // CPI
                    // CPI rows use the themed round background and the theme's button text color
                    // instead of the base color.
                    listHolder.rewardView.setBackgroundResource(ThemeManager.getThemeResourceId(getActivity(), "_bg_round"));
                    listHolder.rewardView.setTextColor(ThemeManager.getThemeColor(getActivity(), "_btn_text_color"));
                    listHolder.rewardView.setText(getString(ResourceIds.getStringResource(getActivity(), "nps_offerwall_check_install")));
                    break;
                case typeExpired: // 만료
                    // Expired rows use fixed gray resources that do not follow the theme.
                    listHolder.rewardView.setBackgroundResource(ResourceIds.getDrawableResource(getActivity(), "nps_bg_gray_roundrect"));
                    listHolder.rewardView.setTextColor(getResources().getColor(ResourceIds.getColorResource(getActivity(), "nps_text_gray_gray_black2")));
                    listHolder.rewardView.setText(getString(ResourceIds.getStringResource(getActivity(), "nps_offerwall_expired")));
                    break;
                default:
                    break;
            }
        }
    }
}
