/*
 * Eclipse UI plugin entry point that keeps the live instance in a static field between start and
 * stop, and registers three bundle icons under the string keys declared here in its image
 * registry.
 */
package org.mule.tooling.ui.contribution.apigateway;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "org.mule.tooling.ui.contribution.apigateway";

    // Imagenes
    public static final String OK_IMAGE = "OK_IMAGE";
    public static final String NOT_OK_IMAGE = "NOT_OK_IMAGE";
    public static final String BUSY = "BUSY";

    /**
     * Set only while the bundle is started, so getDefault returns null before start or after stop.
     */
    private static Activator plugin;

    public Activator() {
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static Activator getDefault() {
        return plugin;
    }

    @Override
    public ImageRegistry createImageRegistry() {
        // The base plugin calls this lazily, when the registry is first needed; each icon path is
        // resolved inside this bundle's own files.
        ImageRegistry imageRegistry = super.createImageRegistry();
        imageRegistry.put(OK_IMAGE, imageDescriptorFromPlugin(getBundle().getSymbolicName(), "icons/Ok-Create-16x16.png"));
        imageRegistry.put(NOT_OK_IMAGE, imageDescriptorFromPlugin(getBundle().getSymbolicName(), "icons/NotOk-Delete-16x16.png"));
        imageRegistry.put(BUSY, imageDescriptorFromPlugin(getBundle().getSymbolicName(), "icons/Busy.gif"));
        return imageRegistry;
    }
}
