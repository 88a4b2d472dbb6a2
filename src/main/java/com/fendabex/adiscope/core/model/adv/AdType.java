/*
 * Sorts ad type strings into two families of three: the plain values (CPI, CPE, CPA) pass the
 * offerwall checks and the SP_ values pass the sponsorship checks, so no constant passes both
 * families. Each predicate returns false for null and compares with String.equals, which is
 * case-sensitive and matches whole strings only, so "sp_cpi" or "SP_CPI " matches nothing.
 */
package com.fendabex.adiscope.core.model.adv;

public class AdType {
    public final static String ADTYPE_CPI = "CPI";
    public final static String ADTYPE_CPE = "CPE";
    public final static String ADTYPE_CPA = "CPA";
    public final static String ADTYPE_SP_CPI = "SP_CPI";
    public final static String ADTYPE_SP_CPE = "SP_CPE";
    public final static String ADTYPE_SP_CPA = "SP_CPA";

    /**
     * True for the three SP_ constants only; isSponsorship("CPI") is false even though SP_CPI ends
     * in the same letters.
     */
    public static boolean isSponsorship(String adType) {
        if (adType != null && (adType.equals(ADTYPE_SP_CPI)
                || adType.equals(ADTYPE_SP_CPE) || adType.equals(ADTYPE_SP_CPA)))
            return true;
        return false;
    }

    /**
     * Accepts SP_CPI and SP_CPE but not SP_CPA, the sponsorship counterpart of isOfferwallCPI_E.
     */
    public static boolean isSponsorshipCPI_E(String adType) {
        if (adType != null && (adType.equals(ADTYPE_SP_CPI)
                || adType.equals(ADTYPE_SP_CPE)))
            return true;
        return false;
    }

    public static boolean isSponsorshipCPI(String adType) {
        if (adType != null && adType.equals(ADTYPE_SP_CPI))
            return true;
        return false;
    }

    public static boolean isSponsorshipCPE(String adType) {
        if (adType != null && adType.equals(ADTYPE_SP_CPE))
            return true;
        return false;
    }

    public static boolean isSponsorshipCPA(String adType) {
        if (adType != null && adType.equals(ADTYPE_SP_CPA))
            return true;
        return false;
    }

    public static boolean isOfferwall(String adType) {
        if (adType != null && (adType.equals(ADTYPE_CPI)
                || adType.equals(ADTYPE_CPE) || adType.equals(ADTYPE_CPA)))
            return true;
        return false;
    }

    public static boolean isOfferwallCPI(String adType) {
        if (adType != null && adType.equals(ADTYPE_CPI))
            return true;
        return false;
    }

    public static boolean isOfferwallCPE(String adType) {
        if (adType != null && adType.equals(ADTYPE_CPE))
            return true;
        return false;
    }

    /**
     * Same result as isOfferwallCPI(adType) || isOfferwallCPE(adType); CPA is left out.
     */
    public static boolean isOfferwallCPI_E(String adType) {
        if (adType != null && (adType.equals(ADTYPE_CPI)
                || adType.equals(ADTYPE_CPE)))
            return true;
        return false;
    }

    public static boolean isOfferwallCPA(String adType) {
        if (adType != null && adType.equals(ADTYPE_CPA))
            return true;
        return false;
    }
}
