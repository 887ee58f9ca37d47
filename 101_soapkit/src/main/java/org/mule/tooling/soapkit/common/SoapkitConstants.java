/*
 * Shared names: the project-relative WSDL folder and the APIkit SOAP extension's display name and
 * symbolic name.
 */
package org.mule.tooling.soapkit.common;

public class SoapkitConstants {

	public static final String WSDL_FOLDER = "src/main/wsdl";
	public static final String CONTRIBUTION_NAME = "APIkit SOAP";
	public static final String CONTRIBUTION_SYMBOLIC_NAME = "org.mule.tooling.soapkit.contribution";
}
