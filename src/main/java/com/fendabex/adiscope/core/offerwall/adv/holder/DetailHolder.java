/*
 * List row holder extended with two extra text views.
 */
package com.fendabex.adiscope.core.offerwall.adv.holder;

import android.widget.TextView;

public class DetailHolder extends ListHolder {
    public TextView title;
    public TextView subtitle;
}
