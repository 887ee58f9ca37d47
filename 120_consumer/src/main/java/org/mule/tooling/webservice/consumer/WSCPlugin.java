package org.mule.tooling.webservice.consumer;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.webservice.consumer.preferences.CachePreferencesPage;
import org.osgi.framework.BundleContext;

/**
 * Activator of the web service consumer tooling. Its preference store holds the WSDL cache switch
 * that the cache preferences page edits and {@link org.mule.tooling.webservice.consumer.utils.WSCDefinitionCache} reads.
 */
public class WSCPlugin extends AbstractUIPlugin {

  public static final String PLUGIN_ID = "org.mule.tooling.webservice.consumer";

  private static WSCPlugin plugin;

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

  public static WSCPlugin getDefault() {
    return plugin;
  }

  /**
   * Whether parsed WSDLs are kept between reads; on unless the user turned it off.
   */
  public boolean isCacheEnabled() {
    return getPreferenceStore().getBoolean(CachePreferencesPage.ENABLE_CACHE_PREFERENCE);
  }
}
