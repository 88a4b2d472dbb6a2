/*
 * Shows a configurable alert dialog with an optional logo, title, subtitle, error code, checkbox
 * option and one or two buttons. newInstance packs the texts and flags into the fragment
 * arguments, onCreate reads them back into fields, and onViewCreated binds the views and applies
 * them once. setErrorCode and showOption only set fields, so they must be called before the view
 * is created to take effect. Either button dismisses the dialog and then reports to the
 * ButtonListener held by BaseDialogFragment, which can still read isChecked afterwards.
 */
package com.fendabex.adiscope.core.offerwall.adv.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeManager;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThrottledClickListener;
import com.fendabex.adiscope.core.resource.ResourceIds;

public class AlertDialogFragment extends BaseDialogFragment {

    /**
     * Drawable resource name for the logo; null or empty leaves the logo view with its layout
     * background.
     */
    private String iconResourceName;
    private String title;
    private String subTitle;

    /**
     * When false the cancel row is hidden and the OK button switches to the other bottom-round
     * background.
     */
    private boolean showCancel;
    private String positiveButtonText;
    private String negativeButtonText;

    private View logoView;
    private TextView titleView;
    private TextView errorCodeView;
    private TextView subTitleView;
    private Button cancelButton;
    private Button okButton;
    private View cancelLayout;
    private View option1Layout;
    private View option1View;

    /**
     * Set by showOption and read once in bindViews; optionChecked starts false and flips on each
     * tap of the option row.
     */
    private boolean optionEnabled;
    private boolean optionChecked;
    /**
     * Holds the text already prefixed by setErrorCode; while null or empty the error line keeps
     * its layout visibility.
     */
    private String errorCode;

    public static AlertDialogFragment newInstance(String iconResourceName, String title, String subTitle) {
        return newInstance(iconResourceName, title, subTitle, false);
    }

    public static AlertDialogFragment newInstance(String iconResourceName, String title, String subTitle, boolean showCancel) {
        // Empty button texts make bindViews keep the labels defined in the layout.
        return newInstance(iconResourceName, title, subTitle, showCancel, "", "");
    }

    public static AlertDialogFragment newInstance(String iconResourceName, String title, String subTitle,
                                                  boolean showCancel, String positiveButtonText, String negativeButtonText) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("ICON_RESOURCE_NAME", iconResourceName);
        args.putString("TITLE", title);
        args.putString("SUB_TITLE", subTitle);
        args.putBoolean("SHOW_CANCEL", showCancel);
        args.putString("POSITIVE_BTN_TEXT", positiveButtonText);
        args.putString("NEGATIVE_BTN_TEXT", negativeButtonText);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Values are re-read from the arguments, so they also come back when the system recreates
        // the fragment.
        iconResourceName = getArguments().getString("ICON_RESOURCE_NAME");
        title = getArguments().getString("TITLE");
        subTitle = getArguments().getString("SUB_TITLE");
        showCancel = getArguments().getBoolean("SHOW_CANCEL");
        positiveButtonText = getArguments().getString("POSITIVE_BTN_TEXT");
        negativeButtonText = getArguments().getString("NEGATIVE_BTN_TEXT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.getLayoutResource(getActivity(), "nps_alert_dialog"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        setButtonListeners();
    }

    private void bindViews() {
        View view = getView();
        logoView = view.findViewById(ResourceIds.getIdResource(getActivity(), "iv_logo"));
        titleView = (TextView) view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_title"));
        errorCodeView = (TextView) view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_error_code"));
        subTitleView = (TextView) view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_sub_title"));
        cancelButton = (Button) view.findViewById(ResourceIds.getIdResource(getActivity(), "btn_cancel"));
        okButton = (Button) view.findViewById(ResourceIds.getIdResource(getActivity(), "btn_ok"));
        cancelLayout = view.findViewById(ResourceIds.getIdResource(getActivity(), "layout_cancel"));
        option1Layout = view.findViewById(ResourceIds.getIdResource(getActivity(), "layout_option1"));
        option1View = view.findViewById(ResourceIds.getIdResource(getActivity(), "view_option1"));

        // Background for an OK button sitting beside a cancel button; it is overwritten below when
        // showCancel is false, so these two calls must stay in this order.
        okButton.setBackgroundResource(ThemeManager.getBottomRoundRButtonBackground(getActivity()));

        // Set logo image
        if (!TextUtils.isEmpty(iconResourceName)) {
            logoView.setBackgroundResource(ResourceIds.getDrawableResource(getActivity(), iconResourceName));
        }

        // Set title, sub-title
        titleView.setText(title);
        subTitleView.setText(subTitle);

        // Configure button
        if (!showCancel) {
            cancelLayout.setVisibility(View.GONE);
            okButton.setBackgroundResource(ThemeManager.getBottomRoundButtonBackground(getActivity()));
        }
        // Null or empty text keeps the layout's default label.
        if (!TextUtils.isEmpty(positiveButtonText)) {
            okButton.setText(positiveButtonText);
        }
        if (!TextUtils.isEmpty(negativeButtonText)) {
            cancelButton.setText(negativeButtonText);
        }
        
        if (!TextUtils.isEmpty(errorCode)) {
            errorCodeView.setVisibility(View.VISIBLE);
            errorCodeView.setText(errorCode);
        }

        // Configure options
        if (optionEnabled) {
            option1Layout.setVisibility(View.VISIBLE);
            // Each tap toggles the flag and redraws the check icon; the icon is not drawn at bind
            // time, so it starts as set in the layout.
            option1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionChecked = !optionChecked;
                    refreshOptionIcon();
                }
            });
        }
    }
    
    private void refreshOptionIcon() {
        // The checked icon is resolved through ThemeManager from the current theme, while the
        // unchecked icon is a fixed drawable.
        if (optionChecked) {
            option1View.setBackgroundResource(ThemeManager.getThemeResourceId(getActivity(), "_ic_check_on_small"));
        } else {
            option1View.setBackgroundResource(ResourceIds.getDrawableResource(getActivity(), "nps_ic_check_off_small"));
        }
    }

    private void setButtonListeners() {
        okButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Dismisses first, then passes this dialog to the listener, which can still call
                // isChecked because the checkbox state lives in a field.
                dismiss();
                if (listener != null) listener.onPositiveClick(AlertDialogFragment.this);
            }
        });

        cancelButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                dismiss();
                if (listener != null) listener.onNegativeClick(AlertDialogFragment.this);
            }
        });
    }

    public void setErrorCode(String code) {
        // Example: setErrorCode("42") makes the dialog show "Code 42".
        errorCode = "Code " + code;
    }

    public void showOption() {
        // Only reveals the option row when called before onViewCreated binds the views.
        optionEnabled = true;
    }

    /**
     * Stays readable after dismissal; true only after the user tapped the option row an odd number
     * of times.
     */
    public boolean isChecked() {
        return optionChecked;
    }
}
