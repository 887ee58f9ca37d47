/*
 * Holds the organization and artifact identifiers of one module as shared string constants.
 */
package org.mule.tooling.utils;

public class AsyncKitConstants {

	public static final String MODULE_ASYNC_API_ORG_ID = "org.mule.modules";
	public static final String MODULE_ASYNC_API_ARTIFACT_ID = "mule-asynckit-module";

}
