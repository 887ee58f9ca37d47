/*
 * Maven goal that provisions a Mule EE embedded container of the requested version in a fresh
 * temporary directory, then starts and stops it once as a smoke check. Artifact resolution uses a
 * MavenConfiguration built by MavenHelper from the settings files, the container repository
 * folder, the local repository, the offline flag and the checksum policy. A stopwatch times the
 * whole run, and the elapsed time is logged whether the goal succeeds or fails.
 */
package org.mule.tooling.tools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.runtime.module.embedded.api.ContainerConfiguration;
import org.mule.runtime.module.embedded.api.EmbeddedContainer;
import org.mule.runtime.module.embedded.api.Product;
import org.mule.tooling.tools.support.MavenHelper;
import org.mule.tooling.tools.support.SimpleStopwatch;

/**
 * Bound to generate-sources by default, so it runs early in the build unless the pom binds it
 * elsewhere.
 */
@Mojo(name = "build-embedded-container", defaultPhase = LifecyclePhase.GENERATE_SOURCES)
public class BuildEmbeddedContainerMojo extends AbstractMojo {

  @Parameter(property = "settingsLocation", required = true)
  protected String settingsFile;

  @Parameter(property = "settings.security", required = false)
  protected String settingsSecurityFile;

  @Parameter(property = "checksumPolicy")
  protected String checksumPolicy;

  @Parameter(defaultValue = "false", property = "settings.offline")
  protected Boolean offline;

  @Parameter(property = "mule-version", required = true)
  protected String muleVersion;

  /**
   * Required; passed as-is to MavenHelper together with the local repository folder.
   */
  @Parameter(property = "embedded-container-repo-dir", required = true)
  private String embeddedContainerRepo;

  /**
   * Optional; when absent the builder is given no Log4j configuration file.
   */
  @Parameter(property = "embeddedContainerLog4j2File", required = false)
  protected File embeddedContainerLog4j2File;

  @Override
  public void execute() throws MojoExecutionException, MojoFailureException {
    Log log = getLog();
    SimpleStopwatch stopwatch = new SimpleStopwatch().start();
    try {
      log.info("Building embedded container for version " + muleVersion);
      // Each run creates a new directory with a "mule" prefix, and the container goes into its
      // "container" subfolder.
      Path workingPath = Files.createTempDirectory("mule");
      File containerBaseFolder = workingPath.resolve("container").toFile();

      File localAsRemoteRepositoryPath = MavenHelper.getM2LocalRepository();
      MavenConfiguration mavenConfiguration = MavenHelper.getBaseMavenConfBuilder(settingsFile, settingsSecurityFile, embeddedContainerRepo, localAsRemoteRepositoryPath, offline, checksumPolicy).build();
      //setup
      ContainerConfiguration containerConfiguration = ContainerConfiguration.builder()
        .containerFolder(containerBaseFolder)
        .build();

      log.info("Container folder: " + containerBaseFolder.getAbsolutePath());

      // Clear the testing mode flag before building the container
      System.setProperty("mule.testingMode", "");
      EmbeddedContainer.EmbeddedContainerBuilder containerBuilder = EmbeddedContainer.builder()
        .product(Product.MULE_EE)
        .muleVersion(muleVersion)
        .containerConfiguration(containerConfiguration)
        .mavenConfiguration(mavenConfiguration);
      if(embeddedContainerLog4j2File != null) {
        containerBuilder.log4jConfigurationFile(embeddedContainerLog4j2File.toURI());
      }
      EmbeddedContainer container = containerBuilder.build();

      // Any null from the builder is turned into a build failure instead of a later
      // NullPointerException.
      if (container == null) {
        throw new MojoExecutionException("Failed to create embedded container for version " + muleVersion);
      } else {
        try {
          // Start and stop the container once to check that it works
          log.info("Starting embedded container for version " + muleVersion);
          container.start();
          log.info("Embedded container built successfully");

        } catch (Exception ex) {
          log.error("Failure occurred while starting the embedded container " + muleVersion, ex);
        } finally {
          // Stop runs after either a successful or a failed start.
          container.stop();
        }
      }
    } catch (IOException e) {
      // Only IOException from temp-directory creation is wrapped here; runtime exceptions
      // propagate unchanged.
      throw new MojoExecutionException("Unexpected error", e);
    } finally {
      log.info("Finished after " + stopwatch.stop().timeSpent());
    }
  }

}
