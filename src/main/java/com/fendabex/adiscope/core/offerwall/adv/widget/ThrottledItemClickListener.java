/*
 * Item-click base whose final onItemClick measures uptime between clicks and passes only
 * spaced-out clicks to the subclass hook.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * physical click event throttling
 * Item clicks within 1000 millis of the previous click are ignored.
 */
public abstract class ThrottledItemClickListener implements AdapterView.OnItemClickListener {

    private long lastClickTime;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = SystemClock.uptimeMillis();
        long elapsedTime = currentTime - lastClickTime;

        // The time is stored even for ignored clicks: after an accepted tap at 0 ms, taps at 600
        // and 1200 ms are both dropped, since each comes only 600 ms after the previous one.
        lastClickTime = currentTime;
        if (elapsedTime > 1000) {
            onThrottledItemClick(parent, view, position, id);
        }
    }

    public abstract void onThrottledItemClick(AdapterView<?> parent, View view, int position, long id);
}
