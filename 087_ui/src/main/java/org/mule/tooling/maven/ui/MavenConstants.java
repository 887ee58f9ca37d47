/*
 * Loads the constants message bundle into the public static fields, matched by name, when the
 * class is first initialized; no instances can be made.
 */
package org.mule.tooling.maven.ui;

import org.eclipse.osgi.util.NLS;

public class MavenConstants extends NLS {

	private static final String BUNDLE_NAME = "org.mule.tooling.maven.ui.constants"; //$NON-NLS-1$
	
    public static String MavenConstants_EmbeddedMavenVersion;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, MavenConstants.class);
	}


	private MavenConstants() {
	}
}
