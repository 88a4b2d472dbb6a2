/*
 * Maps a short lowercase name to the fully qualified class name of its adapter through a fixed
 * switch. Names that match no case yield an empty string rather than null.
 */
package com.fendabex.adiscope.core.adapter;

public class AdapterRegistry {

    /**
     * Matching is exact and case-sensitive, so "AdMob" falls to the default. A null argument
     * throws NullPointerException, since Java switches on a String by calling its hashCode.
     */
    public static String getAdapterClassName(String adapterName) {
        switch (adapterName) {
            case "admob":
                return "com.fendabex.adiscope.adapter.admob.AdMobAdapter";

            case "unityads":
                return "com.fendabex.adiscope.adapter.unityads.UnityAdsAdapter";

            case "vungle":
                return "com.fendabex.adiscope.adapter.vungle.VungleAdapter";

            case "ironsource":
                return "com.fendabex.adiscope.adapter.ironsource.IronSourceAdapter";

            case "applovin":
                return "com.fendabex.adiscope.adapter.applovin.AppLovinAdapter";

            case "adcolony":
                return "com.fendabex.adiscope.adapter.adcolony.AdColonyAdapter";

            case "mobvista":
                return "com.fendabex.adiscope.adapter.mobvista.MobVistaAdapter";

            case "fan":
                return "com.fendabex.adiscope.adapter.fan.FanAdapter";

            default:
                return "";
        }
    }
}
