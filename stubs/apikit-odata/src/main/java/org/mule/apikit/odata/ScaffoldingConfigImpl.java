// Stand-in for outside code: the API kit's OData scaffolding input (the CSDL file, the existing Mule files by name,
// and scaffolder properties, which this plain form does not read).
package org.mule.apikit.odata;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.mule.apikit.ScaffoldingConfig;

public class ScaffoldingConfigImpl implements ScaffoldingConfig {

  private final File api;
  private final Map<String, InputStream> muleConfigurations;

  public ScaffoldingConfigImpl(File api, Map<String, InputStream> muleConfigurations, Map<String, ?> properties) {
    this.api = api;
    this.muleConfigurations = muleConfigurations;
  }

  @Override
  public File getApi() {
    return api;
  }

  @Override
  public Map<String, InputStream> getMuleConfigurations() {
    return muleConfigurations;
  }
}
