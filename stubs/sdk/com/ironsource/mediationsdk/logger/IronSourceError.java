/* Stand-in for IronSource's logger.IronSourceError (not served here): used by this SDK's IronSource forwarder only as a type. */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
