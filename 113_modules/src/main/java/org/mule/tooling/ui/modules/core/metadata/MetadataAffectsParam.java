/*
 * Maps a text setting to the metadata direction it affects; unrecognised text becomes AUTO.
 */
package org.mule.tooling.ui.modules.core.metadata;

public enum MetadataAffectsParam {

	INPUT,
	OUTPUT,
	BOTH,
	AUTO;

	/**
	 * Matching ignores case; a null argument throws here because the method is called on it.
	 */
	public static MetadataAffectsParam parseStatus(String stringStatus) {
		if (stringStatus.equalsIgnoreCase("input")) {
			return INPUT;
		} else if (stringStatus.equalsIgnoreCase("output")) {
			return OUTPUT;
		} else if (stringStatus.equalsIgnoreCase("both")) {
			return BOTH;
		} else {
			return AUTO;
		}
	}
}
