/*
 * Declares the two hooks a detail fragment must provide: loading its content and showing one
 * offerwall item.
 */
package com.fendabex.adiscope.core.offerwall.adv.list;

import com.fendabex.adiscope.core.model.adv.AdvancedOfferwallItem;
import com.fendabex.adiscope.core.support.v4.app.Fragment;

abstract public class AbstractOfferwallDetailFragment extends Fragment {
    abstract public void loadContent();

    abstract public void showItem(AdvancedOfferwallItem item);
}
