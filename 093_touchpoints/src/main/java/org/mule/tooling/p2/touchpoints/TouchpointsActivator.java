/*
 * Stores the bundle context that OSGi passes to start and clears it on stop. Its info, warning,
 * error and debug helpers write to the platform log for that bundle, so they need start to have
 * run and stop not yet; otherwise getContext returns null and getLog throws a
 * NullPointerException.
 */
package org.mule.tooling.p2.touchpoints;

import java.util.function.Supplier;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class TouchpointsActivator implements BundleActivator {

  private static final String PLUGIN_ID = "org.mule.tooling.osgi.touchpoint";

  /**
   * Read once, when the class loads, from the system property PLUGIN_ID + ".debug".
   * Boolean.getBoolean is true only if that property equals "true", ignoring case.
   */
  public static final boolean DEBUG = Boolean.getBoolean(PLUGIN_ID + ".debug");
  private static BundleContext context;

  static BundleContext getContext() {
    return context;
  }

  @Override
  public void start(BundleContext bundleContext) throws Exception {
    TouchpointsActivator.context = bundleContext;
  }

  @Override
  public void stop(BundleContext bundleContext) throws Exception {
    TouchpointsActivator.context = null;
  }

  /**
   * The supplier is called only when DEBUG is on, so the message is never built otherwise; debug
   * output goes to the log at warning level.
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
    return Platform.getLog(getContext().getBundle());
  }

  public static void logError(String message, Throwable e) {
    getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
  }

}
