/*
 * Plain container of image, text and plain view references for one list row, plus the inherited
 * position that CachedImageLoadTask compares to detect a reused holder.
 */
package com.fendabex.adiscope.core.offerwall.adv.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ListHolder extends BaseHolder {
    public ImageView icon;
    public TextView name;
    public TextView description;
    public View divider;
    public TextView reward;
    public ImageView iconView;
    public TextView titleView;
    public View typeView;
    public TextView subTitleView;
    public TextView rewardView;
}
