package org.mule.tooling.client.bootstrap.api;

import org.mule.tooling.client.api.Disposable;
import org.mule.tooling.client.api.ToolingRuntimeClientBuilderFactory;

/**
 * Entry point into Mule Tooling. A bootstrap contains an instance of the Mule Runtime will all the Mule Runtime dependencies for
 * a specific version of Mule
 */
public interface ToolingRuntimeClientBootstrap extends Disposable {

  /**
   * @return the muleVersion used by this bootstrap
   */
  public String getMuleVersion();

  /**
   * @return returns a {@link ToolingRuntimeClientBuilderFactory} that allows the creation of {@link ToolingRuntimeClientBuilder}
   */
  public ToolingRuntimeClientBuilderFactory getToolingRuntimeClientBuilderFactory();
}
