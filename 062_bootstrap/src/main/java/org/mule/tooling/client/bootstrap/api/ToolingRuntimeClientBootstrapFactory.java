package org.mule.tooling.client.bootstrap.api;

import org.mule.tooling.client.bootstrap.internal.LibFolderToolingRuntimeClientBootstrap;
import org.mule.tooling.client.bootstrap.internal.MavenToolingRuntimeClientBootstrap;

public class ToolingRuntimeClientBootstrapFactory {

  /**
   * Each call creates a new bootstrap, which builds its class loader in the constructor: from the jars of the
   * configured tooling libs folder, or else from the tooling client's dependencies resolved through Maven.
   */
  public static final ToolingRuntimeClientBootstrap newToolingRuntimeClientBootstrap(ToolingRuntimeClientBootstrapConfiguration configuration) {
    return configuration.toolingLibsFolder() != null ? new LibFolderToolingRuntimeClientBootstrap(configuration)
        : new MavenToolingRuntimeClientBootstrap(configuration);
  }
}
