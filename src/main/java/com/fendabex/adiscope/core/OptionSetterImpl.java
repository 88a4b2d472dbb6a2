/*
 * Forwards the CDN proxy option to the manager singleton, which passes it to the session manager.
 */
package com.fendabex.adiscope.core;

import com.fendabex.adiscope.OptionSetter;

public class OptionSetterImpl implements OptionSetter {
	@Override
	public void setUseCloudFrontProxy(boolean useCloudFrontProxy) {
		AdiscopeManager.getInstance().setUseCloudFrontProxy(useCloudFrontProxy);
	}
}
