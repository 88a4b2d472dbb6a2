/*
 * Keeps one process-wide theme in a static field and turns it into resource names of the form
 * "theme_" + lowercase theme + suffix. Those names are resolved through ResourceIds to color
 * values or drawable ids. Lookups use whatever theme was set last, and BLUE until setTheme is
 * called.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.content.Context;

import com.fendabex.adiscope.core.resource.ResourceIds;

public class ThemeManager {
    private static ThemeColor currentTheme = ThemeColor.BLUE;

    enum ThemeColor {
        BLUE, RED, BLACK
    }

    // Unknown or null theme names fall back to BLUE.
    public static void setTheme(String theme) {
         try {
            // valueOf is case-sensitive, so "red" does not match RED and falls back to BLUE like
            // any unknown name.
            currentTheme = ThemeColor.valueOf(theme);
        } catch (Throwable t) {
            currentTheme = ThemeColor.BLUE;
        }
    }

    public static int getThemeColor(Context context, String nameSuffix) {
        // nameSuffix is appended with no separator, so it carries its own: RED with "_text" gives
        // "theme_red_text".
        String resName = "theme_" + currentTheme.name().toLowerCase() + nameSuffix;
        return context.getResources().getColor(ResourceIds.getColorResource(context, resName));
    }

    /**
     * Uses the same naming as getThemeColor but returns the drawable resource id, not a loaded
     * drawable or color.
     */
    public static int getThemeResourceId(Context context, String nameSuffix) {
        String resName = "theme_" + currentTheme.name().toLowerCase() + nameSuffix;
        return ResourceIds.getDrawableResource(context, resName);
    }

    public static int getBaseColor(Context context) {
        String resName = "theme_" + currentTheme.name().toLowerCase() + "_base_color";
        return context.getResources().getColor(ResourceIds.getColorResource(context, resName));
    }

    /**
     * With BLACK this looks up "theme_black_bg_3state_btn".
     */
    public static int get3StateButtonBackground(Context context) {
        String resName = "theme_" + currentTheme.name().toLowerCase() + "_bg_3state_btn";
        return ResourceIds.getDrawableResource(context, resName);
    }

    public static int getBottomRoundButtonBackground(Context context) {
        String resName = "theme_" + currentTheme.name().toLowerCase() + "_bg_bottom_round_btn";
        return ResourceIds.getDrawableResource(context, resName);
    }

    public static int getBottomRoundRButtonBackground(Context context) {
        String resName = "theme_" + currentTheme.name().toLowerCase() + "_bg_bottom_round_r_btn";
        return ResourceIds.getDrawableResource(context, resName);
    }
}
