/*
 * Read-only holder for an offerwall unit's monetized and active flags and a theme type string,
 * with a toString for logging.
 */
package com.fendabex.adiscope.core.model;

public class AdvancedOfferwallUnitInfo {
    /**
     * These fields have package access and no setters, so only code in this package or reflection
     * can set them; until then the flags are false and the theme type is null.
     */
    boolean monetized;
    boolean unitActive;
    String apiOfferwallThemeType;

    public boolean isMonetized() {
        return monetized;
    }

    public boolean isUnitActive() {
        return unitActive;
    }

    public String getApiOfferwallThemeType() {
        return apiOfferwallThemeType;
    }

    @Override
    public String toString() {
        return "AdvancedOfferwallUnitInfo{" +
                "monetized=" + monetized +
                ", unitActive=" + unitActive +
                ", apiOfferwallThemeType='" + apiOfferwallThemeType + '\'' +
                '}';
    }
}
