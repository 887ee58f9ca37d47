/*
 * Resolves icon paths inside this plug-in's bundle to SWT images or image descriptors, caching
 * them in the shared JFace image registry under a key of bundle symbolic name plus path. It also
 * fetches workbench shared images by id. getImage and getImageDescriptor use the same keys, so
 * whichever runs first registers the descriptor and the other reuses it.
 */
package org.mule.tooling.ui.modules.core;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class ModulesUICoreImages {

    public static final String AUTOCOMLETE_ELEMENT = "icons/element-16x16.gif";
    public static final String AUTOCOMLETE_TEMPLATE = "icons/template-16x16.gif";
    public static final String AUTOCOMLETE_ATTRIBUTE = "icons/attribute-16x16.png";
    public static final String AUTOCOMLETE_FUNCTION = "icons/function_16x16.png";
    public static final String AUTOCOMLETE_JAVA_CLASS = "icons/class_obj.gif";
    public static final String AUTOCOMLETE_PACKAGE = "icons/package_obj.gif";
    public static final String OPEN_FILE = "icons/open-file.png";
    /**
     * Unlike the other paths this one starts with a slash, and the key keeps it as written, so the
     * same file spelled without the slash would be a separate registry entry.
     */
    public static final String REFRESH_TYPES = "/icons/refresh_types.gif";

    public static Image getImage(String path){
        Bundle bundle = ModulesActivator.getDefault().getBundle();
        // The JFace registry is shared by every plug-in, so the symbolic name is prefixed to keep
        // equal relative paths from different bundles apart.
        String key =bundle.getSymbolicName()+path;
        Image image = JFaceResources.getImage(key);
        // On a miss a descriptor is registered first and the image is then read back, so the
        // registry creates and holds the image rather than this class.
        if(image == null){
            JFaceResources.getImageRegistry().put(key, ImageDescriptor.createFromURL(bundle.getEntry(path)));
            image = JFaceResources.getImage(key);
        }
        return image;
    }

    public static ImageDescriptor getImageDescriptor(String path){
        Bundle bundle = ModulesActivator.getDefault().getBundle();
        String key =bundle.getSymbolicName()+path;

        ImageDescriptor desc = JFaceResources.getImageRegistry().getDescriptor(key);
        if(desc == null){
            desc = ImageDescriptor.createFromURL(bundle.getEntry(path));
            JFaceResources.getImageRegistry().put(key, desc);
        }
        return desc;
    }
    /**
     * Returns a workbench shared image.
     * @param imageId The id as defined in Eclipse ISharedImages
     */
    public static Image getInternalImage( String imageId ) {
        return PlatformUI
                .getWorkbench()
                .getSharedImages()
                .getImage(imageId);
    }
}
