package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * physical click event throttling
 * Clicks within 1000 millis of the previous click are ignored.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long currentTime = SystemClock.uptimeMillis();
        long elapsedTime = currentTime - lastClickTime;

        // Updated even for ignored clicks, so tapping steadily faster than once a second keeps
        // every tap ignored.
        lastClickTime = currentTime;
        if (elapsedTime > 1000) {
            onThrottledClick(v);
        }
    }

    public abstract void onThrottledClick(View v);
}
