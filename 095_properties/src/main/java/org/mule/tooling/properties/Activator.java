package org.mule.tooling.properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.debug.DebugTrace;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.platform.debug.DebugTraceProvider;
import org.osgi.framework.BundleContext;

/**
 * Activator of the Mule Properties plug-in: its bundle (where the view's images are read), its log
 * and its debug tracer.
 */
public class Activator extends AbstractUIPlugin {

  public static final String PLUGIN_ID = "org.mule.tooling.properties";

  /**
   * Traces how long a properties editor took to build its controls.
   */
  public static final String CREATE_UI_PERFORMANCE_ID = DebugTraceProvider.createDebugOptions("/create-ui-performance");

  private static Activator plugin;

  private DebugTraceProvider debugTraceProvider;

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    plugin = this;
    debugTraceProvider = DebugTraceProvider.newRegisterdInstance(context, PLUGIN_ID);
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    plugin = null;
    super.stop(context);
  }

  public static Activator getDefault() {
    return plugin;
  }

  public static DebugTrace debugTracer() {
    return plugin.debugTraceProvider.debugTrace();
  }

  public static void logError(String message, Throwable e) {
    if (plugin != null) {
      plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
    }
  }
}
