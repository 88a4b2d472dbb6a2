/*
 * Shows a fixed guide dialog from its own layout, with OK and cancel buttons and no arguments.
 * After the base class sets up the window, bindViews colours the content text and the OK button
 * from ThemeManager, and each button dismisses the dialog and then reports to the listener set
 * through setButtonListener, positive for OK and negative for cancel. With no listener set, the
 * buttons only dismiss.
 */
package com.fendabex.adiscope.core.offerwall.adv.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeManager;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThrottledClickListener;
import com.fendabex.adiscope.core.resource.ResourceIds;

public class GuideDialogFragment extends BaseDialogFragment {

    private Button cancelButton;
    private Button okButton;

    public static GuideDialogFragment newInstance() {
        return new GuideDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.getLayoutResource(getActivity(), "nps_alert_guide_dialog"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base call configures the dialog window before the views are bound.
        super.onViewCreated(view, savedInstanceState);

        bindViews();
        setButtonListeners();
    }

    private void bindViews() {
        View view = getView();
        cancelButton = (Button) view.findViewById(ResourceIds.getIdResource(getActivity(), "btn_cancel"));
        okButton = (Button) view.findViewById(ResourceIds.getIdResource(getActivity(), "btn_ok"));

        TextView contentView = (TextView) view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_content"));

        // The content text colour follows the current theme's base colour instead of the layout's
        // colour.
        contentView.setTextColor(ThemeManager.getBaseColor(getActivity()));

        okButton.setBackgroundResource(ThemeManager.getBottomRoundRButtonBackground(getActivity()));
    }

    private void setButtonListeners() {
        okButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Passes this dialog to the listener so one listener can tell several dialogs
                // apart.
                dismiss();
                if (listener != null) listener.onPositiveClick(GuideDialogFragment.this);
            }
        });

        cancelButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                dismiss();
                if (listener != null) listener.onNegativeClick(GuideDialogFragment.this);
            }
        });
    }
}
