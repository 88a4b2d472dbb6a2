/*
 * Shared by the ad network stand-ins in stubs/sdk (not part of the SDK): whether a run makes a
 * network's loads fail, through the system property adiscope.stub.failLoad, a comma-separated list
 * of adapter names.
 */
package com.fendabex.adiscope.stub;

public class StubLoads {
    public static boolean fail(String network) {
        for (String name : System.getProperty("adiscope.stub.failLoad", "").split(",")) {
            if (name.trim().equals(network)) {
                return true;
            }
        }
        return false;
    }
}
