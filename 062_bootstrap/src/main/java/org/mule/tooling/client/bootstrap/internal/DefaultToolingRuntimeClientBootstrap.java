/*
 * Builds a class loader that holds the tooling client matching a Mule version and hands it to a
 * builder factory wrapper, together with an executor and the Maven configuration. The constructor
 * runs its steps in a fixed order: copy the optional log4j file to a temp directory, create a
 * Maven client, map the Mule version to a tooling version, resolve the client and its dependencies
 * into URLs, then create a thread pool if the configuration supplies none. dispose tears this
 * state down: the wrapper, the pool this class owns, the class loader and the temp directory.
 */
package org.mule.tooling.client.bootstrap.internal;

import static com.google.common.io.Files.getFileExtension;
import static java.lang.Integer.getInteger;
import static java.lang.Integer.max;
import static java.lang.String.format;
import static java.lang.System.identityHashCode;
import static java.util.Objects.requireNonNull;
import static java.util.concurrent.Executors.newFixedThreadPool;
import static org.apache.commons.io.FileUtils.deleteQuietly;
import static org.mule.maven.client.api.MavenClientProvider.discoverProvider;
import static org.mule.tooling.client.api.descriptors.ArtifactDescriptor.newBuilder;
import static org.slf4j.LoggerFactory.getLogger;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.mule.maven.client.api.MavenClient;
import org.mule.maven.client.api.model.BundleDependency;
import org.mule.maven.client.api.model.BundleDescriptor;
import org.mule.runtime.module.embedded.internal.classloading.FilteringClassLoader;
import org.mule.runtime.module.embedded.internal.classloading.JdkOnlyClassLoaderFactory;
import org.mule.tooling.client.api.ToolingRuntimeClientBuilderFactory;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrap;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrapConfiguration;
import org.mule.tooling.client.bootstrap.internal.classloader.ToolingClassLoader;
import org.mule.tooling.client.bootstrap.internal.wrapper.ToolingRuntimeClientBuilderFactoryWrapper;
import org.slf4j.Logger;

public class DefaultToolingRuntimeClientBootstrap implements ToolingRuntimeClientBootstrap {

  public static final String JAR = "jar";

  private static Logger LOGGER = getLogger(DefaultToolingRuntimeClientBootstrap.class);
  private static final String ORG_MULE_TOOLING = "org.mule.tooling";
  private static final String MULE_RUNTIME_TOOLING_CLIENT = "mule-runtime-tooling-client";
  private final ToolingRuntimeClientBootstrapConfiguration configuration;
  private final MavenClient mavenClient;

  private URLClassLoader toolingClassLoader;
  private ToolingRuntimeClientBuilderFactoryWrapper toolingRuntimeClientBuilderFactory;
  /**
   * Temp directory holding the copied log4j2.xml; it stays null without a log4j configuration, so
   * createClassLoader adds no entry for it and deleteQuietly in dispose receives null, which it
   * accepts.
   */
  private File confDir = null;
  /**
   * Set only when the configuration has no executor, so dispose shuts down just the pool this
   * instance created and leaves a caller-supplied executor running.
   */
  private ExecutorService executorService;
  /**
   * Counter for pool thread names: the first thread is numbered 1 and each later one gets the next
   * number.
   */
  private int threadNumber = 1;

  public DefaultToolingRuntimeClientBootstrap(ToolingRuntimeClientBootstrapConfiguration configuration) {
    requireNonNull(configuration, "configuration cannot be null");
    this.configuration = configuration;
    LOGGER.info("Creating a Tooling Bootstrap for muleVersion: {}", configuration.muleVersion());
    // This copy has to happen before createClassLoader, which reads confDir to put the directory
    // first on the classpath. Any failure to open, read or write becomes a ToolingException and
    // aborts construction.
    configuration.log4jConfiguration().ifPresent(log4JConfigurationFile -> {
      try (InputStream log4jConfFileInputStream = log4JConfigurationFile.toURL().openStream()) {
        confDir = Files.createTempDir();
        FileUtils.copyInputStreamToFile(log4jConfFileInputStream, new File(confDir, "log4j2.xml"));
      } catch (Exception e) {
        throw new ToolingException("Error while writing log4j configuration file", e);
      }
    });
    // Discovered through this class's own loader, not the tooling loader, and created before
    // createClassLoader because every resolution there goes through it.
    mavenClient =
        discoverProvider(DefaultToolingRuntimeClientBootstrap.class.getClassLoader())
            .createMavenClient(configuration.mavenConfiguration());
    this.toolingClassLoader = createClassLoader(configuration.muleVersion());
    if (!configuration.executorService().isPresent()) {
      // Pool size comes from the system property tooling.client.fixedThreadPool.size, or else the
      // processor count with a floor of 2; with 1 processor the default is 2, with 8 it is 8.
      executorService =
          newFixedThreadPool(getInteger("tooling.client.fixedThreadPool.size",
                                        max(Runtime.getRuntime().availableProcessors(), 2)),
                             runnable -> {
                               // Names take the form ToolingClient-3-<identity hash of this
                               // bootstrap>, so threads of different bootstraps can be told apart;
                               // uncaught errors are only logged.
                               final Thread thread =
                                   new Thread(runnable, format("ToolingClient-%s-%s", threadNumber++, identityHashCode(this)));
                               thread.setUncaughtExceptionHandler((t, e) -> LOGGER.error("Internal error", e));
                               return thread;
                             });
    }
    // A caller-supplied executor wins over the internal pool; at this point exactly one of them is
    // present.
    this.toolingRuntimeClientBuilderFactory =
        new ToolingRuntimeClientBuilderFactoryWrapper(toolingClassLoader,
                                                      configuration.executorService().orElse(executorService),
                                                      configuration.mavenConfiguration());
  }

  /**
   * Classpath order is the optional conf directory, then the resolved dependency jars in
   * resolution order, then the tooling client's own bundle last; the parent loader comes from
   * JdkOnlyClassLoaderFactory. Any failure is wrapped in a ToolingException.
   */
  private URLClassLoader createClassLoader(String muleVersion) {
    try {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Creating URL class loader for muleVersion: {}", muleVersion);
      }
      // The mapping comes from VersionResolver; when it has no entry for the Mule version, that
      // version itself is used as the tooling version.
      String toolingVersion = VersionResolver.mapToolingVersion(getClass().getClassLoader(), muleVersion);
      // LinkedHashSet drops duplicate files while keeping the order Maven returned them in.
      Set<File> classpath = new LinkedHashSet<>();

      classpath.addAll(resolveDependency(newBuilder().withGroupId(ORG_MULE_TOOLING)
          .withArtifactId(MULE_RUNTIME_TOOLING_CLIENT).withVersion(toolingVersion).build()));

      // Resolved separately so the client's own bundle URI can be appended after the dependency
      // jars.
      final BundleDependency bundleDependency = this.mavenClient.resolveBundleDescriptor(new BundleDescriptor.Builder()
          .setGroupId(ORG_MULE_TOOLING)
          .setArtifactId(MULE_RUNTIME_TOOLING_CLIENT)
          .setVersion(toolingVersion)
          .setType(JAR)
          .build());

      // Only files whose extension is exactly jar reach the class loader; files with any other
      // extension are dropped.
      URL[] urls = ArrayUtils.addAll(classpath.stream()
          .filter(file -> getFileExtension(file.getAbsolutePath())
              .equals(JAR))
          .map(file -> toUrl(file)).toArray(URL[]::new),
                                     getBundleUrl(bundleDependency));

      FilteringClassLoader jdkOnlyClassLoader = JdkOnlyClassLoaderFactory.create();
      if (confDir != null) {
        // Prepending puts the directory with log4j2.xml ahead of every jar.
        urls = ArrayUtils.addAll(new URL[] {confDir.toURI().toURL()}, urls);
      }
      // One ToolingClassLoader per bootstrap instance, identified by version and identity hash
      URLClassLoader classLoader =
          new ToolingClassLoader(configuration.muleVersion(), identityHashCode(this), urls, jdkOnlyClassLoader);
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Created Tooling class loader: {}", classLoader);
      }
      return classLoader;
    } catch (Exception e) {
      throw new ToolingException("Couldn't create the class loader for the tooling client", e);
    }
  }

  private URL getBundleUrl(BundleDependency bundleDependency) {
    try {
      return bundleDependency.getBundleUri().toURL();
    } catch (MalformedURLException e) {
      throw new ToolingException("Error while getting bundleDependency URL", e);
    }
  }

  private List<File> resolveDependency(ArtifactDescriptor artifactDescriptor) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Resolving Tooling Runtime Client implementation libraries from: {}", artifactDescriptor);
    }
    final List<BundleDependency> bundleDependencies =
        mavenClient.resolveBundleDescriptorDependencies(false, true, new BundleDescriptor.Builder()
            .setGroupId(artifactDescriptor.getGroupId())
            .setArtifactId(artifactDescriptor.getArtifactId())
            .setVersion(artifactDescriptor.getVersion())
            .setType(artifactDescriptor.getExtension())
            .setClassifier(artifactDescriptor.getClassifier())
            .build());

    // Dependencies without a bundle URI are skipped; the rest become File objects built from the
    // path of their URL.
    return bundleDependencies.stream().filter(bundleDependency -> bundleDependency.getBundleUri() != null)
        .map(bundleDependency -> new File(getBundleUrl(bundleDependency).getFile())).collect(Collectors.toList());
  }

  private static URL toUrl(File file) {
    try {
      return file.toURI().toURL();
    } catch (MalformedURLException e) {
      throw new ToolingException("Couldn't get URL for file: " + file, e);
    }
  }

  @Override
  public String getMuleVersion() {
    return configuration.muleVersion();
  }

  @Override
  public ToolingRuntimeClientBuilderFactory getToolingRuntimeClientBuilderFactory() {
    // The wrapper reference is null only after dispose, so this turns use after disposal into an
    // IllegalStateException.
    if (toolingRuntimeClientBuilderFactory == null) {
      throw new IllegalStateException("Cannot be created a ToolingRuntimeClientBuilder once the " +
          "bootstrap has been disposed");
    }
    return toolingRuntimeClientBuilderFactory;
  }

  @Override
  public void dispose() {
    // The finally clears the reference even when the wrapper's dispose throws, so later calls to
    // getToolingRuntimeClientBuilderFactory still report the disposed state.
    try {
      toolingRuntimeClientBuilderFactory.dispose();
    } finally {
      toolingRuntimeClientBuilderFactory = null;
    }
    // shutdownNow interrupts running tasks and drops queued ones; this only ever reaches the
    // internally created pool.
    if (executorService != null) {
      executorService.shutdownNow();
      executorService = null;
    }
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Closing Tooling class loader: {}", toolingClassLoader);
    }
    closeClassLoader(toolingClassLoader);
    toolingClassLoader = null;
    deleteQuietly(confDir);
  }

  private void closeClassLoader(URLClassLoader classLoader) {
    try {
      // Close errors are logged at debug level and swallowed, so dispose goes on to delete the
      // conf directory.
      classLoader.close();
    } catch (IOException e) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Error while closing Tooling class loader", e);
      }
    }
  }
}
