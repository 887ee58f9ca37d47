/*
 * Checks that a tooling runtime client can be built for the configured tooling and Mule versions.
 * It plugs into `ToolingClientBasedMojoTemplate`, whose `execute` calls `configureToolingCache`
 * first, then `createToolingClientMavenConfiguration` while creating the bootstrap, then
 * `doExecute`. The bootstrap's Maven configuration points at `clientRepo`. `doExecute` builds a
 * client with the factory's default builder and fails the goal if it gets null; the client is not
 * used further.
 */
package org.mule.tooling.tools;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrap;
import org.mule.tooling.tools.support.MavenHelper;

/**
 * Builds tooling-client and resolves dependencies needed
 */
@Mojo(name = "build-tooling-client", defaultPhase = LifecyclePhase.COMPILE)
public class BuildToolingClientModelsMojo extends ToolingClientBasedMojoTemplate {

  /**
   * The target repo where dependencies where downloaded
   */
  @Parameter(property = "client-repo-dir", required = true)
  private String clientRepo;

  @Override
  protected MavenConfiguration createToolingClientMavenConfiguration() throws IOException, MojoExecutionException {
    // `offline` has a default of "false", so unboxing it into the boolean parameter always has a
    // value unless the property is set to something that maps to null.
    return newToolingMavenConfiguration(settingsFile, clientRepo, offline);
  }

  @Override
  public void doExecute(final Log log, ToolingRuntimeClientBootstrap clientBootstrap)
      throws MojoExecutionException, IOException {
    log.info("Building tooling client for tooling.version " + tooling + " and mule.version " + muleVersion);
    // Unlike `LoadExtensionModelsMojo`, no Maven configuration is given to the builder here, so
    // the client relies on what the bootstrap was created with.
    final ToolingRuntimeClient toolingClient = clientBootstrap.getToolingRuntimeClientBuilderFactory().create().build();

    if (toolingClient == null) {
      throw new MojoExecutionException(
                                       "Failed to create tooling client for tooling.version " + tooling + " and mule.version "
                                           + muleVersion);
    }

    log.info("Tooling client built successfully");
  }

  /**
   * A non-empty existing path is left untouched. The template restores only a non-null original,
   * so when the property was absent the temporary path set here stays in the system properties
   * after the goal ends.
   */
  @Override
  protected void configureToolingCache(String originalPathCache) {
    // use a temporary tooling cache path when none was received, in order to avoid conflicts
    if (StringUtils.isEmpty(originalPathCache)) {
      System.setProperty("tooling.client.ExtensionModelServiceCache.diskStore.path",
                         Files.createTempDir().getAbsolutePath());
    }
  }

  /**
   * Uses `clientRepo` as the repository and the `MavenHelper` local repository as local-as-remote
   * location, the same arrangement as `BuildRuntimeDependenciesMojo`.
   */
  private MavenConfiguration newToolingMavenConfiguration(final String settingsFile, String clientRepo, boolean offline)
      throws IOException, MojoExecutionException {
    final File localAsRemoteRepositoryPath = MavenHelper.getM2LocalRepository();

    MavenConfiguration.MavenConfigurationBuilder mavenConfigurationBuilder =
        MavenHelper.getBaseMavenConfBuilder(settingsFile, settingsSecurityFile, clientRepo,
                                            localAsRemoteRepositoryPath, offline, checksumPolicy);

    return mavenConfigurationBuilder.build();
  }

}
