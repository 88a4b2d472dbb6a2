/*
 * Pages through sponsorship items for a unit, creating a SponsorshipOfferwallView for each page.
 * With more than one item it reports a huge page count and maps each position back onto the real
 * items with a modulo, so the pager seems to scroll without end.
 */
package com.fendabex.adiscope.core.offerwall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.adiscope.core.model.SponsorshipInfo;
import com.fendabex.adiscope.core.model.SponsorshipItem;
import com.fendabex.adiscope.core.support.v4.view.PagerAdapter;

public class SponsorshipPagerAdapter extends PagerAdapter {

    private SponsorshipInfo sponsorship;
    private Context context;

    private String unitId;

    public SponsorshipPagerAdapter(Context context, SponsorshipInfo info, String unitId) {
        this.context = context;
        this.sponsorship = info;
        this.unitId = unitId;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // 아이템이 여러 개이면 무한 스크롤을 위해 최대값을 반환한다.
    @Override
    public int getCount() {
        if (sponsorship.getItems() == null || sponsorship.getItems().size() == 0) {
            return 0;
        }

        // One item gives a single, non-looping page; two or more give Integer.MAX_VALUE pages.
        return getRealCount() == 1 ? 1 : Integer.MAX_VALUE;
    }

    public int getRealCount() {
        return sponsorship.getItems() == null ? 0 : sponsorship.getItems().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Wraps the position onto the real items. For example, with 3 items, position 7 shows
        // index 1.
        int index = position % getRealCount();
        SponsorshipItem item = sponsorship.getItems().get(index);
        // Builds a fresh view each time a page is created; destroyItem removes it from the
        // container.
        View view = new SponsorshipOfferwallView(context).bind(item, unitId);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
