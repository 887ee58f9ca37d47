package org.mule.tooling.messageflow.util;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

// Overlay icon whose canvas is 7 pixels larger than the base image in each dimension
public class DecorationOverlayIconWithMargin extends DecorationOverlayIcon{

	public DecorationOverlayIconWithMargin(Image baseImage,
			ImageDescriptor[] overlaysArray) {
		// For example, a 16x16 base image gives a 23x23 canvas, leaving room for overlays outside
		// the base image.
		super(baseImage, overlaysArray, new Point(baseImage.getBounds().width + 7, baseImage.getBounds().height + 7) );
	}

}
