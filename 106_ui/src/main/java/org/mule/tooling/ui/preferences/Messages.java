/*
 * Holds localized strings for the preference pages. The static initializer fills each public
 * static field from the messages bundle by matching the field name to a key. The private
 * constructor keeps the class from being instantiated.
 */
package org.mule.tooling.ui.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "org.mule.tooling.ui.preferences.messages"; //$NON-NLS-1$

	public static String INSTALLATION_DESCRIPTION;
	public static String RESET_LABEL_DESCRIPTION;
	public static String RESET_BUTTON_LABEL;
	public static String CONFIRM_DIALOG_TITLE;
	public static String CONFIRM_USER_MESSAGE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
