package com.fendabex.adiscope.offerwall;

/**
 * Setting a listener is optional, so show's return value may be the caller's only result.
 */
public interface OfferwallAd {

    /**
     * Shows the offerwall for the given placement.
     *
     * @param placement the placement to show
     * @return whether the show request was accepted
     */
    boolean show(String placement);

    /**
     * An optional method to set listeners for offerwall showing event.
     *
     * @param offerwallAdListener listener receiving offerwall events
     * @see OfferwallAdListener
     */
    void setOfferwallAdListener(OfferwallAdListener offerwallAdListener);
}
