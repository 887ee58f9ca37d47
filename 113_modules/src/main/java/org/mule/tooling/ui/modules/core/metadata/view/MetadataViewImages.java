/*
 * Supplies images stored in this plugin's bundle and caches them in the shared JFace image
 * registry under the bundle's symbolic name joined with the path. One lazily created instance
 * serves all callers. getImage first makes sure a descriptor is registered, then lets the registry
 * build and hold the image.
 */
package org.mule.tooling.ui.modules.core.metadata.view;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.ui.modules.core.ModulesActivator;
import org.osgi.framework.Bundle;

public class MetadataViewImages {

    public static final String AUTOMATIC_METADATA_ON = "icons/automatic_datasense_on.png";
    public static final String AUTOMATIC_METADATA_OFF = "icons/automatic_datasense_off.png";

    private static MetadataViewImages instance = null;


    public static MetadataViewImages get() {
        if (null == instance) {
            instance = new MetadataViewImages();
        }
        return instance;
        
    }

    private MetadataViewImages() {
    }
    
    public Image getImage(final String path) {
        Bundle bundle = ModulesActivator.getDefault().getBundle();
        String key = bundle.getSymbolicName() + path;
        // registers the descriptor under the key if it is not there yet
        getImageDescriptor(path);

        // The registry creates the image from the registered descriptor on the first request and
        // owns it afterwards.
        return JFaceResources.getImage(key);
    }

    public ImageDescriptor getImageDescriptor(final String path) {
        Bundle bundle = ModulesActivator.getDefault().getBundle();
        String key = bundle.getSymbolicName() + path;
        ImageDescriptor desc = JFaceResources.getImageRegistry().getDescriptor(key);
        // Only the first request for a path reads the bundle entry; later calls reuse the
        // registered descriptor.
        if (desc == null) {
            desc = ImageDescriptor.createFromURL(bundle.getEntry(path));
            JFaceResources.getImageRegistry().put(key, desc);
        }
        return desc;
    }
    
}
