/*
 * Holds the identifier names for payload, attributes, variables and error used in scripting
 * expressions; the private constructor keeps it from being instantiated.
 */
package org.mule.tooling.core.el;

public final class ScriptingConstants {

	private ScriptingConstants(){}

	public static final String PAYLOAD_IDENTIFIER = "payload";
	public static final String ATTRIBUTES_IDENTIFIER = "attributes";
	public static final String VARIABLES_IDENTIFIER = "vars";
	public static final String ERROR_IDENTIFIER = "error";
}
