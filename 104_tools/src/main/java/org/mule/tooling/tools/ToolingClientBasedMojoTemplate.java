/*
 * Shared template for goals that need a tooling runtime client bootstrap. `execute` saves the
 * tooling cache system property, lets the subclass set it via `configureToolingCache`, and creates
 * the bootstrap. The subclass supplies the bootstrap's Maven settings through
 * `createToolingClientMavenConfiguration`. `execute` then runs the subclass's `doExecute`. In
 * `finally` it restores the saved property if there was one, logs the elapsed time and disposes
 * the bootstrap if it was created.
 */
package org.mule.tooling.tools;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.Parameter;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrap;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrapConfiguration;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrapFactory;
import org.mule.tooling.tools.support.SimpleStopwatch;

public abstract class ToolingClientBasedMojoTemplate extends AbstractMojo {

    /**
     * The location of the Settings.xml file to use.
     */
    @Parameter(property = "settingsLocation", required = true)
    protected String settingsFile;

    /**
     * The mule runtime to use
     */
    @Parameter(property = "mule-version", required = true)
    protected String muleVersion;

    /**
     * Maven offline flag
     */
    @Parameter(defaultValue = "false", property = "settings.offline")
    protected Boolean offline;

    /**
     * Tooling version
     */
    @Parameter(property = "tooling", required = true)
    protected String tooling;

    /**
     * Optional and may be null; subclasses pass it to `MavenHelper` unchanged.
     */
    @Parameter(property = "checksumPolicy")
    protected String checksumPolicy;

    /**
     * The location of the Settings security file to use.
     */
    @Parameter(property = "settings.security", required = false)
    protected String settingsSecurityFile;

    /**
     * Log4j2 configuration file
     */
    @Parameter(property = "toolingLog4j2File", required = false)
    protected File toolingLog4j2File;

    public void execute() throws MojoExecutionException {
        final Log log = getLog();
        final SimpleStopwatch stopwatch = new SimpleStopwatch().start();
        // Stays null until creation succeeds, so `finally` disposes only a bootstrap that actually
        // exists.
        ToolingRuntimeClientBootstrap clientBootstrap = null;
        //Save original tooling cache path
        String originalPathCache =
                System.getProperties().getProperty("tooling.client.ExtensionModelServiceCache.diskStore.path", null);
        log.info("Original tooling cache path: " + originalPathCache);

        try {

            // Runs before the bootstrap is created, so the cache path chosen by the subclass is
            // already in the system properties when the bootstrap and `doExecute` run.
            configureToolingCache(originalPathCache);

            log.info("Resolving tooling client dependencies using tooling.version " + tooling + " for mule.version "
                    + muleVersion);
            log.info("Using toolingCachePath: "
                    + System.getProperties().getProperty("tooling.client.ExtensionModelServiceCache.diskStore.path", ""));

            clientBootstrap = createClientBootstrap();

            doExecute(log, clientBootstrap);

        } catch (IOException e) {
            // Only `IOException` is wrapped. A `MojoExecutionException` from the hooks, and
            // runtime exceptions such as the one `LoadExtensionModelsMojo.configureToolingCache`
            // throws, pass through unchanged.
            throw new MojoExecutionException("Unexpected error", e);
        } finally {
            //Restore original tooling cache path
            if (originalPathCache != null) {
                System.setProperty("tooling.client.ExtensionModelServiceCache.diskStore.path", originalPathCache);
            }

            log.info("Finished after " + stopwatch.stop().timeSpent());
            if (clientBootstrap != null) {
                // Disposal comes last, after the timing line, so the reported time excludes
                // disposal.
                clientBootstrap.dispose();
            }
        }
    }

    protected ToolingRuntimeClientBootstrap createClientBootstrap() throws IOException, MojoExecutionException {
        // A new temporary working folder is created for each run; nothing here deletes it.
        final File tempFolder = Files.createTempDir();
        final MavenConfiguration mavenConfiguration = createToolingClientMavenConfiguration();
        ToolingRuntimeClientBootstrapConfiguration.ToolingRuntimeClientBootstrapConfigurationBuilder toolingRuntimeConfigBuilder =
                ToolingRuntimeClientBootstrapConfiguration.builder()
                        .workingFolder(tempFolder)
                        .mavenConfiguration(mavenConfiguration)
                        .toolingVersion(tooling)
                        .muleVersion(muleVersion);

        if (toolingLog4j2File != null) {
            // The canonical form resolves relative paths and ".." segments before the URI is
            // built.
            toolingRuntimeConfigBuilder.log4jConfiguration(toolingLog4j2File.getCanonicalFile().toURI());
        }

        final ToolingRuntimeClientBootstrapConfiguration toolingRuntimeConfig = toolingRuntimeConfigBuilder.build();

        return ToolingRuntimeClientBootstrapFactory.newToolingRuntimeClientBootstrap(toolingRuntimeConfig);
    }

    protected abstract MavenConfiguration createToolingClientMavenConfiguration() throws IOException, MojoExecutionException;

    protected abstract void doExecute(final Log log, ToolingRuntimeClientBootstrap clientBootstrap)
            throws MojoExecutionException, IOException;

    protected abstract void configureToolingCache(String originalPathCache);
}
