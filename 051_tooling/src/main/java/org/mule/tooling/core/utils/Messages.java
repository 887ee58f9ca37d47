/*
 * Holds localized strings that NLS fills at class load from the messages bundle, matching each
 * public static field by name.
 */
package org.mule.tooling.core.utils;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "org.mule.tooling.core.utils.messages";

	public static String PROJECT_LIBS_CONTAINER_DESCRIPTION;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
