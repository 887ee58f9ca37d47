/*
 * Holds image constants and two cached lookup helpers. The constants are fetched from the field
 * decoration registry and the workbench shared images when the class first initializes, so it
 * needs a running workbench. Both helpers read files from the ModulesActivator bundle, not from
 * HttpConnector's bundle, and cache them in the shared JFace image registry.
 */
package org.mule.tooling.rest.consumer;

import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.modules.core.ModulesActivator;
import org.osgi.framework.Bundle;

public class HttpConnectorImages
{
    public static Image ERROR_IMAGE = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
            .getImage();
    
    public static ImageDescriptor ADD_PARAMETER_IMAGE = MuleImages.DESC_ADD;
    public static ImageDescriptor REMOVE_PARAMETER_IMAGE = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_REMOVE);
    public static ImageDescriptor REMOVE_ALL_PARAMETER_IMAGE = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_REMOVEALL);

    public static Image getImage(String path)
    {
        Bundle bundle = ModulesActivator.getDefault().getBundle();
        // The key is the bundle's symbolic name followed by the path. Both helpers build it the
        // same way, so an entry registered by either one is found by the other.
        String key = bundle.getSymbolicName() + path;
        Image image = JFaceResources.getImage(key);
        if (image == null)
        {
            // ImageRegistry.put rejects a key that is already present, so registering only after
            // the null lookup keeps a second call from failing.
            JFaceResources.getImageRegistry().put(key, ImageDescriptor.createFromURL(bundle.getEntry(path)));
            image = JFaceResources.getImage(key);
        }
        return image;
    }

    public static ImageDescriptor getImageDescriptor(String path)
    {
        Bundle bundle = ModulesActivator.getDefault().getBundle();
        String key = bundle.getSymbolicName() + path;
        // Here the descriptor is cached and returned; no Image is created until getImage asks the
        // registry for one.
        ImageDescriptor desc = JFaceResources.getImageRegistry().getDescriptor(key);
        if (desc == null)
        {
            desc = ImageDescriptor.createFromURL(bundle.getEntry(path));
            JFaceResources.getImageRegistry().put(key, desc);
        }
        return desc;
    }
    
}
