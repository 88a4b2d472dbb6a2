/*
 * Submenu entry view that inflates its layout into itself and switches between two looks. When
 * checked, the title uses the theme base color and the bottom line is visible; when unchecked, the
 * title uses the "_unselect_color" theme color and the line is hidden.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fendabex.adiscope.core.resource.ResourceIds;

public class SubmenuItemView extends FrameLayout {

    private TextView titleView;
    private View bottomLine;

    /**
     * Starts true so that the constructor's setCheck(false) passes the change guard and applies
     * the unchecked styling; starting false would leave the inflated defaults untouched.
     */
    private boolean checked = true;

    public SubmenuItemView(Context context) {
        super(context);
        setWidget(context);
        initialize();
    }

    private void setWidget(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId = ResourceIds.getLayoutResource(context, "nps_layout_submenu");
        View root = inflater.inflate(layoutId, this);

        int titleId = ResourceIds.getIdResource(context, "tv_title");
        titleView = (TextView) root.findViewById(titleId);

        int bottomLineId = ResourceIds.getIdResource(context, "iv_bottom_line");
        bottomLine = root.findViewById(bottomLineId);
        // The line's color is set only here; setCheck changes only its visibility.
        bottomLine.setBackgroundColor(ThemeManager.getBaseColor(context));
    }

    private void initialize() {
        setCheck(false);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCheck(boolean check) {
        // A call with the current state does nothing, so repeated calls do not restyle.
        if (checked != check) {
            if (check) {
                titleView.setTextColor(ThemeManager.getBaseColor(getContext()));
                bottomLine.setVisibility(VISIBLE);
            } else {
                String key = "_unselect_color";
                int color = ThemeManager.getThemeColor(getContext(), key);
                titleView.setTextColor(color);
                // INVISIBLE rather than GONE keeps the line's space, so the layout does not shift
                // when toggled.
                bottomLine.setVisibility(INVISIBLE);
            }

            checked = check;
        }
    }

    public boolean getCheck() {
        return checked;
    }
}
