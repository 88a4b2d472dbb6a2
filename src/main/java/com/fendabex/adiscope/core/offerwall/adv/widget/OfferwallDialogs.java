/*
 * Starts one shared activity with intent extras tagged by a numeric BUNDLE_TYPE, and builds alert
 * dialog fragments whose image tag and texts come from a numeric error type. The three starters
 * differ only in the type value, the item key and whether a unit id and point value go along.
 * createErrorDialog maps each known type to string resources looked up by name. The two show
 * methods build a dialog for type 1 or 2 and show it at once.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fendabex.adiscope.core.model.adv.AdvancedOfferwallItem;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.offerwall.adv.act.CommonActivity;
import com.fendabex.adiscope.core.offerwall.adv.dialog.AlertDialogFragment;
import com.fendabex.adiscope.core.resource.ResourceIds;

public class OfferwallDialogs {
    /**
     * The accumulated point travels under the key BUNDLE_PROCESSING_STATUS, so whatever reads this
     * intent must use that key, not a points name.
     */
    public static void startOfferwallItemActivity(Activity activity,
                                                  int accumulatedPoint,
                                                  AdvancedOfferwallItem item,
                                                  String unitId) {
        Intent intent = new Intent(activity, CommonActivity.class);
        // 103 marks an offerwall-item request; the sponsorship and inquiry-done starters put 104
        // and 102 under the same key for the same activity, so the three values must stay
        // distinct.
        intent.putExtra("BUNDLE_TYPE", 103);
        intent.putExtra("BUNDLE_OFFERWALL_ITEM", item);
        intent.putExtra("BUNDLE_UNIT_ID", unitId);
        intent.putExtra("BUNDLE_PROCESSING_STATUS", accumulatedPoint);
        activity.startActivity(intent);
    }

    public static void startSponsorshipActivity(Activity activity,
                                                int accumulatedPoint,
                                                SponsorshipItem item,
                                                String unitId) {
        Intent intent = new Intent(activity, CommonActivity.class);
        intent.putExtra("BUNDLE_TYPE", 104);
        intent.putExtra("BUNDLE_SPONSORSHIP_ITEM", item);
        intent.putExtra("BUNDLE_UNIT_ID", unitId);
        intent.putExtra("BUNDLE_PROCESSING_STATUS", accumulatedPoint);
        activity.startActivity(intent);
    }

    /**
     * Unlike the other two starters, this sends no unit id and no point value, only the finished
     * campaign.
     */
    public static void startInquiryDoneActivity(Activity activity,
                                                CampaignDone campaignDone) {
        Intent intent = new Intent(activity, CommonActivity.class);
        intent.putExtra("BUNDLE_TYPE", 102);
        intent.putExtra("BUNDLE_INQUIRY_DONE_ITEM", campaignDone);
        activity.startActivity(intent);
    }

    // Builds the dialog for the given type; unknown types give a dialog with empty texts.
    public static AlertDialogFragment createErrorDialog(Context context, int errorType) {
        // Every field starts empty, so a case that sets only a title, such as 14 or 15, leaves
        // subTitle as "". Both button texts stay empty for every type except 22.
        String imageTag = "", title = "", subTitle = "", positiveBtnText = "", negativeBtnText = "";
        boolean twoButtons = false;

        // Only types 20 and 21 use the nps_ic_face image; every other handled type uses
        // nps_ic_attention.
        switch (errorType) {
            case 1:
                imageTag = "nps_ic_attention";
                // Texts are found by resource name through ResourceIds, so each name here must
                // match its string resource exactly or the lookup will not reach it.
                title = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_dialog_server_error_text1"));
                subTitle = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_dialog_server_error_text2"));
                break;

            case 2:
                imageTag = "nps_ic_attention";
                title = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_dialog_unknown_error_text1"));
                subTitle = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_dialog_unknown_error_text2"));
                break;

            case 10:
                imageTag = "nps_ic_attention";
                title = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_dialog_error1_text1"));
                subTitle = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_dialog_error1_text2"));
                break;

            case 11:
                imageTag = "nps_ic_attention";
                title = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_dialog_error2_text1"));
                subTitle = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_dialog_error2_text2"));
                break;

            case 12:
                imageTag = "nps_ic_attention";
                title = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_dialog_error3_text1"));
                subTitle = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_dialog_error3_text2"));
                break;

            case 13:
                imageTag = "nps_ic_attention";
                title = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_dialog_error4_text1"));
                subTitle = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_dialog_error4_text2"));
                break;

            case 14:
                imageTag = "nps_ic_attention";
                title = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_dialog_error5_text1"));
                break;

            case 15:
                imageTag = "nps_ic_attention";
                title = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_dialog_error6_text1"));
                break;

            case 20:
                imageTag = "nps_ic_face";
                title = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_dialog_ok1_text1"));
                subTitle = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_dialog_ok1_text2"));
                break;

            case 21:
                imageTag = "nps_ic_face";
                title = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_dialog_ok2_text1"));
                subTitle = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_dialog_ok2_text2"));
                break;

            case 22:
                imageTag = "nps_ic_attention";
                title = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_dialog_ok3_text1"));
                subTitle = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_dialog_ok3_text2"));
                // Type 22 is the only case that asks for two buttons, with the inquiry text as
                // positive and the back text as negative.
                twoButtons = true;
                positiveBtnText = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_inquiry"));
                negativeBtnText = context.getString(ResourceIds.getStringResource(context, "nps_offerwall_back"));
                break;
        }

        // The argument order is image tag, title, subtitle, two-button flag, positive text,
        // negative text; swapping the two text arguments would swap the button labels.
        return AlertDialogFragment.newInstance(imageTag, title, subTitle, twoButtons, positiveBtnText, negativeBtnText);
    }

    public static void showServerErrorDialog(Activity activity) {
        AlertDialogFragment dialogFragment = createErrorDialog(activity, 1);
        // Shown through the platform fragment manager from android.app, not a support-library one.
        dialogFragment.show(activity.getFragmentManager(), "");
    }

    public static void showUnknownErrorDialog(Activity activity, String errorCode) {
        AlertDialogFragment dialogFragment = createErrorDialog(activity, 2);
        // The error code is set after the dialog is built and before it is shown, so it is already
        // present when the dialog appears.
        dialogFragment.setErrorCode(errorCode);
        dialogFragment.show(activity.getFragmentManager(), "");
    }
}
