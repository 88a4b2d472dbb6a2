package com.fendabex.adiscope;

/**
 * Interface for setting an option.
 */

public interface OptionSetter {

    /**
     * Sets whether the CloudFront proxy is used.
     * @param useCloudFrontProxy whether to use the CloudFront proxy
     */

    void setUseCloudFrontProxy(boolean useCloudFrontProxy);
}
