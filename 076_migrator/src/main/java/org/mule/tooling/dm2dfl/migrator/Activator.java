package org.mule.tooling.dm2dfl.migrator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the DataMapper to DataWeave migration; its image registry gives the wizard's images by their path in
 * the bundle.
 */
public class Activator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "org.mule.tooling.dm2dfl.migrator";

    // The shared instance
    private static Activator plugin;

    @Override
    public void start(final BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(final BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static Activator getDefault() {
        return plugin;
    }

    public static PluginImageRegistry getPluginImageRegistry() {
        return new PluginImageRegistry(getDefault().getImageRegistry());
    }

    /**
     * The plug-in's images by their path in the bundle, each loaded once; a missing file gives the missing image.
     */
    public static class PluginImageRegistry {

        private final ImageRegistry registry;

        PluginImageRegistry(final ImageRegistry registry) {
            this.registry = registry;
        }

        public Image getImage(final String path) {
            if (registry.getDescriptor(path) == null) {
                final ImageDescriptor descriptor = imageDescriptorFromPlugin(PLUGIN_ID, path);
                registry.put(path, descriptor != null ? descriptor : ImageDescriptor.getMissingImageDescriptor());
            }
            return registry.get(path);
        }
    }
}
