/*
 * Eclipse plug-in activator that publishes the running instance through a static field between
 * start and stop, and lazily builds one event bus plus a servers state manager bound to that bus.
 * Static helpers build statuses tagged with the plug-in ID for logging.
 */
package org.mule.tooling.runtime;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.utils.eventbus.EventBus;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class MuleRuntimePlugin extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "org.mule.tooling.runtime"; //$NON-NLS-1$

    // The shared instance
    private static MuleRuntimePlugin plugin;
    private EventBus eventBus;
	private MuleServersStateManager muleServersStateManager;

    public MuleRuntimePlugin() {
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop, so getDefault returns null during and after shutdown.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static MuleRuntimePlugin getDefault() {
        return plugin;
    }

    public EventBus getEventBus() {
        // Created on first call and reused by every later caller, including the state manager.
        if (eventBus == null) {
            eventBus = new EventBus();
        }
        return eventBus;
    }

    public static IStatus createStatus(int type, String message, Throwable error) {
        return new Status(type, PLUGIN_ID, message, error);
    }

    public static void logInfo(String message) {
        // Goes through getDefault, so this works only while the plug-in is started.
        getDefault().getLog().log(createStatus(IStatus.INFO, message, null));
    }

	public MuleServersStateManager getMuleServersStateManager() {
		if (muleServersStateManager == null){
			// Receives getEventBus(), so the manager shares the plug-in's single bus.
			muleServersStateManager = new MuleServersStateManager(getEventBus());
		}
		return muleServersStateManager;
	}
}
