package com.fendabex.adiscope.core.model;

/**
 * Answer of the sponsorship validation: whether the item may be joined, else why not.
 */
public class SponsorshipValidateItem {
    private boolean valid;
    private int errorCode;

    public boolean isValid() {
        return valid;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "SponsorshipValidateItem{" +
                "valid=" + valid +
                ", errorCode=" + errorCode +
                '}';
    }
}
