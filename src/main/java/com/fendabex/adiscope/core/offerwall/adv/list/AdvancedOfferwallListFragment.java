/*
 * Shows a scrolling list of offers built from the host activity's data: sponsorship items first,
 * then at most five non-sponsored items from each of two offer lists, with a total-reward header
 * above them. reloadItems copies the activity's lists into the fragment's three lists, and the
 * inner adapter reads those lists directly, so every change to them must be followed by
 * notifyDataSetChanged. showItem drops one shown offer by group id and refreshes the list.
 * updateTotalReward sums all rewards into the header after each change. Clicks are routed by the
 * type of the row's view holder to a sponsorship screen or an offer screen.
 */
package com.fendabex.adiscope.core.offerwall.adv.list;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.adiscope.core.model.adv.AdvancedOfferwallItem;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.holder.CompactHolder;
import com.fendabex.adiscope.core.offerwall.adv.holder.OfferwallViewHolder;
import com.fendabex.adiscope.core.offerwall.adv.holder.RecommendTitleViewHolder;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallDialogs;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallUtils;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeManager;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThrottledItemClickListener;
import com.fendabex.adiscope.core.resource.DeviceUtil;
import com.fendabex.adiscope.core.resource.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class AdvancedOfferwallListFragment extends AbstractOfferwallDetailFragment {
    /**
     * These three lists are filled in place by reloadItems and shrunk by showItem. The adapter
     * indexes them in this order: sponsorship, primary, secondary.
     */
    private List<SponsorshipItem> sponsorshipItems = new ArrayList<>();
    private List<AdvancedOfferwallItem> primaryItems = new ArrayList<>();
    private List<AdvancedOfferwallItem> secondaryItems = new ArrayList<>();
    private ListView listView;
    private OfferwallListAdapter adapter;
    /**
     * Header holding the summed reward; the scroll listener hides it unless the list sits at its
     * very top.
     */
    private View totalRewardView;

    /**
     * Android recreates fragments through a public no-argument constructor, so one must exist.
     */
    public AdvancedOfferwallListFragment() {
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of AdvancedOfferwallListFragment.
     */    
    public static AdvancedOfferwallListFragment newInstance() {
        return new AdvancedOfferwallListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(ResourceIds.getLayoutResource(getActivity(), "nps_fragment_base_fragment"), container, false);
        totalRewardView = view.findViewById(ResourceIds.getIdResource(getActivity(), "layout_total_reward"));
        listView = (ListView) view.findViewById(ResourceIds.getIdResource(getActivity(), "list_content"));
        // Must run after listView and totalRewardView are assigned, since the listeners use both
        // fields.
        setListeners();

        View icon = view.findViewById(ResourceIds.getIdResource(getActivity(), "iv_lightning"));
        icon.setBackgroundResource(ThemeManager.getThemeResourceId(getActivity(), "_ic_lightning"));

        TextView reward = (TextView)view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_total_reward"));
        reward.setTextColor(ThemeManager.getBaseColor(getActivity()));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading waits until here because reloadItems casts getActivity() and updateTotalReward
        // calls getView(); both need the attached activity and the view made in onCreateView.
        reloadItems();
    }

    @Override
    public void loadContent() {
        // Rebuilds the three lists from the activity's current data. The existing adapter is
        // reused while the list view still holds it.
        reloadItems();
    }

    @Override
    public void showItem(AdvancedOfferwallItem item) {
        // Sponsored items are never in primaryItems or secondaryItems (fillItems skips them), so
        // they are ignored here. Only the first item with a matching group id is removed,
        // searching primaryItems before secondaryItems. Removed items are not refilled from the
        // source list.
        if (item != null && item.getSponsorshipItem() == null) {
            int groupId = item.getGroupId();

            if (primaryItems != null && primaryItems.size() > 0) {
                for (AdvancedOfferwallItem offer : primaryItems) {
                    if (offer.getGroupId() == groupId) {
                        // Returning at once is required: continuing the for-each loop after remove
                        // would make its iterator throw ConcurrentModificationException. The
                        // adapter is non-null here, because these lists only gain items in
                        // reloadItems, which also creates the adapter.
                        primaryItems.remove(offer);
                        adapter.notifyDataSetChanged();
                        updateTotalReward();
                        return;
                    }
                }
            }

            // Reached only when no primary item had the group id.
            if (secondaryItems != null && secondaryItems.size() > 0) {
                for (AdvancedOfferwallItem offer : secondaryItems) {
                    if (offer.getGroupId() == groupId) {
                        secondaryItems.remove(offer);
                        adapter.notifyDataSetChanged();
                        updateTotalReward();
                        return;
                    }
                }
            }
        }
    }

    private void setListeners() {
        // Only onScroll does anything; scroll state changes are ignored.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                                 final int totalItemCount) {
                // Show the total reward header only while the list is scrolled to the very top
                if (firstVisibleItem == 0) {
                    // getChildAt(0) is null when no row has been laid out yet. A top of 0 means
                    // the first row touches the top edge. When firstVisibleItem is above 0, the
                    // header keeps whatever visibility the last call gave it.
                    if (view.getChildAt(0) != null && view.getChildAt(0).getTop() == 0)
                        totalRewardView.setVisibility(View.VISIBLE);
                    else
                        totalRewardView.setVisibility(View.INVISIBLE);
                }
            }
        });
        listView.setOnItemClickListener(new ThrottledItemClickListener() {
            @Override
            public void onThrottledItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The holder in the row's tag decides which screen opens. A view carrying none of
                // these holders, such as a row without one, starts nothing.
                Object tag = view.getTag();
                if (tag instanceof CompactHolder) {
                    // No header views are added, so the list position equals the adapter position
                    // and can be passed straight to adapter.getItem.
                    OfferwallDialogs.startSponsorshipActivity(AdvancedOfferwallListFragment.this.getActivity(), 0
                            , (SponsorshipItem) AdvancedOfferwallListFragment.this.adapter.getItem(position)
                            , AdvancedOfferwallActivity.getUnitId());
                } else if (tag instanceof RecommendTitleViewHolder
                        || tag instanceof OfferwallViewHolder) {
                    // Both the recommend-title row and ordinary offer rows hold
                    // AdvancedOfferwallItem objects, so they share this branch.
                    OfferwallDialogs.startOfferwallItemActivity(AdvancedOfferwallListFragment.this.getActivity(), 0
                            , (AdvancedOfferwallItem) AdvancedOfferwallListFragment.this.adapter.getItem(position)
                            , AdvancedOfferwallActivity.getUnitId());
                }
            }
        });
    }

    /**
     * Precondition: the host activity is an AdvancedOfferwallActivity, or these casts throw
     * ClassCastException. Each call replaces the previous contents of all three lists.
     */
    private void reloadItems() {
        sponsorshipItems.clear();
        for (SponsorshipItem item : ((AdvancedOfferwallActivity) getActivity()).getSponsorshipList())
            sponsorshipItems.add(item);

        // Primary items come from the offerwall list and secondary items from the CPA list. Each
        // is capped at five by fillItems.
        fillItems(primaryItems, ((AdvancedOfferwallActivity) getActivity()).getOfferwallList());
        fillItems(secondaryItems, ((AdvancedOfferwallActivity) getActivity()).getCpaList());

        // When all three lists are empty the adapter is not created, and the list is hidden; an
        // adapter made before is told of the change, as the hidden list is still laid out.
        if (sponsorshipItems.size() <= 0 && primaryItems.size() <= 0 && secondaryItems.size() <= 0) {
            listView.setVisibility(View.INVISIBLE);
            if (adapter != null) adapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.VISIBLE);
            // The footer is added together with the adapter, so it is added only once per list
            // view across reloads, and a recreated view gets them again.
            if (adapter == null || listView.getAdapter() == null) {
                // The first reload on a given list view lands here. Later reloads go to
                // notifyDataSetChanged, unless onCreateView has made a new list view that holds no
                // adapter yet.
                adapter = new OfferwallListAdapter(getActivity());
                listView.setAdapter(adapter);

                View footer = getActivity().getLayoutInflater()
                        .inflate(ResourceIds.getLayoutResource(getActivity(), "nps_list_footer_offerwall"), null, false);
                // The footer is inflated with a null root, since addFooterView supplies the
                // parent. getCount does not include it.
                listView.addFooterView(footer);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        updateTotalReward();
    }

    /**
     * Totals the rewards of every item currently in the three lists and writes the formatted total
     * into the header text view.
     */
    private void updateTotalReward() {
        long totalAmount = 0;
        String unit = "";

        // Sponsorship amounts count toward the total but never supply the unit.
        for (SponsorshipItem item : sponsorshipItems)
            totalAmount += item.getRewardAmount();
        for (AdvancedOfferwallItem item : primaryItems) {
            totalAmount += item.getRewardAmount();
            // The unit is taken from the first primary or secondary item whose unit is non-empty.
            // If there are none, the unit stays an empty string.
            unit = TextUtils.isEmpty(unit) ? item.getRewardUnit() : unit;
        }
        for (AdvancedOfferwallItem item : secondaryItems) {
            totalAmount += item.getRewardAmount();
            unit = TextUtils.isEmpty(unit) ? item.getRewardUnit() : unit;
        }

        // Example: sponsorships worth 100 and 20 plus two primary items worth 50 each give
        // totalAmount 220. It is formatted with the first non-empty primary unit.
        String rewardString = OfferwallUtils.formatReward(totalAmount, unit);
        // getView() is non-null here because every caller runs after onCreateView has returned the
        // fragment's view.
        TextView rewardAmtView = (TextView)getView().findViewById(ResourceIds.getIdResource(getActivity(), "tv_total_reward"));
        rewardAmtView.setText(rewardString);
    }

    // Copies at most five items without a sponsorship from the source list
    private void fillItems(List<AdvancedOfferwallItem> destItems, List<AdvancedOfferwallItem> srcItems) {
        destItems.clear();
        // The loop stops once five items are copied or the source runs out. Example: with 8 source
        // items where indices 1 and 3 carry a sponsorship, indices 0, 2, 4, 5 and 6 are copied and
        // index 7 is never read.
        for (int i = 0; i < srcItems.size() && destItems.size() < 5; i++) {
            if (srcItems.get(i).getSponsorshipItem() == null)
                destItems.add(srcItems.get(i));
        }
    }

    /**
     * Adapter over the fragment's three lists. It keeps no copy of them, so its count and items
     * always reflect their current contents.
     */
    public class OfferwallListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public OfferwallListAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The footer is not counted; the ListView adds it outside this adapter.
            return AdvancedOfferwallListFragment.this.sponsorshipItems.size()
                    + AdvancedOfferwallListFragment.this.primaryItems.size()
                    + AdvancedOfferwallListFragment.this.secondaryItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Example: with 2 sponsorships, 3 primary and 4 secondary items, position 6 is not a
            // sponsorship position. Subtracting 2 gives 4, which is not below 3, so subtracting 3
            // gives secondaryItems.get(1).
            Object item = null;
            if (isSponsorshipPosition(position))
                item = AdvancedOfferwallListFragment.this.sponsorshipItems.get(position);
            else {
                position -= AdvancedOfferwallListFragment.this.sponsorshipItems.size();
                if (position < AdvancedOfferwallListFragment.this.primaryItems.size())
                    item = AdvancedOfferwallListFragment.this.primaryItems.get(position);
                else {
                    position -= AdvancedOfferwallListFragment.this.primaryItems.size();
                    item = AdvancedOfferwallListFragment.this.secondaryItems.get(position);
                }
            }
            return item;
        }

        private boolean isSponsorshipPosition(int position) {
            return position < AdvancedOfferwallListFragment.this.sponsorshipItems.size();
        }

        /**
         * The row right after the last sponsorship is the first non-sponsored item. That is the
         * first primary item, or the first secondary item when primaryItems is empty, and it gets
         * the recommend-title layout. With no sponsorships, position 0 is this row.
         */
        private boolean isRecommendTitlePosition(int position) {
            return position == AdvancedOfferwallListFragment.this.sponsorshipItems.size();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever showItem or reloadItems
            // changes the lists.
            return position;
        }

        /**
         * Builds a sponsorship row and stores a CompactHolder in its tag. That tag is what the
         * click listener and getView use to recognise the row type.
         */
        private View createSponsorshipView(ViewGroup parent) {
            View convertView = inflater.inflate(ResourceIds.getLayoutResource(AdvancedOfferwallListFragment.this.getActivity(), "nps_list_item_sponsorship")
                    , parent, false);

            FrameLayout fl = (FrameLayout) convertView.findViewById(ResourceIds.getIdResource(AdvancedOfferwallListFragment.this.getActivity(), "layout_sponsorship_item_frame"));
            fl.setForeground(AdvancedOfferwallListFragment.this.getResources().getDrawable(ResourceIds.getDrawableResource(AdvancedOfferwallListFragment.this.getActivity(), "nps_bg_layout_pressed_btn")));

            // The frame's height is set to the screen width in pixels, so its size tracks the
            // device rather than the layout file.
            convertView.findViewById(ResourceIds.getIdResource(AdvancedOfferwallListFragment.this.getActivity(), "layout_sponsorship_item_frame")).getLayoutParams().height =
                    DeviceUtil.getScreenWidth(AdvancedOfferwallListFragment.this.getActivity());

            CompactHolder holder = new CompactHolder();
            holder.icon = (ImageView) convertView.findViewById(ResourceIds.getIdResource(AdvancedOfferwallListFragment.this.getActivity(), "iv_main_image"));
            holder.divider = convertView.findViewById(ResourceIds.getIdResource(AdvancedOfferwallListFragment.this.getActivity(), "view_campaign_type"));
            holder.title = (TextView) convertView.findViewById(ResourceIds.getIdResource(AdvancedOfferwallListFragment.this.getActivity(), "tv_title"));
            holder.subtitle = (TextView) convertView.findViewById(ResourceIds.getIdResource(AdvancedOfferwallListFragment.this.getActivity(), "tv_description"));
            // The holder fields do not match the view ids: reward points at tv_sub_title and shows
            // the payment condition. status, set just below, points at tv_reward and shows the
            // formatted reward.
            holder.reward = (TextView) convertView.findViewById(ResourceIds.getIdResource(AdvancedOfferwallListFragment.this.getActivity(), "tv_sub_title"));

            holder.status = (TextView) convertView.findViewById(ResourceIds.getIdResource(AdvancedOfferwallListFragment.this.getActivity(), "tv_reward"));
            holder.status.setBackgroundResource(ThemeManager.getThemeResourceId(AdvancedOfferwallListFragment.this.getActivity(), "_bg_round"));
            holder.status.setTextColor(ThemeManager.getThemeColor(AdvancedOfferwallListFragment.this.getActivity(), "_btn_text_color"));

            convertView.setTag(holder);
            return convertView;
        }

        /**
         * Same pattern as the sponsorship row, but with a RecommendTitleViewHolder tag and the
         * recommend-title layout. Its reward badge gets the themed background and text colour.
         */
        private View createRecommendTitleView(ViewGroup parent) {
            View convertView = inflater.inflate(ResourceIds.getLayoutResource(AdvancedOfferwallListFragment.this.getActivity(), "nps_list_item_recommend_title_item")
                    , parent, false);

            FrameLayout fl = (FrameLayout) convertView.findViewById(ResourceIds.getIdResource(AdvancedOfferwallListFragment.this.getActivity(), "layout_offerwall_item_frame"));
            fl.setForeground(AdvancedOfferwallListFragment.this.getResources().getDrawable(ResourceIds.getDrawableResource(AdvancedOfferwallListFragment.this.getActivity(), "nps_bg_layout_pressed_btn")));

            RecommendTitleViewHolder holder = new RecommendTitleViewHolder();
            holder.icon = (ImageView) convertView.findViewById(ResourceIds.getIdResource(AdvancedOfferwallListFragment.this.getActivity(), "iv_icon"));
            holder.title = (TextView) convertView.findViewById(ResourceIds.getIdResource(AdvancedOfferwallListFragment.this.getActivity(), "tv_title"));
            holder.divider = convertView.findViewById(ResourceIds.getIdResource(AdvancedOfferwallListFragment.this.getActivity(), "view_campaign_type"));
            holder.subtitle = (TextView) convertView.findViewById(ResourceIds.getIdResource(AdvancedOfferwallListFragment.this.getActivity(), "tv_sub_title"));
            holder.reward = (TextView) convertView.findViewById(ResourceIds.getIdResource(AdvancedOfferwallListFragment.this.getActivity(), "tv_reward"));

            holder.reward.setBackgroundResource(ThemeManager.getThemeResourceId(AdvancedOfferwallListFragment.this.getActivity(), "_bg_round"));
            holder.reward.setTextColor(ThemeManager.getThemeColor(AdvancedOfferwallListFragment.this.getActivity(), "_btn_text_color"));
            convertView.setTag(holder);
            return convertView;
        }

        /**
         * Builds an ordinary offer row with an OfferwallViewHolder tag. Its views are bound to the
         * same ids as the recommend-title row, only the layout differs.
         */
        private View createOfferwallView(ViewGroup parent) {
            View convertView = inflater.inflate(ResourceIds.getLayoutResource(AdvancedOfferwallListFragment.this.getActivity(), "nps_list_item_offerwall")
                    , parent, false);

            FrameLayout fl = (FrameLayout) convertView.findViewById(ResourceIds.getIdResource(AdvancedOfferwallListFragment.this.getActivity(), "layout_offerwall_item_frame"));
            fl.setForeground(AdvancedOfferwallListFragment.this.getResources().getDrawable(ResourceIds.getDrawableResource(AdvancedOfferwallListFragment.this.getActivity(), "nps_bg_layout_pressed_btn")));

            OfferwallViewHolder holder = new OfferwallViewHolder();
            holder.icon = (ImageView) convertView.findViewById(ResourceIds.getIdResource(AdvancedOfferwallListFragment.this.getActivity(), "iv_icon"));
            holder.title = (TextView) convertView.findViewById(ResourceIds.getIdResource(AdvancedOfferwallListFragment.this.getActivity(), "tv_title"));
            holder.divider = convertView.findViewById(ResourceIds.getIdResource(AdvancedOfferwallListFragment.this.getActivity(), "view_campaign_type"));
            holder.subtitle = (TextView) convertView.findViewById(ResourceIds.getIdResource(AdvancedOfferwallListFragment.this.getActivity(), "tv_sub_title"));
            holder.reward = (TextView) convertView.findViewById(ResourceIds.getIdResource(AdvancedOfferwallListFragment.this.getActivity(), "tv_reward"));

            holder.reward.setBackgroundResource(ThemeManager.getThemeResourceId(AdvancedOfferwallListFragment.this.getActivity(), "_bg_round"));
            holder.reward.setTextColor(ThemeManager.getThemeColor(AdvancedOfferwallListFragment.this.getActivity(), "_btn_text_color"));
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is created only when none is offered for reuse. Its kind is chosen in
            // the same order as the binding below: sponsorship, then recommend title, then
            // ordinary offer.
            if (convertView == null) {
                if (isSponsorshipPosition(position))
                    convertView = createSponsorshipView(parent);
                else if (isRecommendTitlePosition(position))
                    convertView = createRecommendTitleView(parent);
                else
                    convertView = createOfferwallView(parent);
            }

            if (isSponsorshipPosition(position)) {
                // The adapter declares no separate view types, so the ListView may offer a
                // recycled row of the wrong kind. A tag mismatch means a new row of the right kind
                // is built instead.
                if (convertView.getTag() instanceof CompactHolder == false)
                    convertView = createSponsorshipView(parent);

                CompactHolder holder = (CompactHolder) convertView.getTag();
                SponsorshipItem item = (SponsorshipItem) getItem(position);

                // The holder records the position it was bound to, and the holder itself is passed
                // to loadImage together with the image view.
                holder.position = position;
                holder.title.setText(item.getAdvertiserName());
                holder.subtitle.setText(item.getEventDetail());
                // Sponsorship rows use getItemTypeIcon, while both offer row kinds use
                // getItemTypeDarkIcon for the same ad type.
                holder.divider.setBackgroundResource(OfferwallUtils.getItemTypeIcon(AdvancedOfferwallListFragment.this.getActivity(), item.getAdType()));

                holder.reward.setText(item.getPaymentCondition());
	            holder.status.setText(OfferwallUtils.formatReward(item));

                OfferwallUtils.loadImage(holder.icon, item.getMainImgUrl(), holder);
            } else if (isRecommendTitlePosition(position)) {
                if (convertView.getTag() instanceof RecommendTitleViewHolder == false)
                    convertView = createRecommendTitleView(parent);

                RecommendTitleViewHolder holder = (RecommendTitleViewHolder) convertView.getTag();
                AdvancedOfferwallItem item = (AdvancedOfferwallItem) getItem(position);

                holder.position = position;
                // The recycled icon view is first reset to a fixed drawable, and only then is
                // loadImage given the item's icon URL.
                holder.icon.setImageResource(ResourceIds.getDrawableResource(AdvancedOfferwallListFragment.this.getActivity(), "nps_ic_face_rectangle"));
                holder.title.setText(item.getTitle());
                holder.divider.setBackgroundResource(OfferwallUtils.getItemTypeDarkIcon(AdvancedOfferwallListFragment.this.getActivity(), item.getAdType()));
                holder.subtitle.setText(item.getActionDescription());
                holder.reward.setText(OfferwallUtils.formatReward(item));

                OfferwallUtils.loadImage(holder.icon, item.getIconUrl(), holder);
            } else {
                // As for the other kinds, a recycled sponsorship or title row is replaced rather
                // than rebound as an offer row.
                if (convertView.getTag() instanceof OfferwallViewHolder == false)
                    convertView = createOfferwallView(parent);

                OfferwallViewHolder holder = (OfferwallViewHolder) convertView.getTag();
                AdvancedOfferwallItem item = (AdvancedOfferwallItem) getItem(position);

                holder.position = position;
                holder.icon.setImageResource(ResourceIds.getDrawableResource(AdvancedOfferwallListFragment.this.getActivity(), "nps_ic_face_rectangle"));
                holder.title.setText(item.getTitle());
                holder.divider.setBackgroundResource(OfferwallUtils.getItemTypeDarkIcon(AdvancedOfferwallListFragment.this.getActivity(), item.getAdType()));
                holder.subtitle.setText(item.getActionDescription());
                holder.reward.setText(OfferwallUtils.formatReward(item));

                OfferwallUtils.loadImage(holder.icon, item.getIconUrl(), holder);
            }
            // The returned view may differ from the convertView passed in, whenever a replacement
            // row had to be built above.
            return convertView;
        }
    }
}
