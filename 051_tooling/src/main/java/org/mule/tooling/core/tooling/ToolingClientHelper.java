/*
 * Singleton ToolingRuntimeClientSupplier that gets the shared bootstrap from
 * ToolingClientBootstrap. Through that bootstrap's builder factory it builds a client configured
 * with the given Maven configuration. Only the bootstrap is cached by this code; the builder chain
 * runs on every call. The static deprecated methods delegate to the singleton.
 */
package org.mule.tooling.core.tooling;

import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrap;
import org.mule.tooling.core.m2.internal.MavenCore;

public class ToolingClientHelper implements ToolingRuntimeClientSupplier {

  private ToolingClientHelper() {
    super();
  }

  /**
   * The holder class creates the instance on first use of getInstance, with class initialization
   * guaranteeing a single instance.
   */
  private static class ToolingHolder {

    private static final ToolingClientHelper INSTANCE = new ToolingClientHelper();
  }

  public static ToolingRuntimeClientSupplier getInstance() {
    return ToolingHolder.INSTANCE;
  }

  /**
   * Returns a configured tooling client instance.
   *
   * @param muleVersion    The mule version
   * @param mavenConfigSrc The maven configuration where we will look for the resources
   * @return ToolingRuntimeClient instance
   */
  @Deprecated
  public static ToolingRuntimeClient createToolingRuntimeClientFor(String muleVersion, MavenConfiguration mavenConfigSrc) {
    return getInstance().getOrCreateToolingRuntimeClientFor(muleVersion, mavenConfigSrc);
  }

  @Deprecated
  public static ToolingRuntimeClient createToolingRuntimeClientFor(String muleVersion) {
    return getInstance().getOrCreateToolingRuntimeClientFor(muleVersion);
  }

  @Override
  public ToolingRuntimeClient getOrCreateToolingRuntimeClientFor(String muleVersion, MavenConfiguration mavenConfigSrc) {
    // The Mule version only matters here if no bootstrap exists yet for the current tooling
    // version.
    ToolingRuntimeClientBootstrap toolingRuntimeClientBootstrap = ToolingClientBootstrap.buildToolingBootstrap(muleVersion);
    return toolingRuntimeClientBootstrap.getToolingRuntimeClientBuilderFactory()
        .create()
        .withMavenConfiguration(mavenConfigSrc)
        .build();

  }

  @Override
  public ToolingRuntimeClient getOrCreateToolingRuntimeClientFor(String muleVersion) {
    // The default is the user's Maven configuration, while the bootstrap itself is built with the
    // local repository configuration.
    return getOrCreateToolingRuntimeClientFor(muleVersion, MavenCore.newUserMavenConfiguration());
  }
}
