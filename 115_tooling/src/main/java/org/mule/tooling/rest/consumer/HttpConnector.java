/*
 * Eclipse UI plugin activator that holds the running instance in a static field between start and
 * stop, adds one refresh icon to its image registry, and offers static helpers that write warnings
 * and errors to the plugin log under PLUGIN_ID. Every logging helper goes through getDefault, so
 * it needs start to have run first.
 */
package org.mule.tooling.rest.consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class HttpConnector extends AbstractUIPlugin
{

    public static final String RELOAD_RAML_IMAGE_KEY = "RELOAD_RAML";

    public static final String PLUGIN_ID = "org.mule.tooling.rest.consumer";

    private static HttpConnector plugin;

    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        // The instance is published only after the superclass has finished starting the bundle.
        plugin = this;
    }

    public void stop(BundleContext context) throws Exception
    {
        // The instance is cleared before the superclass stop, so getDefault returns null during
        // and after shutdown.
        plugin = null;
        super.stop(context);
    }

    public static HttpConnector getDefault()
    {
        return plugin;
    }

    public static ImageDescriptor getImageDescriptor(String path)
    {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    @Override
    protected ImageRegistry createImageRegistry()
    {
        ImageRegistry imageRegistry = super.createImageRegistry();

        // The icon is loaded from this plugin's own bundle and stored under RELOAD_RAML_IMAGE_KEY.
        imageRegistry.put(RELOAD_RAML_IMAGE_KEY, imageDescriptorFromPlugin(getBundle().getSymbolicName(), "icons/refresh-16x16.gif"));

        return imageRegistry;
    }
    
    public static void logWarning(String message)
    {
        // Before start or after stop getDefault is null, so this call throws NullPointerException.
        getDefault().getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, message));
    }

    public static void logError(String message)
    {
        getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message));
    }

    public static void logError(Throwable t, String message)
    {
        getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, t));
    }
}
