package com.fendabex.adiscope;

/**
 * This class contains values for the various errors that can occur when using Adiscope
 */
public enum AdiscopeError {
    /**
     * Called when the ad fails to load or show due to Adiscope errors.
     */
    INTERNAL_ERROR(0, "Internal error"),

    /**
     * Called when an ad request failed due to a mediation network error.
     */
    MEDIATION_ERROR(1, "3rd party mediation network error"),

    /**
     * Called when an ad request failed due to invalid Initialization strings.
     */
    INITIALIZE_ERROR(2, "mediaId/mediaSecret must be valid"),

    /**
     * Called when an ad request failed because mediation provider has a mis-configuration
     */
    SERVER_SETTING_ERROR(3, "Server settings are incorrect"),

    /**
     * Called when an ad request failed due to an invalid request
     */
    INVALID_REQUEST(4, "The request is invalid"),

    /**
     * Called when an ad request failed due to a network problem
     */
    NETWORK_ERROR(5, "There is a network problem"),

    /**
     * Called when an ad request failed because all the ad units were not filled
     */
    NO_FILL(6, "No more ads to show"),

    /**
     * Called when a time limit was reached
     */
    TIME_LIMIT(7, "It was time-limited");

    /**
     * Numeric code of each constant, 0 to 7 in declaration order.
     */
    private final int code;

    private final String description;

    AdiscopeError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Formats as the code, a colon, two spaces and then the description, for example "6:  No
        // more ads to show".
        return code + ":  " + description;
    }
}
