/*
 * Plain container for one compact row's views, plus the inherited row position that
 * position-checked image loads compare against.
 */
package com.fendabex.adiscope.core.offerwall.adv.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CompactHolder extends BaseHolder {
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    public View divider;
    public TextView reward;
    public TextView status;
}
