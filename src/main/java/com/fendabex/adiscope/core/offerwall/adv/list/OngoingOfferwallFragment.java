/*
 * Fills the shared items list from the hosting activity's cpa list, clearing it first so that each
 * refresh replaces the entries; the base list fragment then shows them and handles taps.
 */
package com.fendabex.adiscope.core.offerwall.adv.list;

import com.fendabex.adiscope.core.model.adv.AdvancedOfferwallItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;

import java.util.List;

public class OngoingOfferwallFragment extends OfferwallListFragment {

    public static OngoingOfferwallFragment newInstance() {
        return new OngoingOfferwallFragment();
    }

    @Override
    void loadItems() {
        items.clear();
        AdvancedOfferwallActivity act = (AdvancedOfferwallActivity)getActivity();
        List<AdvancedOfferwallItem> cpaList = act.getCpaList();
        for(AdvancedOfferwallItem item : cpaList) items.add(item);
    }
}
