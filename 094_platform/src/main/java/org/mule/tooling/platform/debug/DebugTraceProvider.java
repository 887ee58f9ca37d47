/*
 * Registers an OSGi DebugOptionsListener for one bundle and keeps the DebugTrace that the debug
 * options service hands it. The factory method also watches for that bundle stopping and then
 * removes its own bundle listener and unregisters the options listener. debugTrace returns null
 * until the options service has called the listener at least once.
 */
package org.mule.tooling.platform.debug;

import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.osgi.service.debug.DebugOptions;
import org.eclipse.osgi.service.debug.DebugOptionsListener;
import org.eclipse.osgi.service.debug.DebugTrace;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;
import org.osgi.framework.ServiceRegistration;

public class DebugTraceProvider {
	public static final String DEBUG = "/debug";
	
	private DebugTrace debugTrace;
	private ServiceRegistration<DebugOptionsListener> debugRegistration;

	private DebugTraceProvider() {

	}

	/**
	 * The listener receives every bundle's events on this context but acts only on STOPPING for
	 * the bundle whose symbolic name equals bundleID. It removes itself before unregistering, so
	 * it acts once.
	 */
	public static DebugTraceProvider newRegisterdInstance(final BundleContext context, final String bundleID) {
		DebugTraceProvider debugTracer = new DebugTraceProvider();
		debugTracer.registerDebugOptionsListener(context, bundleID);
		context.addBundleListener(new BundleListener() {
			@Override
			public void bundleChanged(BundleEvent event) {
				if (event.getBundle().getSymbolicName().equals(bundleID)) {
					if (BundleEvent.STOPPING == event.getType()) {
						context.removeBundleListener(this);
						debugTracer.unregister();
					}
				}

			}
		});
		return debugTracer;
	}

	private void registerDebugOptionsListener(BundleContext context, final String bundleID) {
		// The symbolic-name property scopes this listener to the options of the given bundle.
		final Dictionary<String, String> properties = new Hashtable<String, String>(2);
		properties.put(DebugOptions.LISTENER_SYMBOLICNAME, bundleID);
		debugRegistration = context.registerService(DebugOptionsListener.class, new DebugOptionsListener() {
			@Override
			public void optionsChanged(DebugOptions options) {
				// Each change replaces the trace with a fresh one for this bundle.
				debugTrace = options.newDebugTrace(bundleID);
			}
		}, properties);
	}

	public void unregister() {
		// Call at most once: the field is nulled afterwards, so a second call, including one after
		// the bundle-stop listener has run, throws NullPointerException.
		debugRegistration.unregister();
		debugRegistration = null;
	}

	public DebugTrace debugTrace() {
		return debugTrace;

	}

	public static final String createDebugOptions(final String option) {
		// A slash is added only when missing, so "trace" and "/trace" both give "/debug/trace".
		return DEBUG + (option.startsWith("/") ? option : "/" + option);
	}
}
