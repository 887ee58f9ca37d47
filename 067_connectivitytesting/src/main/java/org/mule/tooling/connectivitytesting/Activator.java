package org.mule.tooling.connectivitytesting;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle of the Connections Explorer.
 */
public class Activator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "org.mule.tooling.connectivitytesting";

    /**
     * Key of the icon that every Mule configuration row of the explorer shares.
     */
    public static final String MULE_CONFIGURATION_DEFAULT = "Mule Configuration Default";

    private static Activator plugin;

    /**
     * Icons of the explorer's rows: the configurations' one, and the connectors' ones under their node
     * type, put by the label providers on first use.
     */
    private static ImageRegistry connectorsImageRegistry;

    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    public void stop(BundleContext context) throws Exception {
        plugin = null;
        if (connectorsImageRegistry != null) {
            connectorsImageRegistry.dispose();
            connectorsImageRegistry = null;
        }
        super.stop(context);
    }

    /**
     * Returns the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }

    public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    /**
     * Created on the first call, which comes from the UI thread; the registry disposes its images with
     * the display.
     */
    public static synchronized ImageRegistry getConnectorsImageRegistry() {
        if (connectorsImageRegistry == null) {
            connectorsImageRegistry = new ImageRegistry(Display.getDefault());
            connectorsImageRegistry.put(MULE_CONFIGURATION_DEFAULT, getImageDescriptor("icons/mule-configuration.png"));
        }
        return connectorsImageRegistry;
    }
}
