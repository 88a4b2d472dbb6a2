package com.fendabex.adiscope.core.model;

/**
 * Sent as JSON in the user-agent header of every call.
 */
public class UserAgent {
    private String sdkVersion;
    private String osVersion;
    private String model;
    private String packageName;

    public UserAgent() {
    }

    public UserAgent(String sdkVersion, String osVersion, String model, String packageName) {
        this.sdkVersion = sdkVersion;
        this.osVersion = osVersion;
        this.model = model;
        this.packageName = packageName;
    }
}
