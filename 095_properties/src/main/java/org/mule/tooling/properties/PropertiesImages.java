/*
 * Loads the plugin's icons from its bundle and caches their descriptors in the shared JFace image
 * registry, keyed by the bundle's symbolic name plus the icon path. Callers reach the one shared
 * instance through get(); getImageByPath registers the descriptor through getImageDescriptor
 * before asking JFace for the image.
 */
package org.mule.tooling.properties;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

public class PropertiesImages {
	private static PropertiesImages instance = new PropertiesImages();
	public final static String PROPERTIES_IMG = "icons/properties-24x16.png";
	public final static String ERROR = "icons/error.png";
	public final static String SUCCESS = "icons/success.png";
	public final static String WARNING = "icons/warning.png";
	public final static String METADATA = "icons/metadata.png";
	public final static String REFRESH = "icons/refresh_tab.gif";
	public final static String HELP = "icons/help.png";
	public final static String DISABLED_MULE_PROPERTIES = "icons/disabled-mule-properties.png";

	public static PropertiesImages get(){
		return instance;
	}
	
	public Image getImageByPath(String path){
		Bundle bundle = Activator.getDefault().getBundle();
		String key = bundle.getSymbolicName() + path;
		// The result is discarded: this call only makes sure a descriptor is registered under the
		// key, so the image lookup below has an entry to build from.
		getImageDescriptor(path);
		return JFaceResources.getImage(key);

	}
	public ImageDescriptor getImageDescriptor(String path){
		Bundle bundle = Activator.getDefault().getBundle();
		// The symbolic-name prefix keeps this bundle's paths apart from other bundles' entries in
		// the shared registry.
		String key = bundle.getSymbolicName() + path;
		ImageDescriptor desc = JFaceResources.getImageRegistry().getDescriptor(key);
		if (desc == null) {
			desc = ImageDescriptor.createFromURL(bundle.getEntry(path));
			JFaceResources.getImageRegistry().put(key, desc);
		}
		return desc;
	}
}
