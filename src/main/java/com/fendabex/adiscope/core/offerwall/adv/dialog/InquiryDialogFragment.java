/*
 * Asks the user to confirm an inquiry about a completed campaign and, on OK, opens the inquiry
 * screen for it. The CampaignDone travels through the fragment arguments as a Serializable and is
 * restored in onCreate. bindViews chooses between two text layouts depending on whether the
 * campaign has a sponsorship item. The buttons bypass the base ButtonListener: OK dismisses and
 * starts the inquiry activity through OfferwallDialogs, and cancel only dismisses.
 */
package com.fendabex.adiscope.core.offerwall.adv.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallDialogs;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeManager;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThrottledClickListener;
import com.fendabex.adiscope.core.resource.ResourceIds;

public class InquiryDialogFragment extends BaseDialogFragment {

    private Button cancelButton;
    private Button okButton;

    private TextView descriptionView;
    private TextView descriptionTitle1;
    private TextView descriptionTitle2;
    private TextView description1View;
    private TextView description2View;

    /**
     * Restored from the arguments in onCreate; bindViews dereferences it, so newInstance must
     * receive a non-null item.
     */
    private CampaignDone item;

    public static InquiryDialogFragment newInstance(CampaignDone item) {
        InquiryDialogFragment dialog = new InquiryDialogFragment();
        Bundle args = new Bundle();
        // Stored as Serializable, so the item is restored from the arguments when the fragment is
        // recreated.
        args.putSerializable("DONE_ITEM", item);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (CampaignDone) getArguments().getSerializable("DONE_ITEM");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.getLayoutResource(getActivity(), "nps_alert_inquiry_dialog"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews();
        setButtonListeners();
    }

    private void bindViews() {
        View view = getView();
        cancelButton = (Button) view.findViewById(ResourceIds.getIdResource(getActivity(), "btn_cancel"));
        okButton = (Button) view.findViewById(ResourceIds.getIdResource(getActivity(), "btn_ok"));

        // Sponsorship campaigns show two titled text blocks and hide the single description; other
        // campaigns fill only tv_description with the campaign description.
        if (item.getSponsorshipItem() != null) {
            descriptionTitle1 = (TextView) view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_description_title1"));
            descriptionTitle2 = (TextView) view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_description_title2"));
            description1View = (TextView) view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_description1"));
            description2View = (TextView) view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_description2"));
            // These view references are bound only in this branch, so they stay null for campaigns
            // without a sponsorship item.
            descriptionView = (TextView) view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_description"));

            descriptionTitle1.setVisibility(View.VISIBLE);
            descriptionTitle2.setVisibility(View.VISIBLE);
            description1View.setVisibility(View.VISIBLE);
            description2View.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.GONE);

            // The first block gets the attendance instruction and the second the attention notes,
            // both taken from the sponsorship item.
            description1View.setText(item.getSponsorshipItem().getAttendInstruction());
            description2View.setText(item.getSponsorshipItem().getAttention());
        } else {
            // Only the single description view is touched here; the titled blocks keep their
            // layout visibility.
            descriptionView = (TextView) view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_description"));

            descriptionView.setText(item.getDescription());
        }

        okButton.setBackgroundResource(ThemeManager.getBottomRoundRButtonBackground(getActivity()));
    }

    private void setButtonListeners() {
        okButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // No ButtonListener is notified; OK hands the same CampaignDone to
                // OfferwallDialogs to start the inquiry activity.
                dismiss();
                OfferwallDialogs.startInquiryDoneActivity(getActivity(), item);
            }
        });

        cancelButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Cancel closes the dialog without notifying any ButtonListener; a dismiss
                // listener set on the base class still runs from onDismiss.
                dismiss();
            }
        });
    }
}
