/*
 * Finds the location provider used by the new API file wizard, as contributed through an extension
 * point, and hands it out from a single lazily built manager. The constructor reads the registry
 * once and creates a provider from each contribution's locationProviderClass attribute.
 */
package org.mule.alsp.extensions.newapilocation;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class NewAPIFileLocationProviderManager implements INewAPIFileLocationProviderManager {

	private static final String EXTENSION_ID = "org.mule.alsp.newApiFileWizard";
	private static final String EXTENSION_ATTR_INITIAL_LOCATION_CLASS = "locationProviderClass";
	private static final String FAILED_LOADING_EXTENSION_POINT = "Failed loading New API File location provider extension point";
	/**
	 * Stays null if the constructor throws, so a later instance() call runs the load again.
	 */
	private static NewAPIFileLocationProviderManager instance;
	/**
	 * Null when there is no registry or no contribution, so callers of the getter must allow for a
	 * null result.
	 */
	private INewAPIFileLocationProvider initialLocationProvider;

	public static NewAPIFileLocationProviderManager instance() {
		if (instance == null) {
			instance = new NewAPIFileLocationProviderManager();
		}
		return instance;
	}

	private NewAPIFileLocationProviderManager() {
		readAndLoadExtensionPointValues();
	}

	private void readAndLoadExtensionPointValues() {
		try {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			if (registry != null) {
				IConfigurationElement[] configurationElements = registry.getConfigurationElementsFor(EXTENSION_ID);
				for (IConfigurationElement configurationElement : configurationElements) {
					// Each pass overwrites the field, so with two contributions A then B, B is
					// kept even though A is still instantiated.
					initialLocationProvider = instantiateLocationProvider(configurationElement);
				}
			}
		} catch (CoreException e) {
			// Any CoreException stops the load and leaves the constructor wrapped in this
			// exception type.
			throw new NewAPIFileLocationProviderException(FAILED_LOADING_EXTENSION_POINT, e);
		}
	}

	protected INewAPIFileLocationProvider instantiateLocationProvider(IConfigurationElement configurationElement)
			throws CoreException {
		return (INewAPIFileLocationProvider) INewAPIFileLocationProvider.class
				.cast(configurationElement.createExecutableExtension(EXTENSION_ATTR_INITIAL_LOCATION_CLASS));
	}

	@Override
	public INewAPIFileLocationProvider getInitialLocationProvider() {
		return initialLocationProvider;
	}

}
