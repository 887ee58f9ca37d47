/*
 * Plug-in activator that keeps a static reference to itself between start and stop and writes
 * error statuses to the plug-in log under its own ID.
 */
package org.mule.tooling.scm;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class ScmSupportUiPlugin extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "org.mule.tooling.scm";

    // The shared instance
    private static ScmSupportUiPlugin plugin;

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start( final BundleContext context) throws Exception {
        super.start(context);
        // Assigned only after super.start completes, so getDefault returns null before start and
        // again after stop.
        plugin = this;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop( final BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static ScmSupportUiPlugin getDefault() {
        return plugin;
    }
    
    public void logError(final String message, final Throwable throwable) {
        // Logs at ERROR severity with the throwable attached, so its stack trace is kept in the
        // log.
        getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, throwable));
    }

    public void logError(final String message) {
        // Same as above, for errors that have no exception.
        getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message));
    }

}
