/*
 * Shows an inquiry form, optionally prefilled from a CampaignDone passed in the arguments, and
 * posts it to the server. Text watchers keep a length for each required field, and together with
 * the privacy toggle they enable the submit button only when five fields are non-empty and privacy
 * is agreed. On submit, the inputs are copied into string fields and the email is checked. A
 * confirm dialog follows, and its positive button sends the request through SessionManager. The
 * active flag keeps network callbacks away from the views once the view is destroyed, and the
 * success dialog finishes the activity when it is dismissed.
 */
package com.fendabex.adiscope.core.offerwall.adv.list;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fendabex.adiscope.core.AdiscopeManager;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.core.http.HttpCall;
import com.fendabex.adiscope.core.http.HttpCallback;
import com.fendabex.adiscope.core.http.Response;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.act.CommonActivity;
import com.fendabex.adiscope.core.offerwall.adv.dialog.AlertDialogFragment;
import com.fendabex.adiscope.core.offerwall.adv.widget.NoOpDialogListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallDialogs;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeManager;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThrottledClickListener;
import com.fendabex.adiscope.core.resource.AppUtils;
import com.fendabex.adiscope.core.resource.DeviceUtil;
import com.fendabex.adiscope.core.resource.ResourceIds;
import com.fendabex.adiscope.core.support.v4.app.SupportFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InquiryFragment extends SupportFragment {
    EditText campaignNameInput;
    EditText participateDateInput;
    EditText contentInput;
    EditText userNameInput;
    EditText eventIdInput;
    EditText phoneNumberInput;
    EditText emailInput;
    EditText versionInput;
    View privacyCheckLayout;
    View privacyCheckView;
    View loadingLayout;

    TextView contentLengthView;
    Button okButton;

    /**
     * Snapshot of the form, taken by readInputs on each submit; submitInquiry sends these values,
     * not the live field text.
     */
    String campaignName;
    String participateDate;
    String content;
    String userName;
    String eventId;
    String phoneNumber;
    String email;
    /**
     * Text lengths kept current by InquiryTextWatcher and read by updateSubmitButton; only whether
     * each one is above zero matters.
     */
    int campaignNameLength;
    int participateDateLength;
    int contentLength;
    int userNameLength;
    int emailLength;

    /**
     * Stays null when newInstance was given null, in which case campaign key, network, group id
     * and item id are all sent as empty strings.
     */
    private CampaignDone doneItem = null;
    boolean privacyAgreed = false;
    /**
     * True from onActivityCreated until onDestroyView; the HTTP callbacks return early while it is
     * false, so they never touch views that are gone.
     */
    boolean active = false;

    /**
     * Stores the item as a Serializable argument under "DONE_ITEM" so that onCreate can read it
     * back; a null item gives an empty, fully editable form.
     */
    public static InquiryFragment newInstance(CampaignDone item) {
        InquiryFragment fragment = new InquiryFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("DONE_ITEM", item);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only set when the fragment is created through newInstance, so that is
        // the required way to construct it.
        doneItem = (CampaignDone)getArguments().getSerializable("DONE_ITEM");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(ResourceIds.getLayoutResource(getActivity(), "nps_fragment_inquiry"), container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        active = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        active = true;
        ((CommonActivity)getActivity()).setActivityTitle(getString(ResourceIds.getStringResource(getActivity(), "nps_offerwall_inquiry_title")));

        // Views are prefilled before setListeners adds the watchers, so the prefill text does not
        // reach InquiryTextWatcher.
        initViews();
        setListeners();
    }

    private void initViews() {
        View view = getView();
        campaignNameInput = (EditText)view.findViewById(ResourceIds.getIdResource(getActivity(), "edit_campaign_name"));
        participateDateInput = (EditText)view.findViewById(ResourceIds.getIdResource(getActivity(), "edit_participate_date"));
        contentInput = (EditText)view.findViewById(ResourceIds.getIdResource(getActivity(), "edit_content"));
        userNameInput = (EditText)view.findViewById(ResourceIds.getIdResource(getActivity(), "edit_user_name"));
        eventIdInput = (EditText)view.findViewById(ResourceIds.getIdResource(getActivity(), "edit_event_id"));
        phoneNumberInput = (EditText)view.findViewById(ResourceIds.getIdResource(getActivity(), "edit_phone_number"));
        emailInput = (EditText)view.findViewById(ResourceIds.getIdResource(getActivity(), "edit_email"));
        versionInput = (EditText)view.findViewById(ResourceIds.getIdResource(getActivity(), "edit_version"));
        privacyCheckLayout = view.findViewById(ResourceIds.getIdResource(getActivity(), "layout_check_privacy"));
        privacyCheckView = view.findViewById(ResourceIds.getIdResource(getActivity(), "view_check_privacy"));
        loadingLayout = view.findViewById(ResourceIds.getIdResource(getActivity(), "layout_loading"));

        // setFilters replaces any filters this field already had with this single one.
        userNameInput.setFilters(new InputFilter[] {userNameFilter});

        // Display only: readInputs never reads this field, so the version is not part of the
        // request.
        versionInput.setText(AppUtils.getVersion());
        contentLengthView = (TextView)view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_content_length"));
        okButton = (Button)view.findViewById(ResourceIds.getIdResource(getActivity(), "btn_ok"));
        okButton.setBackgroundResource(ThemeManager.get3StateButtonBackground(getActivity()));

        // For a known campaign, the name and date are fixed: the fields are disabled and their
        // hints cleared before the values are written.
        if(doneItem != null) {
            campaignNameInput.setEnabled(false);
            campaignNameInput.setHint("");
            participateDateInput.setEnabled(false);
            participateDateInput.setHint("");

            campaignNameInput.setText(doneItem.getTitle());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            // The done time is in seconds, and multiplying by 1000L converts it to milliseconds in
            // long arithmetic; for example, 1700000000 becomes 1700000000000 ms.
            participateDateInput.setText(sdf.format(new Date(doneItem.getDoneTime() * 1000L)));

            // The watchers are not attached yet, so these two lengths are marked non-zero by hand
            // to count the prefilled fields as filled.
            campaignNameLength = 1;
            participateDateLength = 1;
        }
    }

    private void setListeners() {
        campaignNameInput.addTextChangedListener(new InquiryTextWatcher(campaignNameInput));
        participateDateInput.addTextChangedListener(new InquiryTextWatcher(participateDateInput));
        contentInput.addTextChangedListener(new InquiryTextWatcher(contentInput));
        userNameInput.addTextChangedListener(new InquiryTextWatcher(userNameInput));
        emailInput.addTextChangedListener(new InquiryTextWatcher(emailInput));

        // Each click flips privacyAgreed and swaps between the themed check-on drawable and the
        // plain check-off drawable, then rechecks the submit button.
        privacyCheckLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                privacyAgreed = !privacyAgreed;
                privacyCheckView.setBackgroundResource(privacyAgreed ? ThemeManager.getThemeResourceId(getActivity(), "_ic_check_on") : ResourceIds.getDrawableResource(getActivity(), "nps_ic_check_off"));
                updateSubmitButton();
            }
        });

        okButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                onSubmitClicked();
            }
        });
    }

    /**
     * Event id, phone number and version are optional. For example, with every required field
     * filled but privacyAgreed false, the button stays disabled.
     */
    private void updateSubmitButton() {
        if(campaignNameLength > 0 && participateDateLength > 0
                && contentLength > 0
                && userNameLength > 0 && emailLength > 0
                && privacyAgreed) {
            okButton.setEnabled(true);
        }
        else {
            okButton.setEnabled(false);
        }
    }

    /**
     * If the email check fails, dialog 13 is shown and nothing is sent; otherwise the request goes
     * out only from the positive button of dialog 22.
     */
    private void onSubmitClicked() {
        readInputs();

        if(!AppUtils.isValidEmail(email)) {
            AlertDialogFragment dialog = OfferwallDialogs.createErrorDialog(getActivity(), 13);
            dialog.show(getActivity().getFragmentManager(), "");
        }
        else {
            AlertDialogFragment dialog = OfferwallDialogs.createErrorDialog(getActivity(), 22);
            dialog.setButtonListener(new NoOpDialogListener() {
                @Override
                public void onPositiveClick(DialogFragment dialog) {
                    submitInquiry();
                }
            });
            dialog.show(getActivity().getFragmentManager(), "");
        }
    }

    /**
     * Builds the request from the snapshot fields plus ids taken from doneItem. The loading layout
     * stays visible until a callback hides it, or until the fragment becomes inactive.
     */
    private void submitInquiry() {
        String campaignKey = "";
        String network = "";
        String groupId = "";
        String itemId = "";
        String deviceId = DeviceUtil.getTelephonyDeviceId(getContext(), "");
        // The user id joins the auth token and the activity's unit id with a "|" separator.
        String userId = AdiscopeManager.getInstance().getAuthToken()+"|"+ AdvancedOfferwallActivity.getUnitId();

        if(doneItem != null) {
            campaignKey = doneItem.getCampaignKey();
            network = doneItem.getNetwork();
            // Only one of itemId and groupId is filled, depending on whether the done item has a
            // sponsorship item; the other stays an empty string. Prefixing with "" turns the
            // number into a string.
            if(doneItem.getSponsorshipItem() != null) itemId = ""+doneItem.getSponsorshipItem().getItemId();
            else groupId = ""+doneItem.getGroupId();
        }

        loadingLayout.setVisibility(View.VISIBLE);
        HttpCall<Void> call = SessionManager.getApiService().submitInquiry(
                campaignKey, campaignName, network, deviceId, userName,
                content, email, userId, eventId, phoneNumber, participateDate, groupId, itemId);
        SessionManager.getInstance().whenInitialized(call, new HttpCallback<Void>() {
            @Override
            public void onResponse(HttpCall<Void> call, Response<Void> response) {
                // The response can arrive after onDestroyView; returning here leaves the destroyed
                // views untouched.
                if(!active) return;
                loadingLayout.setVisibility(View.GONE);
                if(response.isSuccessful()) {
                    showCompleteDialog();
                }
                else {
                    // A non-success response shows its status code, for example "server: 500".
                    OfferwallDialogs.showUnknownErrorDialog(getActivity(), "server: "+response.getCode());
                }
            }

            @Override
            public void onFailure(HttpCall<Void> call, Throwable error) {
                if(!active) return;
                loadingLayout.setVisibility(View.GONE);
                OfferwallDialogs.showServerErrorDialog(getActivity());
            }
        });
    }

    /**
     * Dialog 21 is shown after a successful send, and any dismissal of it finishes the hosting
     * activity.
     */
    private void showCompleteDialog() {
        AlertDialogFragment dialog = OfferwallDialogs.createErrorDialog(getActivity(), 21);
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        dialog.show(getActivity().getFragmentManager(), "");
    }

    private void readInputs() {
        campaignName = campaignNameInput.getText().toString();
        participateDate = participateDateInput.getText().toString();
        content = contentInput.getText().toString();
        userName = userNameInput.getText().toString();
        eventId = eventIdInput.getText().toString();
        phoneNumber = phoneNumberInput.getText().toString();
        email = emailInput.getText().toString();

        email = email.replace(" ", "");
        emailInput.setText(email);
    }

    /**
     * One watcher per field, holding the view it was attached to; the three callbacks run on every
     * edit, and only afterTextChanged does any work.
     */
    class InquiryTextWatcher implements TextWatcher {

        private View view;

        private InquiryTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int len = s.length();

            // Chooses the length to update by comparing the view id with ids resolved by name; the
            // event id and phone fields have no watcher, so they never reach this code.
            int id = view.getId();
            if(id == ResourceIds.getIdResource(getActivity(), "edit_campaign_name")) {
                campaignNameLength = len;
                updateSubmitButton();
            }
            else if(id == ResourceIds.getIdResource(getActivity(), "edit_participate_date")) {
                participateDateLength = len;
                updateSubmitButton();
            }
            else if(id == ResourceIds.getIdResource(getActivity(), "edit_content")) {
                contentLength = len;
                // Shows the current length over 300, for example "42 / 300".
                contentLengthView.setText(String.format("%d / 300", s.length()));
                updateSubmitButton();
            }
            else if(id == ResourceIds.getIdResource(getActivity(), "edit_user_name")) {
                userNameLength = len;
                updateSubmitButton();
            }
            else if(id == ResourceIds.getIdResource(getActivity(), "edit_email")) {
                emailLength = len;
                updateSubmitButton();
            }
        }
    }

    // Accepts only Latin letters, digits and Hangul
    public InputFilter userNameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
            // The whole src sequence is matched against the pattern. Returning "" drops the
            // insertion entirely, and returning null keeps it as typed, so pasting "kim_1" is
            // rejected as a whole while "kim1" is accepted.
            Pattern p = Pattern.compile("^[a-zA-Z0-9\u3131-\u314e\u314f-\u3163\uac00-\ud7a3]*$");
            Matcher m = p.matcher(src);
            if(!m.matches()) {
                return "";
            }
            return null;
        }
    };
}
