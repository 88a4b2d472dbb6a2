package com.fendabex.adiscope.core.resource;

import android.content.Context;

/**
 * Looks up resource ids by name in the app's own package. getIdentifier returns 0 when no resource
 * of that type and name exists.
 */
public class ResourceIds {

    public static int getIdResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getLayoutResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getDrawableResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getStringResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getColorResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }
}
