/*
 * Bundle activator that, on start, publishes itself as a static singleton and creates an OSGi
 * service context and an event bus, which other code reaches through static accessors. The logging
 * helpers build Eclipse Status objects tagged with the plug-in ID and write them to the bundle
 * log. getInstance returns null until start has run, so the accessors depend on the plug-in having
 * started first.
 */
package org.mule.tooling.platform;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.utils.eventbus.EventBus;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class PlatformPlugin extends AbstractUIPlugin {

  // The plug-in ID
  public static final String ID = "org.mule.tooling.platform";
  // The shared instance
  private static PlatformPlugin instance;
  /**
   * Created from the bundle context in start, so it is backed by the OSGi service registry of this
   * bundle.
   */
  private IEclipseContext serviceContext;
  private EventBus eventBus;

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework. BundleContext)
   */
  public void start(BundleContext context) throws Exception {
    super.start(context);
    this.serviceContext = EclipseContextFactory.createServiceContext(context);
    // The singleton is set only after the superclass start and the service context creation
    // succeed, so getInstance stays null if either throws.
    instance = this;
    eventBus = new EventBus();
  }

  /**
   * Before start, getInstance is null and this dereference throws NullPointerException; the same
   * holds for getServiceContext.
   */
  public static EventBus getEventBus() {
    return getInstance().eventBus;
  }

  public static IEclipseContext getServiceContext() {
    return getInstance().serviceContext;
  }

  /**
   * The null checks let the logging helpers be called before start without failing; the message is
   * then silently dropped.
   */
  public static void logError(String message, Throwable t) {
    PlatformPlugin instance = getInstance();
    if (instance != null) {
      ILog logger = instance.getLog();
      if (logger != null) {
        logger.log(createErrorStatus(message, t));
      }
    }
  }

  public static void logError(String message) {
    PlatformPlugin instance = getInstance();
    if (instance != null) {
      ILog logger = instance.getLog();
      if (logger != null) {
        logger.log(createErrorStatus(message));
      }
    }
  }

  public static void logInfo(String message) {
    PlatformPlugin instance = getInstance();
    if (instance != null) {
      ILog logger = instance.getLog();
      if (logger != null) {
        logger.log(createInfoStatus(message));
      }
    }
  }

  /**
   * Every status factory uses the plug-in ID as the plugin identifier, so log entries are
   * attributed to this bundle.
   */
  static public Status createErrorStatus(String message, Throwable t) {
    return new Status(IStatus.ERROR, ID, message, t);
  }

  static public Status createErrorStatus(String message) {
    return new Status(IStatus.ERROR, ID, message);
  }

  static public Status createInfoStatus(String message) {
    return new Status(IStatus.INFO, ID, message);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
   */
  public void stop(BundleContext context) throws Exception {
    super.stop(context);
  }

  /**
   * Returns the shared instance
   *
   * @return the shared instance
   */
  public static PlatformPlugin getInstance() {
    return instance;
  }

}
