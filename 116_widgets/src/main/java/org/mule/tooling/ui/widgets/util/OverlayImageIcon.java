/*
 * Composes an icon from a base image plus any number of overlay images drawn at corner or centre
 * positions. Overlays are kept in insertion order and painted after the base, so later ones cover
 * earlier ones. The composite size is fixed to the base image's size at construction.
 * CompositeImageDescriptor calls getSize and drawCompositeImage when image data is requested.
 */
package org.mule.tooling.ui.widgets.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class OverlayImageIcon extends CompositeImageDescriptor {

    public static final int TOP_LEFT     = 0;
    public static final int TOP_RIGHT    = 1;
    public static final int BOTTOM_LEFT  = 2;
    public static final int BOTTOM_RIGHT = 3;
    public static final int MIDDLE       = 4;

    private Image              baseImage;
    private List<ImageDecorator> decoratorAndPositions = new ArrayList<ImageDecorator>();
    private Point              imgSize;

    public OverlayImageIcon(Image baseImage, org.eclipse.swt.graphics.Image overlayImage, int location) {
        this.baseImage = baseImage;
        // Size is taken once from the base image and used both as the composite size and to place
        // right, bottom and centred overlays.
        imgSize = new Point(baseImage.getImageData().width, baseImage.getImageData().height);
        decoratorAndPositions.add(new ImageDecorator(overlayImage, location));
    }

    public OverlayImageIcon(Image baseImage) {
        this.baseImage = baseImage;
        imgSize = new Point(baseImage.getImageData().width, baseImage.getImageData().height);
    }
    
    public void addDecoration(ImageDecorator decorator){
        decoratorAndPositions.add(decorator);
    }
    
    public void addDecorations(List<ImageDecorator> decorators){
        for (ImageDecorator decorator : decorators) {
            // Null entries are ignored, but the list itself must not be null.
            if (decorator != null) addDecoration(decorator);
        }
    }
    
    public void addDecoration(ImageDescriptor descriptor,int position){
        if (descriptor != null){
            decoratorAndPositions.add(new ImageDecorator(descriptor, position));
        }
    }
    
    /**
     * The array index doubles as the position, 0 top-left through 4 middle; null slots are
     * skipped, and an entry at index 5 or higher is stored but drawOverlay has no case for it.
     */
    public void addDecorations(ImageDescriptor[] overlays){
        for (int position = 0; position < overlays.length; position++) {
            addDecoration(overlays[position], position);
        }
    }

    @Override
    protected void drawCompositeImage(int width, int height) {
        drawImage(baseImage.getImageData(), 0, 0);
        drawOverlays();
    }

    private void drawOverlays() {
        for (ImageDecorator overlayIcon : decoratorAndPositions) {
            drawOverlay(overlayIcon.getImageData(), overlayIcon.getPosition());
        }
    }

    private void drawOverlay(ImageData imageData, int location) {
        // A position code without a case draws nothing.
        switch (location) {
        case TOP_LEFT: {
            drawImage(imageData, 0, 0);
            break;
        }
        case TOP_RIGHT: {
            drawImage(imageData, imgSize.x - imageData.width, 0);
            break;
        }
        case BOTTOM_LEFT: {
            drawImage(imageData, 0, imgSize.y - imageData.height);
            break;
        }
        case BOTTOM_RIGHT: {
            // Example: a 16x16 base and a 7x8 overlay put the overlay at (16-7, 16-8) = (9, 8).
            drawImage(imageData, imgSize.x - imageData.width, imgSize.y - imageData.height);
            break;
        }
        case MIDDLE: {
            // Integer halves: a 16x16 base and a 7x7 overlay give (8-3, 8-3) = (5, 5).
            drawImage(imageData, imgSize.x / 2 - imageData.width / 2, imgSize.y / 2 - imageData.height / 2);
            break;
        }
        }
    }

    @Override
    protected Point getSize() {
        return imgSize;
    }

}
