/*
 * Context.getDrawable exists only from API 21, so callers must check the platform level before
 * calling this.
 */
package com.fendabex.adiscope.core.support.v4.graphics;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;

@TargetApi(21)
class DrawableCompatApi21 {
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
