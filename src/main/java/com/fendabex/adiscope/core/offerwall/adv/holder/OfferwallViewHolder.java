package com.fendabex.adiscope.core.offerwall.adv.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one offerwall row in the recommend list.
 */
public class OfferwallViewHolder extends BaseHolder {
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    public TextView reward;
    public View divider;
}
