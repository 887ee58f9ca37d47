package org.mule.tooling.utils.extensionpoint;

import java.io.File;

import org.osgi.framework.Bundle;

public interface ExtensionContext {

	/**
	 * Returns the bundle that contributed to fill the extension point.
	 * 
	 * @return the bundle that contains the element
	 */
	Bundle getBundle();

	/**
	 * File location of the contributing bundle, resolved when the context was built.
	 */
	File getBundleRoot();

}
