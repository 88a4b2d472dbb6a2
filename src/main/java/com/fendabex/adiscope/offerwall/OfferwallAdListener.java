package com.fendabex.adiscope.offerwall;

import com.fendabex.adiscope.AdiscopeError;

/**
 * The app's offerwall callbacks; each runs on the main thread.
 */
public interface OfferwallAdListener {
    void onOfferwallAdOpened(String unitId);

    void onOfferwallAdFailedToShow(String unitId, AdiscopeError error);

    void onOfferwallAdClosed(String unitId);
}
