/*
 * Loads images shipped in this plug-in's bundle and caches them in the shared JFace image
 * registry, keyed by the bundle's symbolic name followed by the bundle-relative path. Both lookups
 * build the same key, so a descriptor registered by one method is found by the other.
 */
package org.mule.tooling.messageflow.easter;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.messageflow.Activator;
import org.osgi.framework.Bundle;

public class EasternImages {
    public static final String SQUARE = "icons/square.png";
    public static final String MULE = "icons/Mule-16x16.png";


    public static ImageDescriptor getImageDescriptor(String path) {
        Bundle bundle = Activator.getDefault().getBundle();
        // The key has no separator: a bundle named a.b with SQUARE gives a.bicons/square.png.
        String key = bundle.getSymbolicName()+path;
        ImageDescriptor desc = JFaceResources.getImageRegistry().getDescriptor(key);
        // Only on a miss is a descriptor created from the bundle entry's URL and stored, so later
        // calls reuse the registered one.
        if (desc == null) {
            desc = ImageDescriptor.createFromURL(bundle.getEntry(path));
            JFaceResources.getImageRegistry().put(key, desc);
        }
        return desc;
    }

    /**
     * Get the image for the given bundle path, registering it first if needed.
     * 
     * @param path
     */
    public static Image getImageByPath(String path) {
        Bundle bundle = Activator.getDefault().getBundle();
        String key = bundle.getSymbolicName()+path;
        Image image = JFaceResources.getImage(key);

        // A null image means nothing is registered under the key yet; the descriptor is stored and
        // the registry is asked again, so that it builds the image.
        if (image == null) {
            JFaceResources.getImageRegistry().put(key, ImageDescriptor.createFromURL(bundle.getEntry(path)));
            image = JFaceResources.getImage(key);
        }
        return image;
    }

}
