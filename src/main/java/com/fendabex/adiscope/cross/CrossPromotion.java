package com.fendabex.adiscope.cross;

import android.app.Activity;

/**
 * An interface designed to support basic cross promotion:
 * <ul>
 * <li>showing a popup using Interstitial or FullScreen image</li>
 * </ul>
 */
public interface CrossPromotion {

    /**
     * Initializes AdiscopeCross.
     *
     * @param activity the Activity to be used for initialization.
     * @see CrossPromotionListener
     */
    void initialize(Activity activity);

    /**
     * Shows the ending popup.
     *
     * @param activity The application's current activity.
     */
    void showEndingPopup(Activity activity);

    /**
     * Shows the more games popup.
     *
     * @param activity The application's current activity.
     */
    void showMoreGames(Activity activity);

    /**
     * Shows the full screen popup.
     *
     * @param activity The application's current activity.
     */
    void showFullScreenPopup(Activity activity);

    /**
     * An optional method to set listeners for Cross promotion showing event.
     *
     * @param crossPromotionListener listener receiving cross promotion events
     * @see CrossPromotionListener
     */
    void setCrossPromotionListener(CrossPromotionListener crossPromotionListener);

    /**
     * A optional method to set extra info.
     *
     * @param trackingInfo extra tracking information
     */
    void setTrackingInfo(String trackingInfo);
}
