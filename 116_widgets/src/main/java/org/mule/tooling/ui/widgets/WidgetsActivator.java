/*
 * Plugin activator whose start stores the running instance in a static field and whose stop clears
 * it, so getDefault returns null outside that window. The image registry is built from the
 * plugin's bundle the first time it is requested. The static log helpers write error and warning
 * statuses to the log of that shared instance.
 */
package org.mule.tooling.ui.widgets;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.ui.widgets.image.PluginImageRegistry;
import org.osgi.framework.BundleContext;

public class WidgetsActivator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "org.mule.tooling.ui.widgets";
    private static WidgetsActivator plugin;
    private PluginImageRegistry widgetsImageRegistry;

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

    public static WidgetsActivator getDefault() {
        return plugin;
    }

    public PluginImageRegistry getWidgetsImages() {
        if (this.widgetsImageRegistry == null) {
            this.widgetsImageRegistry = new PluginImageRegistry(getBundle());
        }
        return this.widgetsImageRegistry;
    }

    /**
     * Both log helpers go through getDefault, so calling them while the plugin is not started
     * throws a NullPointerException.
     */
    public static void logError(String message, Throwable t) {
        getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, t));
    }

    public static void logWarning(String message, Throwable t) {
        getDefault().getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, message, t));

    }

}
