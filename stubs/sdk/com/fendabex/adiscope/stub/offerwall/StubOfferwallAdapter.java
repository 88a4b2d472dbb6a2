/* Stand-in for a third-party offerwall network: its SDK and its MediationOfferwallAdAdapter, which an app adds and
 * the server names by class (none is served here). Initialising it with the user's key gives that user's offers
 * (fixed here, where the real SDK fetches them); its view lists them in the unit's title colour, its icon is
 * a square in the button colour. It needs no permission. */
package com.fendabex.adiscope.stub.offerwall;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.fendabex.adiscope.mediation.offerwall.MediationOfferwallAdAdapter;

public class StubOfferwallAdapter implements MediationOfferwallAdAdapter {
    private String userId;
    private String[] offers;
    private int titleColor = Color.BLACK;
    private int buttonColor = Color.GRAY;
    private TextView view;

    @Override
    public boolean isInitialized() {
        return offers != null;
    }

    @Override
    public void setButtonColor(int color) {
        buttonColor = color;
    }

    @Override
    public void setTitleColor(int color) {
        titleColor = color;
    }

    @Override
    public void initialize(Activity activity, String userId, String callbackTag, Object... objects) {
        this.userId = userId;
        offers = new String[]{"Install Stub Game: 100 points", "Reach level 5 in Stub Game: 300 points"};
    }

    /** The view is new on each call, as each offerwall page holds its own. */
    @Override
    public View getOfferWallView(Activity activity) {
        view = new TextView(activity);
        view.setTextColor(titleColor);
        return view;
    }

    @Override
    public void loadOfferWallView(Activity activity) {
        view.setText("Offers for " + userId + ":\n" + String.join("\n", offers));
    }

    @Override
    public Drawable getIconDrawable() {
        GradientDrawable icon = new GradientDrawable();
        icon.setColor(buttonColor);
        icon.setSize(48, 48);
        return icon;
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[0];
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }
}
