package org.mule.tooling.servers.commons;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator of the servers commons plug-in, which declares the schema location lookup extension
 * point and logs for the schema lookups.
 */
public class ServersCommonsPlugin implements BundleActivator {

  public static final String PLUGIN_ID = "org.mule.tooling.servers.commons";

  private static BundleContext context;

  public static BundleContext getContext() {
    return context;
  }

  @Override
  public void start(BundleContext bundleContext) throws Exception {
    ServersCommonsPlugin.context = bundleContext;
  }

  @Override
  public void stop(BundleContext bundleContext) throws Exception {
    ServersCommonsPlugin.context = null;
  }

  public static ILog getLog() {
    return Platform.getLog(ServersCommonsPlugin.class);
  }
}
