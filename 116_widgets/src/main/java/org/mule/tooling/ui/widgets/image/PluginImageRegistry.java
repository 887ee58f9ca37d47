/*
 * Loads icons from an OSGi bundle into the shared JFace image registry, keyed by the bundle's
 * symbolic name followed by the path. getImageDescriptor registers a descriptor on first request,
 * and getImage calls it before looking the key up.
 */
package org.mule.tooling.ui.widgets.image;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

public class PluginImageRegistry {

    private final Bundle bundle;

    public PluginImageRegistry(Bundle bundle) {
        this.bundle = bundle;
    }

    public Image getImage(final String path) {
        // No separator is added: bundle a.b with path /icons/x.png gives key a.b/icons/x.png.
        String key = bundle.getSymbolicName() + path;
        // Called only for its side effect of registering the key before the lookup below.
        getImageDescriptor(path);
        return JFaceResources.getImage(key);
    }

    public ImageDescriptor getImageDescriptor(final String path) {
        String key = bundle.getSymbolicName() + path;
        ImageDescriptor desc = JFaceResources.getImageRegistry().getDescriptor(key);
        // Only the first request per key builds a descriptor; later ones reuse the stored one.
        if (desc == null) {
            desc = ImageDescriptor.createFromURL(bundle.getEntry(path));
            JFaceResources.getImageRegistry().put(key, desc);
        }
        return desc;
    }

}
