/*
 * Converts a setting string into how metadata keys are displayed.
 */
package org.mule.tooling.ui.modules.core.metadata;

public enum MetadataKeyDisplay {
	ID, DISPLAY_NAME, FULL_NAME;

	/**
	 * The constant is compared first, so null or any unknown text yields FULL_NAME.
	 */
	public static MetadataKeyDisplay parseMetadataKeyDisplay(String stringMetadataKeyDisplay) {
		if("ID".equalsIgnoreCase(stringMetadataKeyDisplay)) {
			return ID;
		} else if("DISPLAY_NAME".equalsIgnoreCase(stringMetadataKeyDisplay)) {
			return DISPLAY_NAME;
		} else {
			return FULL_NAME;
		}
	}
}
