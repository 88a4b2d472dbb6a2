/*
 * Carries SponsorshipItem records, and each one can become an offerwall entry through the
 * AdvancedOfferwallItem constructor; the list reference is stored and returned as it is.
 */
package com.fendabex.adiscope.core.model.adv;

import java.util.List;

public class AdvancedSponsorship {
    List<SponsorshipItem> items;

    public List<SponsorshipItem> getItems() {
        return items;
    }

    public void setItems(List<SponsorshipItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "AdvancedSponsorship{" +
                "items=" + items +
                '}';
    }
}
