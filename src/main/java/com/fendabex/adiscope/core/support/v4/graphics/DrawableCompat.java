package com.fendabex.adiscope.core.support.v4.graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

public class DrawableCompat {
    /**
     * sLock guards sTypedValue, which is shared across calls so the pre-Jelly Bean path does not
     * allocate per call.
     */
    private static final Object sLock = new Object();
    private static TypedValue sTypedValue;

    public DrawableCompat() {
        super();
    }

    public static final Drawable getDrawable(Context context, int id) {
    	Drawable drawable = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API 21+: load through the context so its theme applies
            drawable = DrawableCompatApi21.getDrawable(context, id);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // API 16-20: load directly from the resources
        	drawable = context.getResources().getDrawable(id);
        } else {
            // Older versions: resolve the final resource id through a shared TypedValue first
            final int resolvedId;
            synchronized (sLock){
				if (sTypedValue == null) {
				    sTypedValue = new TypedValue();
				}

	            // resolveRefs true follows references, so resourceId holds the final target id.
	            context.getResources().getValue(id, sTypedValue, true);
	            resolvedId = sTypedValue.resourceId;
            }

            // Loaded outside the lock; only the id lookup touches the shared TypedValue.
            drawable = context.getResources().getDrawable(resolvedId);
        }

        return drawable;
    }
}
