package org.mule.tooling.ion;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.ui.widgets.image.PluginImageRegistry;
import org.osgi.framework.BundleContext;

/**
 * The plug-in org.mule.tooling.ion: deploy to CloudHub and to Mule iON. Holds its images and preferences.
 */
public class CloudHubActivator extends AbstractUIPlugin {

  public static final String PLUGIN_ID = "org.mule.tooling.ion";

  private static CloudHubActivator plugin;
  private static PluginImageRegistry images;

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

  public static CloudHubActivator getDefault() {
    return plugin;
  }

  /** Created on first use, once the plug-in has started. */
  public static PluginImageRegistry getImages() {
    if (images == null) {
      images = new PluginImageRegistry(getDefault().getBundle());
    }
    return images;
  }
}
