/*
 * Pairs an overlay image descriptor with an integer position code; a constructor sets both once,
 * and the overlay composer reads them back.
 */
package org.mule.tooling.ui.widgets.util;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

public class ImageDecorator {

    /**
     * Position code matched against the OverlayImageIcon corner and middle constants; any other
     * value is stored without a check.
     */
    private int             position;
    private ImageDescriptor imageDescriptor;

    public ImageDecorator(ImageDescriptor descriptor, int position) {
        setPosition(position);
        setImageDescriptor(descriptor);
    }

    public ImageDecorator(Image image, int position) {
        setPosition(position);
        // Wraps the SWT image in a descriptor so both constructors read image data the same way.
        setImageDescriptor(ImageDescriptor.createFromImage(image));
    }

    public int getPosition() {
        return position;
    }

    private void setPosition(int position) {
        this.position = position;
    }

    public ImageData getImageData() {
        // Asks the descriptor for image data on each call.
        return imageDescriptor.getImageData();
    }

    private void setImageDescriptor(ImageDescriptor descriptor) {
        this.imageDescriptor = descriptor;
    }

}
