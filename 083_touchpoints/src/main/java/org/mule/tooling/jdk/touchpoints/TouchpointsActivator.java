/*
 * Bundle activator that keeps the OSGi bundle context in a static field from start until stop, and
 * sends info, warning, error and debug messages to this bundle's platform log. Every log call
 * looks up the log through the stored context, so logging works only while the bundle is started.
 */
package org.mule.tooling.jdk.touchpoints;

import java.util.function.Supplier;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class TouchpointsActivator implements BundleActivator {

    private static final String PLUGIN_ID = "org.mule.tooling.jdk.touchpoints";
    /**
     * Read once when the class loads, from the system property named by the plugin id plus
     * ".debug"; it is true only when that property's value is "true", ignoring case.
     */
    public static final boolean DEBUG = Boolean.getBoolean(PLUGIN_ID + ".debug");

    private static BundleContext context;

    static BundleContext getContext() {
        return context;
    }

    @Override
    public void start(BundleContext bundleContext) throws Exception {
        TouchpointsActivator.context = bundleContext;
        debug(() -> "JDKTouchpointsActivator STARTED");
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        debug(() -> "JDKTouchpointsActivator STOPPED");
        TouchpointsActivator.context = null;
    }

	/**
	 * The supplier is called only when DEBUG is set, so the message is never built otherwise;
	 * debug output goes to the log at warning level.
	 */
	public static void debug(Supplier<String> messageSupplier) {
		if (DEBUG) {
			logWarning("Touchpoint debug: " + messageSupplier.get());
		}
	}

	public static void logInfo(String message) {
		getLog().log(new Status(IStatus.INFO, PLUGIN_ID, message));
	}

	public static void logWarning(String message) {
		getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, message));
	}

	private static ILog getLog() {
		return Platform.getLog(TouchpointsActivator.getContext().getBundle());
	}

	public static void logError(String message, Throwable e) {
		getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
	}
}
