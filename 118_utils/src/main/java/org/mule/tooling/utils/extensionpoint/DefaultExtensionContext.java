package org.mule.tooling.utils.extensionpoint;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Holds one contribution: its configuration element, the object created from it, the declared
 * type, the contributor bundle and that bundle's file on disk. All fields are final and set once
 * in the constructor.
 */
public class DefaultExtensionContext<T> implements ExtensionContext {

	private final Bundle bundle;
	private final File bundleRootFile;
	private final IConfigurationElement configurationElement;
	private final T extensionObject;
	private final Class<T> type;

	/**
	 * Creates a new instance loading all the relevant information about the
	 * extension object and the contributor bundle.
	 * 
	 * @param element
	 * @param extensionObject
	 * @param type
	 * @return the new context
	 */
	public static <P> DefaultExtensionContext<P> create(IConfigurationElement element, P extensionObject,
			Class<P> type) {
		DefaultExtensionContext<P> extensionContext = null;
		// Only resolving the bundle file can throw IOException here. It is rethrown unchecked, so
		// callers of create need no checked handling.
		try {
			extensionContext = new DefaultExtensionContext<P>(element, extensionObject, type);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return extensionContext;
	}

	/**
	 * Returns the bundle that contributed to fill the extension point.
	 * 
	 * @param element
	 *            the extension point element information
	 * @return the bundle that contains the element
	 */
	private static Bundle getBundle(IConfigurationElement element) {
		// The contributor name is used as the bundle symbolic name to look up.
		String plugin = element.getContributor().getName();
		try {
			return Platform.getBundle(plugin);
		} catch (InvalidRegistryObjectException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Creates a new instance of this object.
	 * 
	 * @param element
	 * @param extensionObject
	 * @param type
	 */
	private DefaultExtensionContext(IConfigurationElement element, T extensionObject, Class<T> type) throws IOException {
		this.configurationElement = element;
		this.extensionObject = extensionObject;
		// The bundle must be resolved before its file, because FileLocator needs the bundle.
		this.bundle = getBundle(this.configurationElement);
		// Resolved once at construction, so getBundleRoot does no I/O.
		this.bundleRootFile = FileLocator.getBundleFile(bundle);
		this.type = type;
	}

	@Override
	public Bundle getBundle() {
		return bundle;
	}

	@Override
	public File getBundleRoot() {
		return bundleRootFile;
	}

	public IConfigurationElement getElement() {
		return configurationElement;
	}

	public T getExtensionObject() {
		return extensionObject;
	}

	public Class<T> getType() {
		return type;
	}

}
