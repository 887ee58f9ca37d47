// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The editor model plug-in: its log and its class loader, which holds every element class.
 */
public class Activator extends Plugin {

  public static final String PLUGIN_ID = "org.mule.tooling.editor.model";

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

  public static Activator getDefault() {
    return plugin;
  }
}
