package org.mule.tooling.client.bootstrap.api;

import org.mule.tooling.client.bootstrap.internal.DefaultToolingRuntimeClientBootstrap;

public class ToolingRuntimeClientBootstrapFactory {

  /**
   * Each call creates a new bootstrap, which resolves its dependencies and builds its class loader
   * in the constructor.
   */
  public static final ToolingRuntimeClientBootstrap newToolingRuntimeClientBootstrap(ToolingRuntimeClientBootstrapConfiguration configuration) {
    return new DefaultToolingRuntimeClientBootstrap(configuration);
  }
}
