/*
 * Builds an isolated runtime for the tooling client from a folder of jars. The constructor sets
 * three log4j2 system properties for a short time. It prepares a working folder, optionally copies
 * a log4j configuration into it, and builds a class loader over the jars with a JDK-only filtering
 * parent. It then creates a fixed thread pool and passes the loader, pool, Maven configuration and
 * working folder to a wrapper builder. The properties are restored afterwards, even on failure.
 * dispose releases these resources in reverse order, after which the factory getter throws.
 */
package org.mule.tooling.client.bootstrap.internal;

import com.google.common.collect.ImmutableSet;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.lang3.ArrayUtils;
import org.mule.runtime.module.embedded.internal.classloading.FilteringClassLoader;
import org.mule.runtime.module.embedded.internal.classloading.JdkOnlyClassLoaderFactory;
import org.mule.tooling.client.api.ToolingRuntimeClientBuilderFactory;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrap;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrapConfiguration;
import org.mule.tooling.client.bootstrap.internal.classloader.ToolingClassLoader;
import org.mule.tooling.client.bootstrap.internal.wrapper.ToolingRuntimeClientBuilderFactoryWrapper;
import org.mule.tooling.client.bootstrap.internal.wrapper.ToolingRuntimeClientBuilderFactoryWrapperBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Bootstrap that takes as reference a bootstrap directory where all the dependencies needed to run just need to be available.
 * It will create an {@link URLClassLoader} with just the jars that are contained in the directory and create a Tooling Runtime
 * Client Builder Factory.
 */
public class LibFolderToolingRuntimeClientBootstrap implements ToolingRuntimeClientBootstrap {

    /**
     * Basis of the default pool size, which never drops below 2 threads.
     */
    private static final int AVAILABLE_PROCESSORS = Runtime.getRuntime().availableProcessors();
    private static final String LOG4J2_DISABLE_JMX = "log4j2.disable.jmx";
    private static final String LOG4J2_LOGGER_CONTEXT_FACTORY = "log4j2.loggerContextFactory";
    private static final String LOG4J2_IS_WEBAPP = "log4j2.is.webapp";
    /**
     * Set as log4j2's logger context factory only while the constructor builds the loader and
     * factory.
     */
    public static final String TOOLING_LOG4J_CONTEXT_FACTORY_CLASSNAME = "org.mule.tooling.client.internal.log4j.ToolingLog4jContextFactory";
    /**
     * Name of the working-folder subdirectory that receives the copied log4j file.
     */
    public static final String CONFIG_DIR_NAME = "config";
    private static Logger LOGGER = LoggerFactory.getLogger(LibFolderToolingRuntimeClientBootstrap.class);
    private final ToolingRuntimeClientBootstrapConfiguration configuration;
    private URLClassLoader toolingClassLoader;
    /**
     * Set to null by dispose, and getToolingRuntimeClientBuilderFactory reads null as "disposed".
     */
    private ToolingRuntimeClientBuilderFactoryWrapper toolingRuntimeClientBuilderFactory;
    private File workingFolder;
    private ExecutorService executorService;
    /**
     * Sequence number in pool thread names, starting at 1 and incremented by the thread factory
     * for each new thread.
     */
    private int threadNumber = 1;

    /**
     * Creates a {@link ToolingRuntimeClientBootstrap} based on a built {@link ToolingRuntimeClientBootstrapConfiguration}.
     * @param configuration  which will be used by this bootstrap to load the required classes and generate a
     *                       proper {@link ToolingRuntimeClientBuilderFactory}
     */
    public LibFolderToolingRuntimeClientBootstrap(ToolingRuntimeClientBootstrapConfiguration configuration) {
        // Uses the default wrapper builder; the protected constructor lets subclasses supply a
        // different one.
        this(configuration, ToolingRuntimeClientBuilderFactoryWrapper.builder());
    }

    /**
     * Creates a {@link ToolingRuntimeClientBootstrap} based on a built {@link ToolingRuntimeClientBootstrapConfiguration} and
     * a {@link ToolingRuntimeClientBuilderFactoryWrapper}
     * @param configuration which will be used by this bootstrap to load the required classes and generate a
     *                      proper {@link ToolingRuntimeClientBuilderFactory}
     * @param toolingRuntimeClientBuilderFactoryWrapperBuilder is used to create a {@link ToolingRuntimeClientBuilderFactory} wrapper
     */
    protected LibFolderToolingRuntimeClientBootstrap(ToolingRuntimeClientBootstrapConfiguration configuration,
            ToolingRuntimeClientBuilderFactoryWrapperBuilder toolingRuntimeClientBuilderFactoryWrapperBuilder) {
        Objects.requireNonNull(configuration, "configuration cannot be null");
        this.configuration = configuration;
        LOGGER.info("Bootstrapping a Tooling Runtime Client version: {}", this.configuration.toolingVersion());

        // setProperty returns the previous value, or null if there was none, so the finally block
        // can restore exactly what the caller had.
        String currentLog4jDisableJmx = System.setProperty(LOG4J2_DISABLE_JMX, "true");
        String currentLog4jIsWebApp = System.setProperty(LOG4J2_IS_WEBAPP, "true");
        String currentLog4jLoggerContextFactory =
                System.setProperty(LOG4J2_LOGGER_CONTEXT_FACTORY, TOOLING_LOG4J_CONTEXT_FACTORY_CLASSNAME);
        try {

            workingFolder = configuration.workingFolder();
            // A null setting means a fresh temporary directory. A configured folder is created
            // with its parents if it is missing, and construction fails if that creation fails.
            if (workingFolder == null) {
                workingFolder = Files.createTempDir();
            } else if (!workingFolder.exists() && !workingFolder.mkdirs()) {
                throw new RuntimeException(String.format("Could not create working directory: %s", workingFolder.getAbsolutePath()));
            }
            // Only when a log4j URI is configured, its content is streamed to
            // config/log4j2-test.xml under the working folder, and that config directory is
            // returned. Any failure, including opening the URI, becomes a ToolingException.
            Optional<File> configDir = configuration.log4jConfiguration().map(log4JConfigurationFile -> {
                try (InputStream log4jConfigurationFileInputStream = log4JConfigurationFile.toURL().openStream()) {
                    File confDir = new File(workingFolder, CONFIG_DIR_NAME);
                    confDir.deleteOnExit();
                    FileUtils.copyInputStreamToFile(log4jConfigurationFileInputStream, new File(confDir, "log4j2-test.xml"));
                    return confDir;
                } catch (Exception e) {
                    throw new ToolingException("Error while writing log4j configuration file", e);
                }
            });

            // Must come after the config step, because the config directory becomes one of the
            // loader's URLs.
            toolingClassLoader = createClassLoader(configuration.toolingLibsFolder(), configuration.toolingVersion(), configDir);

            // Example: with 1 processor the pool has 2 threads, and with 8 processors it has 8. A
            // configured maxNumberOfThreads replaces this value outright, without the minimum of
            // 2.
            int nThreads = Integer.max(AVAILABLE_PROCESSORS, 2);
            if (configuration.executorServiceConfiguration().isPresent()) {
                nThreads = configuration.executorServiceConfiguration().get().maxNumberOfThreads();
            }
            // Threads are named ToolingClient-<n>-<identity hash of this bootstrap>, and any
            // uncaught exception is logged as "Internal error".
            executorService = Executors.newFixedThreadPool(nThreads, (runnable) -> {
                Thread thread = new Thread(runnable, String.format("ToolingClient-%s-%s", threadNumber++, System.identityHashCode(this)));
                thread.setUncaughtExceptionHandler((t, e) -> LOGGER.error("Internal error", e));
                return thread;
            });

            // The wrapper receives every resource created above, and dispose releases it first.
            toolingRuntimeClientBuilderFactory = toolingRuntimeClientBuilderFactoryWrapperBuilder
                    .withToolingVersion(configuration.toolingVersion()).withToolingClassLoader(toolingClassLoader)
                    .withExecutorService(executorService).withMavenConfiguration(configuration.mavenConfiguration())
                    .withWorkingDirectory(workingFolder).build();
        } finally {
            // Runs on both success and failure, so these JVM-wide properties go back to their
            // earlier state either way.
            resetSystemProperty(LOG4J2_DISABLE_JMX, currentLog4jDisableJmx);
            resetSystemProperty(LOG4J2_IS_WEBAPP, currentLog4jIsWebApp);
            resetSystemProperty(LOG4J2_LOGGER_CONTEXT_FACTORY, currentLog4jLoggerContextFactory);
        }
    }

    /**
     * A null old value means the property was unset before, so it is cleared rather than set.
     */
    private static void resetSystemProperty(String propertyName, String oldValue) {
        if (oldValue == null) {
            System.clearProperty(propertyName);
        } else {
            System.setProperty(propertyName, oldValue);
        }
    }

    /**
     * Collects the jar URLs, optionally puts the config directory in front of them, and wraps
     * everything in a ToolingClassLoader. Any failure is rethrown as a ToolingException.
     */
    private URLClassLoader createClassLoader(File toolingLibsFolder, String toolingVersion, Optional<File> configDir) {
        try {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Creating URL class loader for Tooling Runtime Client version: {}", toolingVersion);
            }

            // Matches only files ending in .jar, with case sensitivity following the operating
            // system, and does not descend into subfolders. If the folder is missing, listFiles
            // returns null, and the resulting exception is wrapped by the outer catch.
            FileFilter filter = new SuffixFileFilter(".jar", IOCase.SYSTEM);
            URL[] urls =
                    Arrays.stream(toolingLibsFolder.listFiles(filter))
                            .map(jarFile -> {
                                try {
                                    return jarFile.toURI().toURL();
                                } catch (MalformedURLException e) {
                                    throw new ToolingException("Couldn't create the class loader for the Tooling Client", e);
                                }
                            }).toArray(URL[]::new);

            // The parent loader comes from JdkOnlyClassLoaderFactory, given this class's own
            // loader and the io.takari.filemanager package name.
            FilteringClassLoader jdkOnlyClassLoader = JdkOnlyClassLoaderFactory.create(getClass().getClassLoader(), ImmutableSet.of("io.takari.filemanager"));

            // The config directory URL is placed first in the array, ahead of every jar.
            if (configDir.isPresent()) {
                urls = ArrayUtils.addAll(new URL[] {configDir.get().toURI().toURL()}, urls);
            }

            // The loader carries both versions and this bootstrap's identity hash, the same hash
            // that appears in the thread names.
            URLClassLoader classLoader = new ToolingClassLoader(configuration.muleVersion(),
                    configuration.toolingVersion(),
                    System.identityHashCode(this),
                    urls,
                    jdkOnlyClassLoader);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Created Tooling Client class loader: {}", classLoader);
            }
            return classLoader;
        } catch (Exception e) {
            throw new ToolingException("Couldn't create the class loader for the Tooling Client", e);
        }
    }

    @Override
    public ToolingRuntimeClientBuilderFactory getToolingRuntimeClientBuilderFactory() {
        // The constructor either sets this field or throws, so null here means dispose has already
        // run.
        if (toolingRuntimeClientBuilderFactory == null) {
            throw new IllegalStateException("Cannot be created a ToolingRuntimeClientBuilder once the bootstrap has been disposed");
        }
        return toolingRuntimeClientBuilderFactory;
    }

    @Override
    public String getMuleVersion() {
        return configuration.muleVersion();
    }

    @Override
    public String getToolingVersion() {
        return configuration.toolingVersion();
    }

    /**
     * Releases resources in this order: the factory, then the pool, then the class loader, then
     * the working folder. The finally block clears the factory even if its dispose throws. In that
     * case the exception propagates and the remaining steps do not run.
     */
    public void dispose() {
        try {
            toolingRuntimeClientBuilderFactory.dispose();
        } finally {
            toolingRuntimeClientBuilderFactory = null;
        }

        // Interrupts running tasks and drops queued ones without waiting for them to finish.
        executorService.shutdownNow();
        executorService = null;

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Closing Tooling Client class loader: {}", toolingClassLoader);
        }
        closeClassLoader(toolingClassLoader);
        toolingClassLoader = null;
        // Deletes the whole folder, including a caller-supplied one and its contents.
        // deleteQuietly ignores any failure.
        if (workingFolder != null) {
            FileUtils.deleteQuietly(workingFolder);
        }
    }

    /**
     * Errors while closing are logged only at debug level, so dispose still goes on to delete the
     * working folder.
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
