/*
 * Fills the shared items list with the hosting activity's offerwall list, so the base list
 * fragment shows those entries; items is cleared first, so each refresh replaces the entries
 * rather than appending to them.
 */
package com.fendabex.adiscope.core.offerwall.adv.list;

import com.fendabex.adiscope.core.model.adv.AdvancedOfferwallItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;

import java.util.List;

public class CompletedOfferwallFragment extends OfferwallListFragment {

    public static CompletedOfferwallFragment newInstance() {
        return new CompletedOfferwallFragment();
    }

    @Override
    void loadItems() {
        items.clear();
        AdvancedOfferwallActivity act = (AdvancedOfferwallActivity)getActivity();
        List<AdvancedOfferwallItem> offerwallList = act.getOfferwallList();
        for(AdvancedOfferwallItem item : offerwallList) items.add(item);
    }
}
