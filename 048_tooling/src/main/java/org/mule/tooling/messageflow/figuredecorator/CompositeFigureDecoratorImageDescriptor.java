/*
 * Builds a JFace image descriptor that stacks several overlay images at the same origin. It draws
 * them in list order, so later images paint over earlier ones, and the canvas is as wide and as
 * tall as the largest image.
 */
package org.mule.tooling.messageflow.figuredecorator;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class CompositeFigureDecoratorImageDescriptor extends CompositeImageDescriptor {

	private List<ImageDescriptor> imageDescriptors;

	private CompositeFigureDecoratorImageDescriptor(List<ImageDescriptor> imageDescriptors) {
		super();
		this.imageDescriptors = imageDescriptors;
	}

	public static ImageDescriptor create(List<ImageDescriptor> descriptors) {
		// Nulls are removed from the passed list itself. An empty result yields null, and a single
		// entry is returned as is, so this class only ever wraps two or more descriptors.
		descriptors.removeAll(Collections.singleton(null));
		if (descriptors.isEmpty()) {
			return null;
		} else if (descriptors.size() == 1) {
			return descriptors.get(0);
		} else {
			return new CompositeFigureDecoratorImageDescriptor(descriptors);
		}
	}

	@Override
	protected void drawCompositeImage(int width, int height) {
		for (ImageDescriptor imageDesc : imageDescriptors) {
			if (imageDesc != null && imageDesc.getImageData() != null) {
				drawImage(imageDesc.getImageData(), 0, 0);
			}
		}
	}

	@Override
	protected Point getSize() {
		int maxWidth = 0;
		int maxHeight = 0;

		for (ImageDescriptor imageDesc : imageDescriptors) {
			if (imageDesc == null) {
				continue;
			}
			ImageData imageData = imageDesc.getImageData();
			if (imageData == null) {
				continue;
			}
			// Width and height are maximised separately; for example, images of 16x8 and 10x12
			// give a 16x12 canvas.
			maxWidth = Math.max(maxWidth, imageData.width);
			maxHeight = Math.max(maxHeight, imageData.height);
		}

		return new Point(maxWidth, maxHeight);
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
