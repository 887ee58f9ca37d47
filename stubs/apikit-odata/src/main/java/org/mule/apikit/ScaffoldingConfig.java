// Stand-in for outside code: the API kit's scaffolding input (the API definition and the existing Mule files).
package org.mule.apikit;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

public interface ScaffoldingConfig {

  File getApi();

  Map<String, InputStream> getMuleConfigurations();
}
