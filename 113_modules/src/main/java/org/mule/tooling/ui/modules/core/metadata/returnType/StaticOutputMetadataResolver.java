/*
 * Contract for deriving a return-type string from a map of string values.
 */
package org.mule.tooling.ui.modules.core.metadata.returnType;

import java.util.Map;

public interface StaticOutputMetadataResolver {
	
	public String getReturnType(Map<String, String> values);

}
