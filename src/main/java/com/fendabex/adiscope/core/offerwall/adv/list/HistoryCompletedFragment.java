/*
 * Lists the completed campaigns that the hosting offerwall activity holds, one row per campaign,
 * with a footer under the list. loadCampaigns runs on creation and on each loadContent call. It
 * stores the activity's list in the campaigns field and then either builds the adapter or tells it
 * the data changed. CompletedAdapter reads that same field through the enclosing instance, so
 * reassigning the field is what changes the rows. A tap on a row's frame opens the campaign's
 * detail screen, and a tap on its inquiry view opens an inquiry dialog.
 */
package com.fendabex.adiscope.core.offerwall.adv.list;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fendabex.adiscope.core.model.adv.AdvancedOfferwallItem;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.holder.DetailHolder;
import com.fendabex.adiscope.core.offerwall.adv.dialog.InquiryDialogFragment;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallDialogs;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallUtils;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeManager;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThrottledClickListener;
import com.fendabex.adiscope.core.resource.ResourceIds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryCompletedFragment extends AbstractOfferwallDetailFragment {

    public static HistoryCompletedFragment newInstance() {
        return new HistoryCompletedFragment();
    }

    private CompletedAdapter adapter;
    /**
     * Null until the first load, and replaced as a whole on every load. The adapter reads it on
     * each call instead of keeping its own copy.
     */
    List<CampaignDone> campaigns;

    /**
     * Set in onCreateView. loadCampaigns dereferences it without a check, which works when it runs
     * from onActivityCreated, since that comes after the view exists.
     */
    private ListView listView;

    public HistoryCompletedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceIds.getLayoutResource(getActivity(), "nps_fragment_history_completed"), container, false);
        listView = root.findViewById(ResourceIds.getIdResource(getActivity(), "list_content"));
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
    public void showItem(AdvancedOfferwallItem item) {

    }

    private void loadCampaigns() {
        // The host must be an AdvancedOfferwallActivity, or this cast throws. The returned list
        // replaces the field, and the adapter shows it once notified.
        campaigns = ((AdvancedOfferwallActivity)getActivity()).getDoneList();
        if (campaigns != null && campaigns.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            // The adapter and footer are set together, once per list view, so a later reload does
            // not add a second footer and a recreated view gets them again.
            if (adapter == null || listView.getAdapter() == null) {
                adapter = new CompletedAdapter(getActivity());
                listView.setAdapter(adapter);

                View view = getActivity().getLayoutInflater().inflate(ResourceIds.getLayoutResource(getActivity(), "nps_list_footer_history"), null, false);
                listView.addFooterView(view);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            // A null or empty list hides the view with INVISIBLE, which keeps its layout space. The
            // hidden list is still laid out, so the adapter is told that its data changed.
            listView.setVisibility(View.INVISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public class CompletedAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CompletedAdapter(Context context){
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            // A null list counts as zero rows, so the notify after a load that found nothing does
            // not throw.
            return campaigns == null ? 0 : campaigns.size();
        }

        @Override
        public Object getItem(int position) {
            return getCampaign(position);
        }

        /**
         * There is no range check here; positions come from the list view and stay below getCount.
         */
        public CampaignDone getCampaign(int position) {
            return campaigns.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row index, so the same campaign can get a different id after a
            // reload.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means a new row, which is inflated and has its views looked up
            // once into a DetailHolder tag. A recycled row skips to binding.
            View recycledView = convertView;
            if (recycledView == null) {
                recycledView = inflater.inflate(ResourceIds.getLayoutResource(getActivity(), "nps_list_item_history_completed"), parent, false);
                FrameLayout frameLayout = recycledView.findViewById(ResourceIds.getIdResource(getActivity(), "layout_offerwall_item_frame"));
                frameLayout.setForeground(getResources().getDrawable(ResourceIds.getDrawableResource(getActivity(), "nps_bg_layout_pressed_btn")));
                DetailHolder listHolder = new DetailHolder();

                listHolder.iconView = recycledView.findViewById(ResourceIds.getIdResource(getActivity(), "iv_icon"));
                listHolder.typeView = recycledView.findViewById(ResourceIds.getIdResource(getActivity(), "view_campaign_type"));
                listHolder.titleView = recycledView.findViewById(ResourceIds.getIdResource(getActivity(), "tv_title"));
                listHolder.subTitleView = recycledView.findViewById(ResourceIds.getIdResource(getActivity(), "tv_sub_title"));
                listHolder.rewardView = recycledView.findViewById(ResourceIds.getIdResource(getActivity(), "tv_reward"));
                // As the ids show, the holder's title field holds the date view and its subtitle
                // field holds the inquiry view.
                listHolder.title = recycledView.findViewById(ResourceIds.getIdResource(getActivity(), "tv_date"));
                listHolder.subtitle = recycledView.findViewById(ResourceIds.getIdResource(getActivity(), "tv_inquiry"));

                // Reward styling is the same for every completed row, so it is set once at
                // inflation and not on each bind.
                listHolder.rewardView.setBackgroundDrawable(null);
                listHolder.rewardView.setTextColor(ThemeManager.getBaseColor(getActivity()));
                listHolder.rewardView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                recycledView.setTag(listHolder);
            }

            final CampaignDone campaign = getCampaign(position);
            DetailHolder listHolder = (DetailHolder) recycledView.getTag();
            listHolder.position = position;
            // A fixed drawable is set on every bind, so a recycled row does not keep the previous
            // campaign's icon before loadImage runs.
            listHolder.iconView.setImageResource(ResourceIds.getDrawableResource(getActivity(), "nps_ic_face_rectangle"));
            listHolder.titleView.setText(campaign.getTitle());
            listHolder.typeView.setBackgroundResource(OfferwallUtils.getItemTypeDarkIcon(getActivity(), campaign.getAdType()));
            listHolder.subTitleView.setText(campaign.getActionDescription());
            listHolder.rewardView.setText(OfferwallUtils.formatReward(campaign));

            // Date takes milliseconds, so the done time is scaled by 1000: a done time of 90
            // becomes 90000 ms. It is printed in the default time zone as year.month.day
            // hour:minute.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            listHolder.title.setText(formatter.format(new Date(campaign.getDoneTime() * 1000L)));

            // Both listeners are reattached on every bind, because each one captures this
            // position's campaign. A recycled row must act on its new campaign.
            recycledView.findViewById(ResourceIds.getIdResource(getActivity(), "layout_offerwall_item_frame")).setOnClickListener(
                    new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick(View v) {
                            // A campaign with a sponsorship item opens the sponsorship screen with
                            // that item. Any other campaign opens the item screen with the
                            // campaign itself. Both calls pass 2 and the activity's unit id.
                            if (campaign.getSponsorshipItem() != null) {
                                OfferwallDialogs.startSponsorshipActivity(getActivity(),
                                        2, campaign.getSponsorshipItem(),
                                        AdvancedOfferwallActivity.getUnitId());
                            } else {
                                OfferwallDialogs.startOfferwallItemActivity(getActivity(),
                                        2, campaign,
                                        AdvancedOfferwallActivity.getUnitId());
                            }
                        }
                    }
            );

            // 상담요청하기 버튼
            listHolder.subtitle.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Each tap builds a new dialog for the captured campaign and shows it with an
                    // empty tag.
                    DialogFragment dialog = InquiryDialogFragment.newInstance(campaign);
                    dialog.show(getActivity().getFragmentManager(), "");
                }
            });

            // The holder is passed along with its position already set for this bind.
            OfferwallUtils.loadImage(listHolder.iconView, campaign.getIconUrl(), listHolder);
            return recycledView;
        }
    }
}
