package org.mule.tooling.ui.palette;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.utils.LoggingStatus;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator for the palette plug-in. It keeps the single running instance reachable through
 * getDefault() and writes log entries under PLUGIN_ID.
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "org.mule.tooling.ui.palette";

	// The shared instance
	private static Activator plugin;
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Published only after super.start succeeds, so getDefault() never returns a half-started
		// plug-in.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so code that is still running sees null rather than a
		// stopping plug-in.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	/**
	 * All log helpers go through getDefault(), so they throw NullPointerException if called before
	 * start or after stop.
	 */
	public static void logError(String message, Throwable t){
        getDefault().getLog().log(createLoggingStatus(IStatus.ERROR, message, t));
    }

    public static void logWarning(String message, Throwable t){
        getDefault().getLog().log(createLoggingStatus(IStatus.WARNING, message, t));
    }


    public static void logWarning(String message){
        getDefault().getLog().log(createLoggingStatus(IStatus.WARNING, message, null));
    }


    public static void logInfo(String message){
        getDefault().getLog().log(createLoggingStatus(IStatus.INFO, message, null));
    }

    private static IStatus createLoggingStatus(int severity, String message, Throwable t) {
        return new LoggingStatus(severity, PLUGIN_ID, message, t);
    }
}
