/*
 * Resolves icon files shipped in the modules bundle into SWT images and descriptors, caching them
 * in the JFace shared image registry. getImage and getImageDescriptor build the same key, so an
 * entry registered by either one is found by the other. getInternalImage skips the bundle and
 * returns a workbench shared image by its id.
 */
package org.mule.tooling.ui.modules.core.autocomplete;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.ui.modules.core.ModulesActivator;
import org.osgi.framework.Bundle;

public class AutocompleteImages {

	public static String IMG_ELEMENT = "icons/element-16x16.gif";
	public static String IMG_TEMPLATE = "icons/template-16x16.gif";
	public static String IMG_ATTRIBUTE = "icons/attribute-16x16.png";
	public static String IMG_FUNCTION = "icons/function_16x16.png";
	public static String IMG_JAVA_CLASS = "icons/class_obj.gif";
	public static String IMG_PACKAGE = "icons/package_obj.gif";

	public static Image getImage(String path) {
		final ModulesActivator activator = ModulesActivator.getDefault();
		final Bundle bundle = activator.getBundle();
		// The key joins the bundle's symbolic name and the path with no separator, so each icon
		// path gets one registry slot per bundle.
		final String key = bundle.getSymbolicName() + path;

		Image image = JFaceResources.getImage(key);

		if (image == null) {
			// On the first request the descriptor is registered from the bundle entry URL and then
			// read back, so the registry rather than the caller creates and holds the Image.
			JFaceResources.getImageRegistry().put(key, ImageDescriptor.createFromURL(bundle.getEntry(path)));

			image = JFaceResources.getImage(key);
		}

		return image;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		final ModulesActivator activator = ModulesActivator.getDefault();
		final Bundle bundle = activator.getBundle();
		final String key = bundle.getSymbolicName() + path;

		// Only the descriptor is looked up, so no Image is created here.
		ImageDescriptor desc = JFaceResources.getImageRegistry().getDescriptor(key);

		if (desc == null) {
			desc = ImageDescriptor.createFromURL(bundle.getEntry(path));

			JFaceResources.getImageRegistry().put(key, desc);
		}

		return desc;
	}

	public static Image getInternalImage(String imageId) {
		return PlatformUI.getWorkbench().getSharedImages().getImage(imageId);
	}

}
