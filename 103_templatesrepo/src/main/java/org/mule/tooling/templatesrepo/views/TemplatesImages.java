package org.mule.tooling.templatesrepo.views;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * The images of the templates library: the plug-in ships none of its own, so they are the platform's shared ones.
 * Loaded on the UI thread.
 */
public class TemplatesImages {

	/** Beside the "search in the library" link. */
	public static final Image TEMPLATES_IMAGE = PlatformUI.getWorkbench().getSharedImages()
			.getImage(ISharedImages.IMG_OBJ_ELEMENT);

	private TemplatesImages() {
	}
}
