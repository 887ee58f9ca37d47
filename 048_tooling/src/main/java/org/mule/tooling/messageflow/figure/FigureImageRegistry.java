/*
 * Caches SWT images by key in a JFace ImageRegistry behind a shared default instance. Images are
 * stored either ready-made or as descriptors that the registry turns into images on first get.
 * flushDefault disposes every cached image and starts a fresh registry.
 */
package org.mule.tooling.messageflow.figure;

import java.util.function.Supplier;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class FigureImageRegistry {
    private static FigureImageRegistry defaultInstance;
    private ImageRegistry imageRegistry;

    public FigureImageRegistry() {
        this.imageRegistry = new ImageRegistry();
    }

    public FigureImageRegistry(Display display) {
        this.imageRegistry = new ImageRegistry(display);
    }

    private void registerDefaults() {
    }

    /**
     * ImageRegistry rejects a key that is already present, so both register overloads should only
     * be called for new keys, as getImage and get(String, ImageDescriptor) do.
     */
    public void register(String key, ImageDescriptor color) {
        this.imageRegistry.put(key, color);
    }

    public void register(String key, Image image) {
        this.imageRegistry.put(key, image);
    }

    public Image get(String key) {
        return this.imageRegistry.get(key);
    }
    
    public ImageDescriptor getImageDescriptor(String key) {
    	return imageRegistry.getDescriptor(key);
    }
    
    /**
     * Calls the supplier only on a cache miss and stores its image, so later calls with the same
     * key return the same image.
     */
    public Image getImage(String imageKey, Supplier<Image> imageProvider) {
    	Image image = this.imageRegistry.get(imageKey);
    	if (image == null) {
    		image = imageProvider.get();
    		register(imageKey, image);
    	}
    	return image;
    }

    /**
     * On a miss only the descriptor is stored; the second get makes the registry create the image
     * from it.
     */
    public Image get(String imageKey, ImageDescriptor descriptor) {
        Image image = get(imageKey);
        if (image == null) {
            register(imageKey, descriptor);
        }
        return get(imageKey);
    }

    public static FigureImageRegistry getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new FigureImageRegistry();
            defaultInstance.registerDefaults();;
        }
        return defaultInstance;
    }

    /**
     * Disposes the images held by the registry, so figures still showing them must not draw them
     * afterward.
     */
    public void flushRegistry() {
        this.imageRegistry.dispose();
    }

	/**
	 * Does nothing if no default exists yet; otherwise callers of getDefault get a new, empty
	 * registry.
	 */
	public static void flushDefault() {
		if (defaultInstance != null) {
			defaultInstance.flushRegistry();
			defaultInstance = new FigureImageRegistry();
			defaultInstance.registerDefaults();
		}
	}
	
	public static void setDefaultInstance(FigureImageRegistry defaultInstance) {
		FigureImageRegistry.defaultInstance = defaultInstance;
	}
}
