// Stand-in for outside code: org.mule.tooling.client.api.datasense.ApplicationResolutionScope, with the members its callers use.
package org.mule.tooling.client.api.datasense;

/** DataSense over the whole application. */
public class ApplicationResolutionScope extends DataSenseResolutionScope {
}
