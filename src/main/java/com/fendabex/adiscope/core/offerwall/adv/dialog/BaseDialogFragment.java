/*
 * Base for the package's dialog fragments, giving them a frameless style, a transparent window
 * dimmed behind, and two optional callbacks. Subclasses read the package-private listener from
 * their button handlers, while dismissListener runs on each dismissal and also when show itself
 * throws.
 */
package com.fendabex.adiscope.core.offerwall.adv.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class BaseDialogFragment extends DialogFragment {

    ButtonListener listener;
    DialogInterface.OnDismissListener dismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default theme for the chosen style.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs from the subclasses' super.onViewCreated calls, after the dialog and its window
        // exist.
        configureWindow();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) dismissListener.onDismiss(dialog);
    }

    protected void configureWindow() {
        Window window = getDialog().getWindow();
        // Fully transparent colour, so only the inflated layout is drawn inside the window.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));

        WindowManager.LayoutParams params = window.getAttributes();
        // Dims the screen behind by 0.6 on the 0 to 1 scale; the dim flag is OR-ed in so other
        // window flags survive.
        params.dimAmount = 0.6f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Any failure while showing is swallowed and reported as a dismissal with a null
            // dialog, so dismiss listeners must accept null.
            super.show(manager, tag);
        } catch (Throwable t) {
            if (dismissListener != null) dismissListener.onDismiss(null);
        }
    }

    public void setButtonListener(ButtonListener listener) {
        this.listener = listener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }


    public interface ButtonListener {
        void onPositiveClick(DialogFragment dialog);

        void onNegativeClick(DialogFragment dialog);
    }

}
