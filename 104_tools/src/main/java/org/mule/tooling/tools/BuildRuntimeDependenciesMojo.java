/*
 * Resolves the Mule EE runtime artifacts for `muleVersion` into the `runtimeDependenciesRepo`
 * repository. `execute` builds a `MavenConfiguration` through `MavenHelper`, discovers a
 * `MavenClient` implementation and wraps it in `MuleMavenClientDependencyResolver`. It hands that
 * adapter to `MuleDependenciesResolver`, then runs four resolution steps in a fixed order. A
 * stopwatch started at entry is reported in `finally`, so the elapsed time is logged whether
 * resolution succeeds or throws.
 */
package org.mule.tooling.tools;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.mule.maven.client.api.MavenClient;
import org.mule.maven.client.api.MavenClientProvider;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.runtime.module.embedded.api.Product;
import org.mule.runtime.module.embedded.api.dependencies.DependencyResolver;
import org.mule.runtime.module.embedded.api.dependencies.MuleDependenciesResolver;
import org.mule.tooling.tools.support.MavenHelper;
import org.mule.tooling.tools.support.SimpleStopwatch;

/**
 * Resolves the dependencies of a Mule Runtime (ee) for a given Mule version.
 */
@Mojo(name = "build-runtime-dependencies", defaultPhase = LifecyclePhase.GENERATE_SOURCES)
public class BuildRuntimeDependenciesMojo extends AbstractMojo {

  /**
   * The location of the Settings.xml file to use.
   */
  @Parameter(property = "settingsLocation", required = true)
  protected String settingsFile;

  /**
   * The location of the Settings security file to use.
   */
  @Parameter(property = "settings.security", required = false)
  protected String settingsSecurityFile;

  /**
   * Optional, so it can be null; it is passed unchanged to `MavenHelper.getBaseMavenConfBuilder`.
   */
  @Parameter(property = "checksumPolicy")
  protected String checksumPolicy;

  /**
   * Maven offline flag
   */
  @Parameter(defaultValue = "false", property = "settings.offline")
  protected Boolean offline;

  /**
   * The mule runtime to use
   */
  @Parameter(property = "mule-version", required = true)
  protected String muleVersion;

  /**
   * The target repo where dependencies where downloaded
   */
  @Parameter(property = "runtime-dependencies-repo-dir", required = true)
  private String runtimeDependenciesRepo;

  /**
   * Only `IOException` is wrapped into `MojoExecutionException`; runtime exceptions from the Maven
   * client or resolver propagate as they are.
   */
  public void execute() throws MojoExecutionException, MojoFailureException {
    final Log log = getLog();
    final SimpleStopwatch stopwatch = new SimpleStopwatch().start();

    try {
      log.info("Resolving dependencies for Runtime version " + muleVersion);

      // The path from `MavenHelper.getM2LocalRepository` is passed as the local-as-remote
      // location, while `runtimeDependenciesRepo` is passed as the repository argument.
      final File localAsRemoteRepositoryPath = MavenHelper.getM2LocalRepository();
      final MavenConfiguration mavenConfiguration =
          MavenHelper
              .getBaseMavenConfBuilder(settingsFile, this.settingsSecurityFile, this.runtimeDependenciesRepo,
                                       localAsRemoteRepositoryPath, this.offline, this.checksumPolicy)
              .build();

      // The provider is looked up through this plugin class's own class loader, so a
      // `MavenClientProvider` implementation must be on the plugin's classpath.
      final MavenClientProvider mavenClientProvider = MavenClientProvider.discoverProvider(this.getClass().getClassLoader());
      final MavenClient mavenClient = mavenClientProvider.createMavenClient(mavenConfiguration);
      final DependencyResolver dependencyResolver = new MuleMavenClientDependencyResolver(mavenClient);
      // Selects the EE product for `muleVersion` and passes an empty list, the adapter below as
      // resolver, null and false.
      final MuleDependenciesResolver muleDependencyResolver = MuleDependenciesResolver
          .getMuleDependenciesResolver(Product.MULE_EE, muleVersion, Collections.emptyList(), dependencyResolver, null, false);

      // The four calls run one after another and their return values are discarded. The goal's
      // effect is whatever resolution leaves in the configured repository. An exception from any
      // step skips the remaining ones.
      muleDependencyResolver.resolveMuleLibs();
      muleDependencyResolver.resolveMuleServices();
      muleDependencyResolver.resolveServerPlugins();
      muleDependencyResolver.resolveOptLibs();

      log.info("Dependencies resolved successfully");
    } catch (IOException e) {
      throw new MojoExecutionException("Unexpected error", e);
    } finally {
      // Runs in `finally`, so the timing line also appears when an exception is on its way out.
      log.info("Finished after " + stopwatch.stop().timeSpent());
    }
  }

  /**
   * Adapts `MavenClient` to the `DependencyResolver` interface expected by
   * `MuleDependenciesResolver`, by delegating each call to the single client it holds.
   */
  private static class MuleMavenClientDependencyResolver implements DependencyResolver {

    private final MavenClient mavenClient;

    public MuleMavenClientDependencyResolver(MavenClient mavenClient) {
      this.mavenClient = mavenClient;
    }

    @Override
    public List<BundleDependency> resolveBundleDescriptorDependencies(BundleDescriptor descriptor) {
      // Forwards the descriptor with a fixed `false` as the first argument.
      return mavenClient.resolveBundleDescriptorDependencies(false, descriptor);
    }

    @Override
    public BundleDependency resolveBundleDescriptor(BundleDescriptor descriptor) {
      return mavenClient.resolveBundleDescriptor(descriptor);
    }
  }
}
