package com.fendabex.adiscope.core.offerwall.adv.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of the first offerwall row in the recommend list, the one under the recommend title.
 */
public class RecommendTitleViewHolder extends BaseHolder {
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    public TextView reward;
    public View divider;
}
