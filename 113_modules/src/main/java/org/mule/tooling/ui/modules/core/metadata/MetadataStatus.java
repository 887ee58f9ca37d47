/*
 * Three metadata modes, plus a case-insensitive parser mapping "static" and "dynamic" to their
 * constants and other text to OFF.
 */
package org.mule.tooling.ui.modules.core.metadata;

public enum MetadataStatus {
	OFF, STATIC, DYNAMIC;

	public static MetadataStatus parseStatus(String stringStatus) {
		if (stringStatus.equalsIgnoreCase("static")) {
			return STATIC;
		} else if (stringStatus.equalsIgnoreCase("DYNAMIC")) {
			return DYNAMIC;
		} else {
			return OFF;
		}
	}
}
