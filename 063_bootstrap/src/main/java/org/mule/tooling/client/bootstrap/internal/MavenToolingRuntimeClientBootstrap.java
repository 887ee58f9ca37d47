/*
 * Resolves the Tooling Runtime Client artifact and its dependencies through a Maven client, builds
 * an isolated class loader over the resulting jars, and wraps it into a builder factory together
 * with a thread pool and a working folder. All setup happens in the constructor, and log4j2 system
 * properties are overridden only for the length of that setup. The factory, pool, class loader and
 * working folder are shared instance state. Dispose releases them in that order, and after it
 * getToolingRuntimeClientBuilderFactory throws.
 */
package org.mule.tooling.client.bootstrap.internal;

import static com.google.common.io.Files.getFileExtension;
import static java.lang.Integer.max;
import static java.lang.String.format;
import static java.lang.System.identityHashCode;
import static java.util.Objects.requireNonNull;
import static java.util.concurrent.Executors.newFixedThreadPool;

import com.google.common.collect.ImmutableSet;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.mule.maven.client.api.MavenClient;
import org.mule.maven.client.api.MavenClientProvider;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.runtime.module.embedded.internal.classloading.FilteringClassLoader;
import org.mule.runtime.module.embedded.internal.classloading.JdkOnlyClassLoaderFactory;
import org.mule.tooling.client.api.ToolingRuntimeClientBuilderFactory;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrap;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrapConfiguration;
import org.mule.tooling.client.bootstrap.internal.classloader.ToolingClassLoader;
import org.mule.tooling.client.bootstrap.internal.wrapper.ToolingRuntimeClientBuilderFactoryWrapper;
import org.mule.tooling.client.bootstrap.internal.wrapper.ToolingRuntimeClientBuilderFactoryWrapperBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bootstrap of Runtime Tooling client functionality that resolves the Tooling Runtime Client implementation with Maven and loads
 * it in its own class loader.
 */
public class MavenToolingRuntimeClientBootstrap implements ToolingRuntimeClientBootstrap {

  private static final String JAR = "jar";
  /**
   * Read once when the class loads, and used as the default pool size with a floor of 2.
   */
  private static final int AVAILABLE_PROCESSORS = Runtime.getRuntime().availableProcessors();
  public static final String CONFIG_DIR_NAME = "config";


  private static final String LOG4J2_DISABLE_JMX = "log4j2.disable.jmx";
  private static final String LOG4J2_LOGGER_CONTEXT_FACTORY = "log4j2.loggerContextFactory";
  private static final String LOG4J2_IS_WEBAPP = "log4j2.is.webapp";
  public static final String TOOLING_LOG4J_CONTEXT_FACTORY_CLASSNAME =
      "org.mule.tooling.client.internal.log4j.ToolingLog4jContextFactory";
  private static Logger LOGGER = LoggerFactory.getLogger(MavenToolingRuntimeClientBootstrap.class);
  protected static final String ORG_MULE_TOOLING = "org.mule.tooling";
  protected static final String MULE_RUNTIME_TOOLING_CLIENT = "mule-runtime-tooling-client";


  private final ToolingRuntimeClientBootstrapConfiguration configuration;
  private final MavenClient mavenClient;
  private URLClassLoader toolingClassLoader;
  private ToolingRuntimeClientBuilderFactoryWrapper toolingRuntimeClientBuilderFactory;
  /**
   * Holds either the configured folder or a fresh temporary directory. Dispose deletes it in both
   * cases.
   */
  private File workingFolder;
  private ExecutorService executorService;
  /**
   * The thread factory increments this counter for each thread it creates, so thread names carry
   * 1, 2, 3 and so on.
   */
  private int threadNumber = 1;

  /**
   * Discovers the Maven client provider through this class's own class loader and uses the default
   * wrapper builder.
   */
  public MavenToolingRuntimeClientBootstrap(ToolingRuntimeClientBootstrapConfiguration configuration) {
    this(configuration, MavenClientProvider.discoverProvider(MavenToolingRuntimeClientBootstrap.class.getClassLoader()),
         ToolingRuntimeClientBuilderFactoryWrapper.builder());
  }

  /**
   * Creates an instance.
   * 
   * @param configuration the configuration
   */
  protected MavenToolingRuntimeClientBootstrap(ToolingRuntimeClientBootstrapConfiguration configuration,
                                               MavenClientProvider mavenClientProvider,
                                               ToolingRuntimeClientBuilderFactoryWrapperBuilder toolingRuntimeClientBuilderFactoryWrapperBuilder) {
    requireNonNull(configuration, "configuration cannot be null");
    requireNonNull(mavenClientProvider, "mavenClientProvider cannot be null");
    this.configuration = configuration;

    LOGGER.info("Bootstrapping a Tooling Runtime Client version: {}", configuration.toolingVersion());

    // Log4j2 properties are overridden while bootstrapping and restored afterwards
    String currentLog4jDisableJmx = System.setProperty(LOG4J2_DISABLE_JMX, "true");
    // System.setProperty returns the previous value, or null when the property was unset. That
    // value is kept so the finally block can restore it.
    String currentLog4jIsWebApp = System.setProperty(LOG4J2_IS_WEBAPP, "true");
    String currentLog4jLoggerContextFactory =
        System.setProperty(LOG4J2_LOGGER_CONTEXT_FACTORY, TOOLING_LOG4J_CONTEXT_FACTORY_CLASSNAME);
    try {

      workingFolder = configuration.workingFolder();
      // With no configured folder, a new temporary directory is created.
      if (workingFolder == null) {
        workingFolder = Files.createTempDir();
      } else if (!workingFolder.exists() && !workingFolder.mkdirs()) {
        // An existing folder is used as it is. A missing one is created along with its parents,
        // and if that fails construction aborts.
        throw new RuntimeException(format("Could not create working directory: %s", workingFolder.getAbsolutePath()));
      }

      Optional<File> configDir = configuration.log4jConfiguration().map(log4JConfigurationFile -> {
        try (InputStream log4jConfigurationFileInputStream = log4JConfigurationFile.toURL().openStream()) {
          File confDir = new File(workingFolder, CONFIG_DIR_NAME);
          // Registered for removal at JVM exit. Dispose also deletes it as part of the working
          // folder.
          confDir.deleteOnExit();
          FileUtils.copyInputStreamToFile(log4jConfigurationFileInputStream, new File(confDir, "log4j2-test.xml"));
          return confDir;
        } catch (Exception e) {
          // Any failure while reading or copying is wrapped here. The exception leaves the
          // constructor only after the finally block has restored the properties.
          throw new ToolingException("Error while writing log4j configuration file", e);
        }
      });

      // The client must be assigned before createClassLoader runs, because that method resolves
      // artifacts through it.
      mavenClient = mavenClientProvider.createMavenClient(configuration.mavenConfiguration());
      toolingClassLoader = createClassLoader(configuration.toolingVersion(), configDir);

      // By default the pool size is the processor count with a floor of 2: one CPU gives 2 threads
      // and eight CPUs give 8. A configured maxNumberOfThreads replaces this value entirely, even
      // when it is lower.
      int nThreads = max(AVAILABLE_PROCESSORS, 2);
      if (configuration.executorServiceConfiguration().isPresent()) {
        nThreads = configuration.executorServiceConfiguration().get().maxNumberOfThreads();
      }

      // Threads are named "ToolingClient-<n>-<identity hash of this bootstrap>", so threads from
      // different bootstraps can be told apart. Uncaught exceptions are logged as internal errors.
      executorService = newFixedThreadPool(nThreads, runnable -> {
        Thread thread = new Thread(runnable,
                                   format("ToolingClient-%s-%s", threadNumber++, identityHashCode(MavenToolingRuntimeClientBootstrap.this)));
        thread.setUncaughtExceptionHandler((t, e) -> {
          LOGGER.error("Internal error", e);
        });
        return thread;
      });

      // The wrapper receives the same version, class loader, pool, Maven configuration and working
      // folder that this bootstrap holds.
      toolingRuntimeClientBuilderFactory = toolingRuntimeClientBuilderFactoryWrapperBuilder
          .withToolingVersion(configuration.toolingVersion())
          .withToolingClassLoader(toolingClassLoader)
          .withExecutorService(executorService)
          .withMavenConfiguration(configuration.mavenConfiguration())
          .withWorkingDirectory(workingFolder)
          .build();
    } finally {
      // Resets the original values, wherever they were set or not
      resetSystemProperty(LOG4J2_DISABLE_JMX, currentLog4jDisableJmx);
      resetSystemProperty(LOG4J2_IS_WEBAPP, currentLog4jIsWebApp);
      resetSystemProperty(LOG4J2_LOGGER_CONTEXT_FACTORY, currentLog4jLoggerContextFactory);
    }
  }

  /**
   * System.setProperty rejects null values, so a property that was absent before bootstrapping is
   * cleared rather than set.
   */
  private static void resetSystemProperty(String propertyName, String oldValue) {
    if (oldValue == null) {
      System.clearProperty(propertyName);
    } else {
      System.setProperty(propertyName, oldValue);
    }
  }

  /**
   * Creates the {@link URLClassLoader} to use the Tooling client implementation.
   */
  private URLClassLoader createClassLoader(String toolingVersion, Optional<File> configDir) {
    try {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Creating URL class loader for Tooling Runtime Client version: {}", toolingVersion);
      }

      // First resolves the dependencies of the tooling client artifact. The client jar itself is
      // resolved separately below and placed ahead of them.
      List<File> dependencies =
          resolveDependency(ArtifactDescriptor.newBuilder().withGroupId(ORG_MULE_TOOLING).withArtifactId(MULE_RUNTIME_TOOLING_CLIENT)
              .withVersion(toolingVersion).build());
      // The LinkedHashSet drops duplicate files while keeping the order Maven returned them in.
      Set<File> classpath = new LinkedHashSet<>();
      classpath.addAll(dependencies);

      BundleDependency bundleDependency = mavenClient.resolveBundleDescriptor(new BundleDescriptor.Builder().setGroupId(ORG_MULE_TOOLING)
          .setArtifactId(MULE_RUNTIME_TOOLING_CLIENT).setVersion(toolingVersion).setType(JAR).build());
      LOGGER.info("Resolved version of Tooling implementation: {}", bundleDependency);
      URL[] urls = new URL[] {};
      urls = ArrayUtils.addAll(urls, getBundleUrl(bundleDependency));
      // Only files whose extension is exactly "jar" become URLs. Any other resolved file type is
      // left off the class path.
      urls = ArrayUtils.addAll(urls, classpath.stream()
          .filter(file -> getFileExtension(file.getAbsolutePath()).equals(JAR))
          .map(MavenToolingRuntimeClientBootstrap::toUrl).toArray(URL[]::new));
      // The parent loader is built from this class's loader together with a package set naming
      // io.takari.filemanager.
      FilteringClassLoader jdkOnlyClassLoader = JdkOnlyClassLoaderFactory.create(this.getClass()
          .getClassLoader(), ImmutableSet.of("io.takari.filemanager"));

      if (configDir.isPresent()) {
        // The config directory is prepended, so its entry comes before the tooling jar and every
        // dependency in the URL array.
        urls = ArrayUtils.addAll(new URL[] {configDir.get().toURI().toURL()}, urls);
      }
      // identityHashCode(this) links the class loader to this bootstrap instance, the same way the
      // thread names do.
      URLClassLoader classLoader =
          new ToolingClassLoader(configuration.muleVersion(), configuration.toolingVersion(), identityHashCode(this), urls,
                                 jdkOnlyClassLoader);

      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Created Tooling Client class loader: {}", classLoader);
      }
      return classLoader;
    } catch (Exception e) {
      // Every failure is rewrapped here, including ToolingExceptions raised by toUrl or
      // getBundleUrl.
      throw new ToolingException("Couldn't create the class loader for the Tooling Client", e);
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
    List<BundleDependency> bundleDependencies =
        mavenClient.resolveBundleDescriptorDependencies(false,
                                                        new BundleDescriptor.Builder().setGroupId(artifactDescriptor.getGroupId())
                                                            .setArtifactId(artifactDescriptor.getArtifactId())
                                                            .setVersion(artifactDescriptor.getVersion())
                                                            .setType(artifactDescriptor.getExtension())
                                                            .setClassifier(artifactDescriptor.getClassifier())
                                                            .build());

    // Dependencies without a bundle URI are skipped. The rest become local files.
    return bundleDependencies.stream()
        .filter(bundleDependency -> bundleDependency.getBundleUri() != null)
        .map(bundleDependency -> new File(bundleDependency.getBundleUri()))
        .collect(Collectors.toList());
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
  public String getToolingVersion() {
    return configuration.toolingVersion();
  }

  @Override
  public ToolingRuntimeClientBuilderFactory getToolingRuntimeClientBuilderFactory() {
    // The field becomes null only in dispose, so this check reports use after disposal.
    if (toolingRuntimeClientBuilderFactory == null) {
      throw new IllegalStateException("Cannot be created a ToolingRuntimeClientBuilder once the bootstrap has been disposed");
    }
    return toolingRuntimeClientBuilderFactory;
  }

  public void dispose() {
    try {
      // The finally block clears the field even when the wrapper's dispose throws, so later calls
      // still report the disposed state.
      toolingRuntimeClientBuilderFactory.dispose();
    } finally {
      toolingRuntimeClientBuilderFactory = null;
    }
    // shutdownNow interrupts running tasks and discards queued ones.
    executorService.shutdownNow();
    executorService = null;
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Closing Tooling Client class loader: {}", toolingClassLoader);
    }
    // The class loader is closed only after the factory is disposed and the pool is stopped.
    closeClassLoader(toolingClassLoader);
    toolingClassLoader = null;
    if (workingFolder != null) {
      // Deletes the folder recursively and ignores failures. This applies to a caller-supplied
      // folder as well as a temporary one.
      FileUtils.deleteQuietly(workingFolder);
    }
  }

  /**
   * A failure to close is only logged at debug level, so dispose carries on to delete the working
   * folder.
   */
  private void closeClassLoader(URLClassLoader classLoader) {
    try {
      classLoader.close();
    } catch (IOException e) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Error while closing Tooling Client class loader", e);
      }
    }
  }

}
