package com.fendabex.adiscope.core.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Base for adapters that supply the pages of a paging view: each page is created into the
 * container for a position and removed again when no longer needed.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);
}
