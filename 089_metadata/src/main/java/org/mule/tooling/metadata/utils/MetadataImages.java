package org.mule.tooling.metadata.utils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The images of the metadata bundle, by their path in the bundle, loaded once and shared.
 */
public final class MetadataImages {

	private static final String PLUGIN_ID = "org.mule.tooling.metadata";
	private static MetadataImages instance;

	private ImageRegistry registry;

	private MetadataImages() {
	}

	public static synchronized MetadataImages getInstance() {
		if (instance == null) {
			instance = new MetadataImages();
		}
		return instance;
	}

	/**
	 * The image at the given path of the bundle, or null when the bundle has none there. Must run on the UI
	 * thread.
	 */
	public synchronized Image getImageByPath(String path) {
		if (registry == null) {
			registry = new ImageRegistry();
		}
		Image image = registry.get(path);
		if (image == null) {
			ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
			if (descriptor != null) {
				registry.put(path, descriptor);
				image = registry.get(path);
			}
		}
		return image;
	}
}
