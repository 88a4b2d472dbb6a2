/*
 * Dialog button listener whose positive and negative callbacks both do nothing.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.app.DialogFragment;

import com.fendabex.adiscope.core.offerwall.adv.dialog.BaseDialogFragment;

public class NoOpDialogListener implements BaseDialogFragment.ButtonListener {
    @Override
    public void onPositiveClick(DialogFragment fragment) {
        // do nothing
    }

    @Override
    public void onNegativeClick(DialogFragment fragment) {
        // do nothing
    }
}
