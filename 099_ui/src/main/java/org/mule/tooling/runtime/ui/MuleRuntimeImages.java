/*
 * Holds bundle-relative paths of launcher icons and resolves them through the shared JFace image
 * registry, so each path is loaded from the plugin bundle only once and then reused. The two
 * lookup methods build the same key, so a descriptor registered by one is found by the other.
 * Images come from the registry, which owns and disposes them, so callers must not dispose them.
 */
package org.mule.tooling.runtime.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

public final class MuleRuntimeImages {

	public static final String STOP_MULE_SERVER_ICON = "icons/launcher/stop.png";
	public static final String STOP_MULE_APPLICATION = "icons/launcher/stop_app.png";
	public static final String START_MULE_APPLICATION = "icons/launcher/play.png";
	public static final String DEBUG_MULE_APP = "icons/launcher/debug.png";
	public static final String APPLICATION_LIST = "icons/launcher/applications.png";
	public static final String WORD_WRAP = "icons/launcher/word_wrap.gif";
	public static final String SCROLL_LOCK = "icons/launcher/scroll_lock.gif";
	public static final String RUN_MULE_APP = "icons/launcher/RunAsMuleApp-16x16.png";
	public static final String RUN_MULE_MAVEN_APP = "icons/launcher/RunAsMuleWithMaven-16x16.png";
	public static final String APPLICATION_RUNNING = "icons/launcher/application_running.png";
	public static final String APPLICATION_UNDEPLOYED = "icons/launcher/application_undeployed.png";
	public static final String APPLICATION_FAILED = "icons/launcher/application_deployment_failed.png";

	public static ImageDescriptor getImageDescriptor(String path) {
		Bundle bundle = Activator.getDefault().getBundle();
		// The key is the bundle's symbolic name followed directly by the path, with no separator,
		// so keys stay distinct from other bundles' entries that use the same relative path.
		final String key = bundle.getSymbolicName() + path;
		ImageDescriptor desc = JFaceResources.getImageRegistry().getDescriptor(key);
		if (desc == null) {
			desc = ImageDescriptor.createFromURL(bundle.getEntry(path));
			JFaceResources.getImageRegistry().put(key, desc);
		}
		return desc;
	}

	public static Image getImageByPath(String path) {
		Bundle bundle = Activator.getDefault().getBundle();
		final String key = bundle.getSymbolicName() + path;
		Image image = JFaceResources.getImage(key);
		// Once the descriptor is registered, the registry builds the image from it on the
		// following lookup and keeps it for later calls.
		if (image == null) {
			JFaceResources.getImageRegistry().put(key, ImageDescriptor.createFromURL(bundle.getEntry(path)));
			image = JFaceResources.getImage(key);
		}
		return image;
	}
}
