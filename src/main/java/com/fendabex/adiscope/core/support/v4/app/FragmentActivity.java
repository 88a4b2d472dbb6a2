package com.fendabex.adiscope.core.support.v4.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The project's support FragmentActivity. Its fragments live in the platform FragmentManager,
 * which getSupportFragmentManager wraps.
 */
public class FragmentActivity extends BaseFragmentActivityJB {

    /**
     * Null leaves every view, fragment tags included, to the platform.
     */
    @Override
    View createView(View parent, String name, Context context, AttributeSet attrs) {
        return null;
    }

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
