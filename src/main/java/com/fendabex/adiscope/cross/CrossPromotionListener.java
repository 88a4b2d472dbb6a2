package com.fendabex.adiscope.cross;

import com.fendabex.adiscope.AdiscopeError;

/**
 * Interface implemented by publishers that defines events broadcast by a CrossPromotion.
 *
 */
public interface CrossPromotionListener {
    /**
     * Initialization is successfully completed.
     */
    void onInitializationSucceeded();

    /**
     * Initialization is failed with error code.
     *
     * @param adiscopeError Error information of initialization failure
     */
    void onInitializationFailed(AdiscopeError adiscopeError);

    /**
     * Called when an ad is shown on the user's screen.
     *
     * @param adType the cross promotion type
     */
    void onOpened(int adType);

    /**
     * Called when an ad is closed and dismissed from the user's screen.
     *
     * @param adType    the cross promotion type
     * @param clickType {@link com.fendabex.adiscope.AdiscopeAdListener.ClickType}
     */
    void onClosed(int adType, int clickType);

    /**
     * Called when the user leaves the application from an ad.
     *
     * @param adType the cross promotion type
     */
    void onLeftApplication(int adType);

    /**
     * Called when an ad is failed to show the user's screen.
     *
     * @param adType           the cross promotion type
     * @param displayAdapterError Error information
     */
    void onFailedToShow(int adType, AdiscopeError displayAdapterError);
}
