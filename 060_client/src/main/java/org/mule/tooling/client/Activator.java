/*
 * Bundle activator that keeps the bundle context and the running plugin instance in static fields
 * from start to stop. It also registers a debug-trace provider under the plugin id. Other classes
 * reach the preference store and the tracer through getInstance and debugTracer, so those calls
 * work only while the bundle is started. On stop, every metadata cache storage is closed before
 * that shared state is cleared.
 */
package org.mule.tooling.client;

import org.eclipse.osgi.service.debug.DebugTrace;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.client.metadata.ToolingMetadataCacheStorageFactory;
import org.mule.tooling.platform.debug.DebugTraceProvider;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "org.mule.tooling.client";

    /**
     * Set in start and set back to null in stop, so it is null whenever the bundle is not started.
     */
    private static BundleContext context;

    // The shared instance
    private static Activator instance;

    private DebugTraceProvider debugTraceProvider;

    static BundleContext getContext() {
        return context;
    }

    /**
     * Debug option identifiers, each built once at class load from its path suffix by the trace
     * provider helper.
     */
    public static final String METADATA_STORAGE_CACHE_ID = DebugTraceProvider.createDebugOptions("/metadata-storage-cache");
    public static final String METADATA_STORAGE_CACHE_TRACE_ID = DebugTraceProvider.createDebugOptions("/metadata-storage-cache-trace");

    public static final String DATASENSE_PERF_ID = DebugTraceProvider.createDebugOptions("/datasense-performance");
    public static final String TOOLING_MANAGER_ID = DebugTraceProvider.createDebugOptions("/tooling-manager");


    public void start(BundleContext bundleContext) throws Exception {
        Activator.context = bundleContext;
        Activator.instance = this;
        debugTraceProvider = DebugTraceProvider.newRegisterdInstance(bundleContext, PLUGIN_ID);
    }

    /**
     * Releases the metadata cache storages first, then clears the shared instance and unregisters
     * the trace provider created in start.
     */
    public void stop(BundleContext bundleContext) throws Exception {
        ToolingMetadataCacheStorageFactory.closeAll();
        Activator.instance = null;
        debugTraceProvider.unregister();
        Activator.context = null;
    }

    public static Activator getInstance() {
        return instance;
    }

    /**
     * Reaches the provider through the shared instance, so it relies on start having run.
     */
    public static DebugTrace debugTracer() {
        return instance.debugTraceProvider.debugTrace();
    }
}
