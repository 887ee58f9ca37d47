package org.mule.tooling.extension.api;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of plug-in {@code org.mule.tooling.extension.api}: holds the shared instance whose log the editor
 * generation reports to.
 */
public class Activator extends Plugin {

  public static final String PLUGIN_ID = "org.mule.tooling.extension.api";

  private static Activator plugin;

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    plugin = this;
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    plugin = null;
    super.stop(context);
  }

  /**
   * The shared instance; null before the bundle starts and after it stops.
   */
  public static Activator getDefault() {
    return plugin;
  }
}
