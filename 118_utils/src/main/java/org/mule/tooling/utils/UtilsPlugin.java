/*
 * Plug-in activator that, on start, stores the bundle context in a static field, registers a
 * debug-options listener, builds an Eclipse service context holding a caching extension-point
 * reader factory, and only then publishes the shared instance; stop unregisters the listener and
 * clears both statics. The static helpers all go through that shared instance, so they reflect the
 * plug-in only between start and stop. Logging falls back to standard error when there is no
 * instance or log. The event bus is created lazily on first request. The class also offers OSGi
 * service lookup, a JDK check and a debug-option test.
 */
package org.mule.tooling.utils;

import java.util.Dictionary;
import java.util.Hashtable;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.osgi.service.debug.DebugOptions;
import org.eclipse.osgi.service.debug.DebugOptionsListener;
import org.eclipse.osgi.service.debug.DebugTrace;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.extensionpoint.internal.CachingExtensionPointReaderFactory;
import org.mule.tooling.utils.extensionpoint.internal.IExtensionPointReaderFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * The activator class controls the plug-in life cycle
 */
public class UtilsPlugin extends AbstractUIPlugin {

    public static final String CORE_EVENTS_EXTENSION_POINT_ID = "org.mule.tooling.utils.events";
    // The plug-in ID
    public static final String PLUGIN_ID = "org.mule.tooling.utils";

    public static final String DEBUG = "/debug";

    /**
     * Resolves to "/debug/fault-reporter", an option suffix of the form isDebugEnabled appends to
     * a bundle id.
     */
    public static final String FAULT_REPORTER_ID = DEBUG + "/fault-reporter";

    private static BundleContext context;

    // The shared instance
    private static UtilsPlugin instance;

    /**
     * Volatile so the double-checked locking in eventBus() hands other threads a fully constructed
     * bus.
     */
    private volatile EventBus eventBus;

    private IEclipseContext eclipseContext;

    public static BundleContext getContext() {
        return context;
    }

    @Override
    public void start(BundleContext bundleContext) throws Exception {
        // Set first because registerDebugOptionsListener and createServiceContext read this static
        // field on the next lines.
        UtilsPlugin.context = bundleContext;
        registerDebugOptionsListener(context);
        eclipseContext = EclipseContextFactory.createServiceContext(context);
        IExtensionPointReaderFactory extensionPointReaderFactory = new CachingExtensionPointReaderFactory();
        eclipseContext.set(IExtensionPointReaderFactory.class, extensionPointReaderFactory);
        // Assigned last, so static helpers see null, and logging falls back to standard error,
        // until the context and factory exist.
        instance = this;
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
    	// Expects start to have registered the listener, since unregisterDebugOptionsListener
    	// dereferences the stored registration.
    	unregisterDebugOptionsListener();
        instance = null;
        UtilsPlugin.context = null;
    }

    public IEclipseContext getEclipseContext() {
        return eclipseContext;
    }

    public static UtilsPlugin getInstance() {
        return instance;
    }

    /**
     * Writes an ERROR status to the plug-in log, or prints to standard error when the plug-in is
     * not started or has no log.
     */
    public static void logError(String message, Throwable throwable) {
        UtilsPlugin instance = getInstance();
        if (instance != null) {
            ILog logger = instance.getLog();
            if (logger != null) {
                logger.log(createStatus(IStatus.ERROR, message, throwable));
            } else {
                fallbackLog(message, throwable);
            }
        } else {
            fallbackLog(message, throwable);
        }
    }

    public static void logWarning(String message, Throwable throwable) {
        UtilsPlugin instance = getInstance();
        if (instance != null) {
            ILog logger = instance.getLog();
            if (logger != null) {
                logger.log(createStatus(IStatus.WARNING, message, throwable));
            } else {
                fallbackLog(message, throwable);
            }
        } else {
            fallbackLog(message, throwable);
        }
    }

    public static EventBus getEventBus() {
        if (getInstance() == null) {
            // Before start or after stop no bus is created and callers get null.
            return null;
        }
        return getInstance().eventBus();
    }

    /**
     * Returns the Provisioning Agent
     */
    public IProvisioningAgent getProvisioningAgent() {
        return (IProvisioningAgent) getService(IProvisioningAgent.SERVICE_NAME);

    }

    /**
     * Returns an OSGi service instance for the specified OSGi service name
     */
    public Object getService(String serviceName) {
        // Returns null when nothing is registered under the name; the reference is released right
        // after the lookup, so this bundle does not keep the service marked as in use.
        BundleContext context = getBundle().getBundleContext();
        ServiceReference<?> reference = context.getServiceReference(serviceName);
        if (reference == null)
            return null;
        Object result = context.getService(reference);
        context.ungetService(reference);
        return result;
    }

    public static IStatus createStatus(int severity, String message, Throwable throwable) {
        return new LoggingStatus(severity, PLUGIN_ID, message, throwable);
    }

    private static final Object lock = new Object();

    public EventBus eventBus() {
        // Reading the volatile field once into a local keeps the common, already-initialised path
        // to a single read without locking.
        EventBus result = eventBus;
        if (result == null) {
            synchronized (lock) {
                result = eventBus;
                if (result == null) {
                    // Built with the core events extension-point id, so the first such bus loads
                    // handlers contributed to that point.
                    eventBus = result = new EventBus(CORE_EVENTS_EXTENSION_POINT_ID);
                }
            }
        }
        return result;
    }

    public static IExtensionPointReaderFactory getExtensionPointReaderFactory() {
        IEclipseContext context = UtilsPlugin.getInstance().getEclipseContext();
        IExtensionPointReaderFactory factory = context.get(IExtensionPointReaderFactory.class);
        return factory;
    }

    public static boolean isRunningJdk() {
        // A system compiler is supplied only when the runtime ships the compiler tools, which is
        // how a JDK is told apart from a plain JRE.
        JavaCompiler systemJavaCompiler = ToolProvider.getSystemJavaCompiler();
        if (systemJavaCompiler != null) {
            return true;
        }
        return false;
    }

    public static void fallbackLog(String message, Throwable throwable) {
        System.err.println(message);
        if (throwable != null) {
            throwable.printStackTrace();
        }

    }

    private ServiceRegistration<DebugOptionsListener> debugRegistration;

    private DebugTrace tracer;

	public void registerDebugOptionsListener(BundleContext context) {
	    Dictionary<String, String> properties = new Hashtable<>(2);
	    // The symbolic-name property makes the debug options service notify this listener for this
	    // plug-in's options; each change replaces the tracer.
	    properties.put(DebugOptions.LISTENER_SYMBOLICNAME, PLUGIN_ID);
	    debugRegistration = context.registerService(DebugOptionsListener.class,
	            new DebugOptionsListener() {
	                @Override
	                public void optionsChanged(DebugOptions options) {
	                    tracer = options.newDebugTrace(PLUGIN_ID);
	                }
	            }, properties);
	}

	public void unregisterDebugOptionsListener() {
	    debugRegistration.unregister();
	    debugRegistration = null;
	}

	public static DebugTrace debugTracer() {
	    // Holds null until the debug options service has called optionsChanged at least once.
	    return getInstance().tracer;
	}

	public static boolean isDebugEnabled(String bundleId, String debugOption)
	{
		// An undefined option yields null and so false; for example, isDebugEnabled(PLUGIN_ID,
		// FAULT_REPORTER_ID) reads "org.mule.tooling.utils/debug/fault-reporter".
		return Boolean.TRUE.toString().equals(Platform.getDebugOption(bundleId + debugOption));
	}
}
