package org.mule.tooling.client.bootstrap.api;

import org.mule.tooling.client.api.Disposable;
import org.mule.tooling.client.api.ToolingRuntimeClientBuilderFactory;

/**
 * Bootstrap for a Tooling Runtime Client, which happen to be built-on top of a {@link ToolingRuntimeClientBuilderFactory}.
 */
public interface ToolingRuntimeClientBootstrap extends Disposable {

  /**
   * @return the original Mule version
   * @deprecated use {@link ToolingRuntimeClientBootstrap#getToolingVersion()} instead.
   */
  @Deprecated
  String getMuleVersion();

  /**
   * @return the current set version of the tooling lib used by this runtime client
   */
  String getToolingVersion();

  /**
   * @return a {@link ToolingRuntimeClientBuilderFactory} based on the passed {@link ToolingRuntimeClientBootstrapConfiguration}
   */
  ToolingRuntimeClientBuilderFactory getToolingRuntimeClientBuilderFactory();

}
