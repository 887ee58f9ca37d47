/*
 * Builds tooling runtime client bootstraps and keeps one per tooling client version in a static
 * concurrent map. The version comes from the highest registered ToolingClientExtension. Building
 * happens inside MavenCore.runWithPopulatedLocalRepository and uses the local repository's Maven
 * configuration. Each bootstrap gets its own working folder under the versioned editors cache.
 * dispose releases every cached bootstrap, so the next request builds a new one.
 */
package org.mule.tooling.core.tooling;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IPath;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrap;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrapConfiguration;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrapFactory;
import org.mule.tooling.core.CorruptedInstallationException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.IServerDefinition;

public class ToolingClientBootstrap {

  /**
   * The key is the tooling version, not the Mule version. A second Mule version mapped to the same
   * tooling version reuses the bootstrap built with the first one.
   */
  private static Map<String, ToolingRuntimeClientBootstrap> bootstraps = new ConcurrentHashMap<>();

  private ToolingClientBootstrap() {
  }

  public static ToolingRuntimeClientBootstrap buildToolingBootstrap(IMuleProject muleProject) {
    IServerDefinition serverDefinition = muleProject.getServerDefinition();
    return buildToolingBootstrap(serverDefinition.getVersionWithSuffix());
  }

  public static ToolingRuntimeClientBootstrap buildToolingBootstrap(String muleVersion) {
    // Reads the extension point on each call. It throws IllegalArgumentException when no tooling
    // client extension is registered.
    String toolingVersion = ToolingClientExtensionManager.build().getToolingClientVersion();
    // computeIfAbsent builds at most once per key. If doBuildToolingBootstrap throws, no entry is
    // stored and the next call tries again.
    return MavenCore.runWithPopulatedLocalRepository(() -> bootstraps.computeIfAbsent(toolingVersion, (key) -> doBuildToolingBootstrap(muleVersion, toolingVersion)));

  }


  public static void dispose() {
    for (ToolingRuntimeClientBootstrap toolingRuntimeClientBootstrap : bootstraps.values()) {
      toolingRuntimeClientBootstrap.dispose();
    }
    bootstraps.clear();
  }

  private static ToolingRuntimeClientBootstrap doBuildToolingBootstrap(String muleVersion, String toolingVersion) {
    ToolingRuntimeClientBootstrap clientBootstrap = null;
    try {
      MuleCorePlugin.logInfo(String.format("Mule Version %s, was mapped to Tooling Version %s", muleVersion, toolingVersion));
      long startBootstrap = System.currentTimeMillis();
      MavenConfiguration mavenConfiguration = MavenCore.newLocalRepositoryMavenConfiguration();
      ToolingRuntimeClientBootstrapConfiguration.ToolingRuntimeClientBootstrapConfigurationBuilder toolingRuntimeConfigBuilder =
          ToolingRuntimeClientBootstrapConfiguration.builder();
      // Gives a folder such as
      // <workspace>/.mule/plugins-tmp/repository/1.2.3/workingDir/<toolingVersion>.
      IPath toolingWorkingDir = ToolingCachePathUtils.getWorkingDir().append(toolingVersion);
      ToolingRuntimeClientBootstrapConfiguration toolingRuntimeConfig =
          toolingRuntimeConfigBuilder.mavenConfiguration(mavenConfiguration).toolingVersion(toolingVersion)
              .muleVersion(muleVersion).workingFolder(toolingWorkingDir.toFile())
              .build();
      clientBootstrap = ToolingRuntimeClientBootstrapFactory.newToolingRuntimeClientBootstrap(toolingRuntimeConfig);
      long endBootstrap = System.currentTimeMillis();
      // The time covers Maven configuration, config building and the factory call; a start of 1000
      // and end of 3500 give 2500 ms.
      long bootstrapTimeInMillis = endBootstrap - startBootstrap;
      trackBootstrapLoadingTime(muleVersion, toolingVersion, bootstrapTimeInMillis);
      System.out.println("Bootstrap : " + bootstrapTimeInMillis);
    } catch (ToolingException e) {
      // A missing Maven artifact is reported as a corrupted installation. Every other tooling
      // failure, like any other exception caught below, becomes an IllegalStateException.
      if ("org.eclipse.aether.transfer.ArtifactNotFoundException".equals(e.getRootCauseType())) {
        throw new CorruptedInstallationException("Error creating bootstrap for tooling client", e);
      } else {
        throw new IllegalStateException("Error creating bootstrap for tooling client", e);
      }
    } catch (Exception e) {
      throw new IllegalStateException("Error creating bootstrap for tooling client", e);
    }

    return clientBootstrap;
  }

  private static void trackBootstrapLoadingTime(String muleVersion, String toolingVersion,
                                                long bootstrapTimeInMillis) {
    AnalyticsRecordsFactory.single(Events.TOOLING_CLIENT_BOOTSTRAP_INITIALIZED, "muleVersion", muleVersion, "toolingVersion",
           toolingVersion, "timeInMillis", String.valueOf(bootstrapTimeInMillis))
               .track();
  }

}
