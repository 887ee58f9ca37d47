/*
 * Starts and stops the modules plug-in. On start it records itself as the static instance,
 * registers a debug tracer under the plug-in id, and puts the DataSense resolver and the metadata
 * propagation cache singletons into the studio context. Stop clears the instance and unregisters
 * the tracer. The static helpers reach logging and tracing through that instance, so they depend
 * on start having run.
 */
package org.mule.tooling.ui.modules.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.debug.DebugTrace;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.client.metadata.IMetadataPropagationCache;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.platform.debug.DebugTraceProvider;
import org.mule.tooling.ui.modules.core.api.metadata.IDataSenseResolver;
import org.mule.tooling.ui.modules.core.metadata.DataSenseResolver;
import org.mule.tooling.ui.modules.core.metadata.propagation.MetadataPropagationCache;
import org.osgi.framework.BundleContext;

/**
 * Activator of the modules plug-in: its preference store, its log and its debug tracer. It puts the
 * DataSense resolver and the metadata propagation cache into the studio context, where their callers look them up.
 */
public class ModulesActivator extends AbstractUIPlugin {

  /**
   * Used both as the id for debug tracer registration and as the plug-in id of every logged
   * Status.
   */
  public static final String PLUGIN_ID = "org.mule.tooling.ui.modules.core";

  /**
   * Debug option keys built from path suffixes, used to switch individual traces on or off.
   */
  public static final String DISPATCH_METADATA_JOBS_ID = DebugTraceProvider.createDebugOptions("/dispatch-metadata-jobs");
  public static final String DISPATCH_METADATA_JOBS_TRACE_ID = DebugTraceProvider.createDebugOptions("/dispatch-metadata-jobs-trace");
  public static final String CREATE_UI_EDITOR_PERFORMANCE_ID = DebugTraceProvider.createDebugOptions("/create-ui-editor-performance");
  public static final String ATTRIBUTE_CREATOR_ID = DebugTraceProvider.createDebugOptions("/attribute-creator");

  /**
   * Set in start and cleared in stop; getDefault, debugTracer and log all read it.
   */
  private static ModulesActivator plugin;

  private DebugTraceProvider debugTraceProvider;

  @Override
  public void start(BundleContext context) throws Exception {
    // The base class is started before this plug-in's own state is set up.
    super.start(context);
    // Published before the context registrations, so code run from them can already reach
    // getDefault.
    plugin = this;
    debugTraceProvider = DebugTraceProvider.newRegisterdInstance(context, PLUGIN_ID);
    // Callers look up IDataSenseResolver from the studio context instead of naming this class.
    MuleCorePlugin.getStudioContext().set(IDataSenseResolver.class, DataSenseResolver.getInstance());
    MuleCorePlugin.getStudioContext().set(IMetadataPropagationCache.class, MetadataPropagationCache.getInstance());
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    // Cleared first, so once stop begins log calls become no-ops.
    plugin = null;
    debugTraceProvider.unregister();
    // The base class is stopped last, after this plug-in's own state has been torn down.
    super.stop(context);
  }

  /**
   * Returns null before start and after stop.
   */
  public static ModulesActivator getDefault() {
    return plugin;
  }

  /**
   * Reads the tracer through the static instance, so it needs the plug-in to be started.
   */
  public static DebugTrace debugTracer() {
    return plugin.debugTraceProvider.debugTrace();
  }

  public static void logError(String message, Throwable e) {
    log(IStatus.ERROR, message, e);
  }

  public static void logWarning(String message, Throwable e) {
    log(IStatus.WARNING, message, e);
  }

  /**
   * When the plug-in is not started the message is dropped rather than logged.
   */
  private static void log(int severity, String message, Throwable e) {
    if (plugin != null) {
      plugin.getLog().log(new Status(severity, PLUGIN_ID, message, e));
    }
  }
}
