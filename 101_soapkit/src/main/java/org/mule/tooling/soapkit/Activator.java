package org.mule.tooling.soapkit;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the APIkit for SOAP tooling: the scaffolding command, the WSDL import step and the
 * router's metadata; its log takes the command's errors.
 */
public class Activator extends AbstractUIPlugin {

  public static final String PLUGIN_ID = "org.mule.tooling.apikit.soap";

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
