/*
 * Shows a help page for the history screens, with three buttons and three themed images.
 * onActivityCreated first finds and themes the views, then attaches listeners to the buttons it
 * found, and the listeners depend on that order. Two buttons ask the host activity to switch to
 * the ongoing or the completed history view. The third calls startInquiryDoneActivity.
 */
package com.fendabex.adiscope.core.offerwall.adv.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallDialogs;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeManager;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThrottledClickListener;
import com.fendabex.adiscope.core.resource.ResourceIds;
import com.fendabex.adiscope.core.support.v4.app.HelpFragment;

public class HistoryHelpFragment extends HelpFragment {

    public static HistoryHelpFragment newInstance() {
        return new HistoryHelpFragment();
    }

    /**
     * Null until bindViews runs. bindClickListeners dereferences all three buttons, so it must be
     * called after bindViews.
     */
    Button completeButton;
    Button ongoingButton;
    Button inquiryButton;

    public HistoryHelpFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container only supplies layout params here; the inflated view is not attached to it.
        return inflater.inflate(ResourceIds.getLayoutResource(getActivity(), "nps_fragment_history_help"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        bindClickListeners();
    }

    private void bindViews() {
        // By onActivityCreated, onCreateView has already returned this root, so getView is not
        // null here.
        final View root = getView();
        ongoingButton = root.findViewById(ResourceIds.getIdResource(getActivity(), "btn_goto_ongoing"));
        completeButton = root.findViewById(ResourceIds.getIdResource(getActivity(), "btn_goto_complete"));
        inquiryButton = root.findViewById(ResourceIds.getIdResource(getActivity(), "btn_goto_inquiry"));

        // Backgrounds and text colors come from ThemeManager by name suffix, so all three buttons
        // follow the current theme.
        ongoingButton.setBackgroundResource(ThemeManager.getThemeResourceId(getActivity(), "_bg_transparent_round"));
        completeButton.setBackgroundResource(ThemeManager.getThemeResourceId(getActivity(), "_bg_transparent_round"));
        inquiryButton.setBackgroundResource(ThemeManager.getThemeResourceId(getActivity(), "_bg_transparent_round"));

        ongoingButton.setTextColor(ThemeManager.getBaseColor(getActivity()));
        completeButton.setTextColor(ThemeManager.getBaseColor(getActivity()));
        inquiryButton.setTextColor(ThemeManager.getBaseColor(getActivity()));

        // The three help images are themed by the same suffix lookup and are not kept in fields.
        root.findViewById(ResourceIds.getIdResource(getActivity(), "iv_help1")).setBackgroundResource(ThemeManager.getThemeResourceId(getActivity(), "_ic_help1"));
        root.findViewById(ResourceIds.getIdResource(getActivity(), "iv_help2")).setBackgroundResource(ThemeManager.getThemeResourceId(getActivity(), "_ic_help2"));
        root.findViewById(ResourceIds.getIdResource(getActivity(), "iv_help3")).setBackgroundResource(ThemeManager.getThemeResourceId(getActivity(), "_ic_help3"));
    }

    private void bindClickListeners() {

        ongoingButton.setOnClickListener(new ThrottledClickListener() {
            // The host must be an AdvancedOfferwallActivity. The string picks which history view
            // it selects.
            @Override
            public void onThrottledClick(View v) {
                ((AdvancedOfferwallActivity)getActivity()).selectHistoryView("VIEW_ONGOING");
            }
        });

        completeButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ((AdvancedOfferwallActivity)getActivity()).selectHistoryView("VIEW_COMPLETE");
            }
        });

        inquiryButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Passes null as the second argument.
                OfferwallDialogs.startInquiryDoneActivity(getActivity(), null);
            }
        });
    }
}
