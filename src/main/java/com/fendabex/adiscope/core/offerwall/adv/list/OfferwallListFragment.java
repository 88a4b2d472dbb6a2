/*
 * Base for fragments that list AdvancedOfferwallItem entries taken from the hosting activity.
 * Subclasses fill the shared items list in loadItems, and refresh then runs loadItems followed by
 * updateList. Refresh runs both when the activity is created and whenever loadContent is called.
 * The adapter reads items directly, so list changes appear after notifyDataSetChanged. Tapping a
 * row opens a sponsorship or offerwall item activity, and showItem removes the entry matching a
 * given item.
 */
package com.fendabex.adiscope.core.offerwall.adv.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.adiscope.core.model.adv.AdvancedOfferwallItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.holder.ListHolder;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallDialogs;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallUtils;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeManager;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThrottledItemClickListener;
import com.fendabex.adiscope.core.resource.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public abstract class OfferwallListFragment extends AbstractOfferwallDetailFragment {

    protected ListView listView;
    protected OfferwallItemAdapter adapter;
    /**
     * Created once and cleared and refilled in place by subclasses, so the adapter always reads
     * this same list object.
     */
    protected List<AdvancedOfferwallItem> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(ResourceIds.getLayoutResource(getActivity(), "nps_fragment_base_fragment"), container, false);

        listView = (ListView)rootView.findViewById(ResourceIds.getIdResource(getActivity(), "list_content"));
        // The click position is used directly as an index into items through the adapter.
        listView.setOnItemClickListener(new ThrottledItemClickListener() {
            @Override
            public void onThrottledItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdvancedOfferwallItem item =  adapter.getItemAt(position);
                if(item.getSponsorshipItem() != null) {
                    // Both activities are started with request code 0 and the activity's unit id.
                    OfferwallDialogs.startSponsorshipActivity(getActivity(), 0, item.getSponsorshipItem(), AdvancedOfferwallActivity.getUnitId());
                }
                else {
                    OfferwallDialogs.startOfferwallItemActivity(getActivity(), 0, item, AdvancedOfferwallActivity.getUnitId());
                }
            }
        });


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The subclasses' loadItems reads its lists from the hosting activity, so the first load
        // runs here, once that activity is created.
        refresh();
    }

    @Override
    public void loadContent() {
        refresh();
    }

    /**
     * Removes the first entry matching the given item: by sponsorship item id when the item has
     * one, otherwise by group id. A null item or an empty list changes nothing.
     */
    @Override
    public void showItem(AdvancedOfferwallItem item) {
        if(item != null) {
            if(item.getSponsorshipItem() != null) {
                int itemId = item.getSponsorshipItem().getItemId();
                if(items != null && items.size() > 0) {
                    for(AdvancedOfferwallItem offerwall : items) {
                        if(offerwall.getSponsorshipItem() != null) {
                            if(offerwall.getSponsorshipItem().getItemId() == itemId) {
                                // Breaking right after the removal keeps the for-each from
                                // advancing its iterator past a structural change, which would
                                // throw ConcurrentModificationException.
                                items.remove(offerwall);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
            else {
                int groupId = item.getGroupId();
                if(items != null && items.size() > 0) {
                    for(AdvancedOfferwallItem offerwall : items) {
                        // This branch compares group ids on every entry, including entries that
                        // have a sponsorship item.
                        if(offerwall.getGroupId() == groupId) {
                            items.remove(offerwall);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    private void refresh() {
        loadItems();
        updateList();
    }

    void updateList() {
        // The first non-empty load on a list view sets the adapter and adds the footer once. Later
        // loads only notify. An empty list is hidden with INVISIBLE, which keeps its space in the
        // layout and is still laid out, so the adapter is told of it too.
        if(items != null && items.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            if(adapter == null || listView.getAdapter() == null) {
                adapter = new OfferwallItemAdapter(getActivity());
                listView.setAdapter(adapter);
                View footer = getActivity().getLayoutInflater().inflate(ResourceIds.getLayoutResource(getActivity(), "nps_list_footer_offerwall"), null, false);
                listView.addFooterView(footer);
            }
            else adapter.notifyDataSetChanged();
        }
        else {
            listView.setVisibility(View.INVISIBLE);
            if(adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must refill items in place, not replace it, since the adapter holds no copy of its own.
     */
    abstract void loadItems();

    public class OfferwallItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public OfferwallItemAdapter(Context context) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        /**
         * Indexes items directly, so a position equal to items.size() or larger throws
         * IndexOutOfBoundsException.
         */
        public AdvancedOfferwallItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so they change whenever items are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated and its child views are cached in a ListHolder tag; a reused
            // convertView skips these lookups.
            if(convertView == null) {
                convertView = inflater.inflate(ResourceIds.getLayoutResource(getActivity(),"nps_list_item_offerwall"), parent, false);
                FrameLayout itemFrame = (FrameLayout)convertView.findViewById(ResourceIds.getIdResource(getActivity(),"layout_offerwall_item_frame"));
                // Puts the pressed-state drawable over the whole item frame.
                itemFrame.setForeground(getResources().getDrawable(ResourceIds.getDrawableResource(getActivity(), "nps_bg_layout_pressed_btn")));
                ListHolder listHolder = new ListHolder();

                listHolder.icon = (ImageView)convertView.findViewById(ResourceIds.getIdResource(getActivity(),"iv_icon"));
                listHolder.divider = convertView.findViewById(ResourceIds.getIdResource(getActivity(),"view_campaign_type"));
                listHolder.name = (TextView)convertView.findViewById(ResourceIds.getIdResource(getActivity(),"tv_title"));
                listHolder.reward = (TextView)convertView.findViewById(ResourceIds.getIdResource(getActivity(), "tv_sub_title"));
                listHolder.description = (TextView)convertView.findViewById(ResourceIds.getIdResource(getActivity(), "tv_reward"));
                listHolder.description.setBackgroundResource(ThemeManager.getThemeResourceId(getActivity(), "_bg_round"));
                listHolder.description.setTextColor(ThemeManager.getThemeColor(getActivity(), "_btn_text_color"));

                convertView.setTag(listHolder);
            }

            AdvancedOfferwallItem item = getItemAt(position);
            ListHolder listHolder = (ListHolder)convertView.getTag();
            listHolder.position = position;

            // The placeholder icon is set before loadImage, so a reused row does not keep showing
            // the previous row's icon.
            listHolder.icon.setImageResource(ResourceIds.getDrawableResource(getActivity(),"nps_ic_face_rectangle"));
            listHolder.name.setText(item.getTitle());
            listHolder.divider.setBackgroundResource(OfferwallUtils.getItemTypeDarkIcon(getActivity(), item.getAdType()));
            // The holder's reward view shows the action description, and its description view
            // shows the formatted reward.
            listHolder.reward.setText(item.getActionDescription());
            listHolder.description.setText(OfferwallUtils.formatReward(item));

            OfferwallUtils.loadImage(listHolder.icon, item.getIconUrl(), listHolder);

            return convertView;
        }
    }
}
