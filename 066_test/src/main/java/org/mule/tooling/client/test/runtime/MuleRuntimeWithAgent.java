/*
 * Builds a standalone runtime installation from Maven artifacts and controls its process for
 * tests. Builder.build resolves the distribution tar.gz and the agent plugin zip, unpacks them
 * under baseDir/runtimes/<muleVersion>, adds the agent config from the classpath and, for versions
 * at least 4.4.0, the tooling agent plugin jar, then appends Maven location arguments and creates
 * the instance. start assembles the argument list, launches the process through the controller and
 * polls the agent URL until it answers; stop halts the process. The started flag, read and written
 * in synchronized methods, makes start refuse a second call until stop runs.
 */
package org.mule.tooling.client.test.runtime;

import com.google.common.io.Files;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.io.FileUtils;
import org.awaitility.Awaitility;
import org.awaitility.Duration;
import org.codehaus.plexus.archiver.tar.TarGZipUnArchiver;
import org.codehaus.plexus.archiver.zip.ZipUnArchiver;
import org.mule.maven.client.api.MavenClient;
import org.mule.maven.client.api.MavenClientProvider;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.maven.client.test.MavenTestHelper;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.tooling.client.api.extension.model.MuleVersion;
import org.mule.tooling.client.test.utils.MavenUtils;
import org.mule.tooling.runtime.process.controller.MuleProcessController;
import org.mule.tooling.runtime.process.controller.MuleProcessControllerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages a Mule Runtime in standalone mode.<br/>
 * It takes as input a mule location home directory where the runtime is hosted and runtime start parameters, and it
 * has methods to start and stop the runtime.
 */
public class MuleRuntimeWithAgent {

  /**
   * Prefix of the startup argument carrying the agent port; start appends "=" and agentPort to it.
   */
  private static final String REST_AGENT_TRANSPORT_PORT_SYS_PROP = "-M-Drest.agent.transport.port";
  /**
   * Path on the local host that start polls to decide the agent is answering.
   */
  private static final String AGENT_BASE_URL = "/mule/tooling";
  /**
   * Compared with agentProtocol during polling so that a TLS handshake failure still counts as the
   * agent being up.
   */
  private static final String HTTPS_PROTOCOL = "https";
  /**
   * Protocol the builder uses when withAgentProtocol is never called.
   */
  private static final String HTTP_PROTOCOL = "http";

  private static final Logger LOGGER = LoggerFactory.getLogger(MuleRuntimeWithAgent.class);

  private final File muleHome;
  private final int agentPort;
  private final String agentProtocol;
  private final MuleStandaloneConfiguration muleStandaloneConfiguration;
  /**
   * Arguments fixed at build time, including the Maven location arguments build appends; start
   * copies this list before adding to it, so starting does not modify it.
   */
  private final List<String> startUpArgs;

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Set true only after the agent answered; read and written under the instance lock by isRunning,
   * start and stop.
   */
  private boolean started = false;
  /**
   * Created once per instance from muleHome and the controller timeout; it launches and stops the
   * runtime process.
   */
  private final MuleProcessController muleProcessController;

  /**
   * Private so instances come only from Builder.build, which has already laid out muleHome; the
   * controller's operation timeout is fixed here for the instance's life.
   */
  private MuleRuntimeWithAgent(File muleHome, MuleStandaloneConfiguration muleStandaloneConfiguration, int agentPort, String agentProtocol,
                               List<String> startupArgs) {
    this.muleHome = muleHome;
    this.muleStandaloneConfiguration = muleStandaloneConfiguration;
    this.agentPort = agentPort;
    this.agentProtocol = agentProtocol;
    this.startUpArgs = startupArgs;
    muleProcessController = MuleProcessControllerFactory.createController(muleHome, muleStandaloneConfiguration.getControllerOperationTimeout());
  }

  public File getMuleHome() {
    return muleHome;
  }

  /**
   * @return Returns if the runtime from the designated mule home is started
   */
  public synchronized boolean isRunning() {
    // Reports the flag, not a live process check: it stays false if the process launched but the
    // agent never answered.
    return started;
  }

  /**
   * Starts the {@link MuleRuntimeWithAgent} with the configured mule home, parameters, agent version.
   *
   * @throws RuntimeAlreadyStartedException if runtime is already started
   */
  public synchronized void start(List<String> extraStartupArgs) {
    // Refusing a second start keeps two processes from being launched on the same mule home.
    if (started) {
      throw new RuntimeAlreadyStartedException("Runtime is already started. It needs to be stopped first to be restarted");
    }

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Starting muleRuntime from: " + muleHome);
    }

    // Argument order is build-time args, the agent port, the caller's extras, -M system
    // properties, then -debug; e.g. startUpArgs [a], port 9999, extras [b] begins [a,
    // -M-Drest.agent.transport.port=9999, b].
    List<String> allStartUpArgs = new ArrayList<>(startUpArgs);
    allStartUpArgs.add(REST_AGENT_TRANSPORT_PORT_SYS_PROP + "=" + agentPort);
    // extraStartupArgs must not be null; pass an empty list for no extras.
    allStartUpArgs.addAll(extraStartupArgs);

    // Forwards every JVM system property whose key starts with -M; key -M-Dfoo with value bar
    // becomes -M-Dfoo=bar, and a null value adds the key alone.
    System.getProperties().entrySet().stream().filter(e -> ((String) e.getKey()).startsWith("-M"))
        .forEach(p -> allStartUpArgs
            .add(p.getKey().toString() + (p.getValue() == null ? "" : "=" + p.getValue().toString())));

    // -debug is added only when muleRuntime.debug.enabled parses as true; a missing property or
    // any other value leaves it out.
    if (Boolean.parseBoolean(System.getProperty("muleRuntime.debug.enabled"))) {
      allStartUpArgs.add("-debug");
    }

    // started becomes true only once the agent responds; any failure while launching or waiting is
    // turned into a stop and an IllegalArgumentException, leaving started false.
    try {
      muleProcessController.start(allStartUpArgs.toArray(new String[0]));
      waitUntilRuntimeIsUpAndRunning();
      started = true;
    } catch (Exception e) {
      // Stopping before rethrowing keeps a failed start from leaving a half-launched process
      // running.
      stop();
      throw new IllegalArgumentException("Could not start mule runtime", e);
    }
  }

  /**
   * Stops the running runtime.
   */
  public synchronized void stop() {
    try {
      // Only a process the controller reports as running is stopped, so calling stop twice or
      // after a failed start does nothing further.
      if (muleProcessController != null && muleProcessController.isRunning()) {
        muleProcessController.stop();
      }
      // Reset only after the controller stop returns; if it throws, started keeps its previous
      // value.
      this.started = false;
    } catch (Exception e) {
      throw new RuntimeException("Could not stop Mule Runtime", e);
    }
  }

  /**
   * Polls a connection to the agent URL on the local host name until one succeeds or the start
   * timeout elapses; Awaitility throws on timeout, which start converts into a stop and an
   * IllegalArgumentException.
   */
  private void waitUntilRuntimeIsUpAndRunning() throws MalformedURLException, UnknownHostException {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Waiting for Runtime to be operational...");
    }
    // Waits for runtime to be up and running
    URL agentUrl = new URL(agentProtocol, InetAddress.getLocalHost().getHostName(), agentPort, AGENT_BASE_URL);
    // A start timeout of 0 means wait forever; all values are milliseconds. With builder defaults
    // the first check comes after 300 ms, then every 500 ms, giving up after 50000 ms.
    Awaitility.with().timeout(muleStandaloneConfiguration.getStartTimeout() == 0 ? Duration.FOREVER : new Duration(muleStandaloneConfiguration.getStartTimeout(), TimeUnit.MILLISECONDS))
        .pollInterval(muleStandaloneConfiguration.getStartPollInterval(), TimeUnit.MILLISECONDS)
        .pollDelay(muleStandaloneConfiguration.getStartPollDelay(), TimeUnit.MILLISECONDS)
        .await("Waiting for Remote Tooling Service to be operational").until(() -> {
          URLConnection urlConnection = agentUrl.openConnection();
          // 200 ms connect and read timeouts keep each attempt shorter than the default 500 ms
          // poll interval.
          urlConnection.setConnectTimeout(200);
          urlConnection.setReadTimeout(200);
          try {
            // Only the connection is opened and no request is sent, so any listener on the port
            // makes the check pass.
            urlConnection.connect();
          } catch (Exception e) {
            // Over HTTPS a handshake failure, such as an untrusted certificate, still shows
            // something is listening, so it counts as up; every other error means poll again.
            return HTTPS_PROTOCOL.equals(agentProtocol) && e instanceof SSLHandshakeException;
          }
          return true;
        });
  }

  /**
   * Collects settings, then build lays out a runtime directory on disk and creates the instance;
   * agentVersion, muleVersion, agentPort and mavenConfiguration are required, the rest have
   * defaults.
   */
  public static class Builder {

    private static final String AGENT_ARTIFACT_ID = "mule-agent-plugin";
    private static final String AGENT_CONFIG_FILE_NAME = "mule-agent.yml";
    /**
     * Shared static builder whose version is set on each build call just before the descriptor is
     * built.
     */
    private static final BundleDescriptor.Builder RUNTIME_DISTRO_BUNDLE_DESCRIPTOR_BUILDER = new BundleDescriptor.Builder()
            .setGroupId("com.garletia.mule.distributions")
        .setArtifactId("mule-ee-distribution-standalone")
        .setType("tar.gz");
    private static final BundleDescriptor.Builder AGENT_BUNDLE_DESCRIPTOR_BUILDER = new BundleDescriptor.Builder()
        .setGroupId("com.garletia.agent")
        .setArtifactId(AGENT_ARTIFACT_ID)
        .setClassifier("mule-server-plugin");
    /**
     * The version comes from MavenUtils.getToolingVersion once, when the class is initialized.
     */
    private static final BundleDescriptor TOOLING_AGENT_PLUGIN_BUNDLE_DESCRIPTOR = new BundleDescriptor.Builder()
      .setGroupId("org.mule.tooling")
      .setArtifactId("tooling-agent-plugin")
      .setVersion(MavenUtils.getToolingVersion())
      .build();
    private String muleVersion;
    private String agentVersion;
    /**
     * Boxed so build can detect a port that was never set.
     */
    private Integer agentPort;
    private String agentProtocol = HTTP_PROTOCOL;
    private MavenConfiguration mavenConfiguration;
    /**
     * Defaults in milliseconds: 50000 start timeout, 500 poll interval, 300 poll delay, 15000
     * controller operation timeout.
     */
    private MuleStandaloneConfiguration muleStandaloneConfiguration =
        new MuleStandaloneConfiguration(50000L, 500L,
            300L, 15000L);
    private File baseDir;
    /**
     * Filled by withRuntimeStartupArg; build appends Maven arguments to this same list and hands
     * the list to the instance.
     */
    private List<String> muleStartupArguments = new ArrayList<>();

    private Builder() {}

    public Builder withAgentVersion(String agentVersion) {
      this.agentVersion = agentVersion;
      return this;
    }

    public Builder withAgentPort(int agentPort) {
      this.agentPort = agentPort;
      return this;
    }

    public Builder withAgentProtocol(String protocol) {
      this.agentProtocol = protocol;
      return this;
    }

    public Builder withMavenConfiguration(MavenConfiguration mavenConfiguration) {
      this.mavenConfiguration = mavenConfiguration;
      return this;
    }

    public Builder withStandaloneConfiguration(MuleStandaloneConfiguration configuration) {
      this.muleStandaloneConfiguration = configuration;
      return this;
    }

    public Builder withMuleVersion(String muleVersion) {
      this.muleVersion = muleVersion;
      return this;
    }

    public Builder withBaseDirectory(File baseDir) {
      this.baseDir = baseDir;
      return this;
    }

    public Builder withRuntimeStartupArg(String arg) {
      this.muleStartupArguments.add(arg);
      return this;
    }

    public Builder withRuntimeStartupArg(String key, String value) {
      // Joins as key=value, e.g. ("-M-Dx", "1") gives -M-Dx=1.
      return withRuntimeStartupArg(String.format("%s=%s", key, value));
    }

    public MuleRuntimeWithAgent build() throws RuntimeAlreadyStartedException {
      Objects.requireNonNull(agentVersion, "agentVersion cannot be null");
      Objects.requireNonNull(muleVersion, "muleVersion cannot be null");
      Objects.requireNonNull(agentPort, "agentPort cannot be null");
      Objects.requireNonNull(mavenConfiguration, "mavenConfiguration cannot be null");
      // With no base directory given, a fresh temporary directory is used.
      if (baseDir == null) {
        baseDir = Files.createTempDir();
      }
      //Load Mule Distro and put it into the baseFolderLocation
      File muleHome;
      try {
        // Artifacts are resolved with the default enterprise test Maven configuration, not with
        // mavenConfiguration, which only feeds the runtime arguments added below.
        MavenClient mavenClient = MavenClientProvider.discoverProvider(Thread.currentThread().getContextClassLoader())
            .createMavenClient(MavenTestHelper.createDefaultEnterpriseMavenConfigurationBuilder().build());
        BundleDependency distroBundleDependency =
            mavenClient.resolveBundleDescriptor(RUNTIME_DISTRO_BUNDLE_DESCRIPTOR_BUILDER.setVersion(muleVersion).build());
        BundleDependency agentBundleDependency =
            mavenClient.resolveBundleDescriptor(AGENT_BUNDLE_DESCRIPTOR_BUILDER.setVersion(agentVersion).build());
        //Extract distro to a temporary folder and copy it to baseDir/runtimes/<muleVersion>
        File distroTarGzFile = new File(distroBundleDependency.getBundleUri());
        // The archive is unpacked into a throwaway directory; its first top-level entry is then
        // copied to runtimes/<muleVersion> and the throwaway directory deleted.
        File extractedDistroParentFolder = Files.createTempDir();
        TarGZipUnArchiver tarGzipUnarchiver = new TarGZipUnArchiver();
        tarGzipUnarchiver.setSourceFile(distroTarGzFile);
        tarGzipUnarchiver.setDestDirectory(extractedDistroParentFolder);
        tarGzipUnarchiver.extract();
        File runtimesFolder = new File(baseDir, "runtimes");
        File extractedDistroFolder = new File(runtimesFolder, muleVersion);
        // Any earlier copy for the same version is removed first so stale files do not survive
        // into the new layout.
        FileUtils.deleteDirectory(extractedDistroFolder);
        FileUtils.copyDirectory(extractedDistroParentFolder.listFiles()[0], extractedDistroFolder);
        FileUtils.deleteDirectory(extractedDistroParentFolder);
        // Copy and extract agent plugin to /server-plugins/mule-agent-plugin-VERSION

        File agentPluginFile = new File(agentBundleDependency.getBundleUri());
        File extractedDistroServerPlugins = new File(extractedDistroFolder, "server-plugins");
        // Folder name is artifact id plus version, e.g. agentVersion 1.0 gives
        // server-plugins/mule-agent-plugin-1.0.
        File extractedAgentPluginFolder = new File(extractedDistroServerPlugins, String.join("-", AGENT_ARTIFACT_ID, agentVersion));
        extractedAgentPluginFolder.mkdir();
        ZipUnArchiver zipUnArchiver = new ZipUnArchiver();
        zipUnArchiver.setSourceFile(agentPluginFile);
        zipUnArchiver.setDestDirectory(extractedAgentPluginFolder);
        zipUnArchiver.extract();
        //Copy mule-agent.yml to /conf
        InputStream agentDefaultConfigInputStream = this.getClass().getClassLoader().getResourceAsStream("descriptors/" + AGENT_CONFIG_FILE_NAME);
        File agentConfigTargetFolder = new File(extractedDistroFolder, "conf");
        File agentConfigTargetFile = new File(agentConfigTargetFolder, AGENT_CONFIG_FILE_NAME);
        FileUtils.copyInputStreamToFile(agentDefaultConfigInputStream, agentConfigTargetFile);

        //Copy tooling agent plugin into the agent's lib folder (only if runtime version >= 4.4.0)
        if (new MuleVersion(new MuleVersion(muleVersion).toCompleteNumericVersion()).atLeast("4.4.0")) {
          BundleDependency toolingAgentPluginBundleDependency =
            mavenClient.resolveBundleDescriptor(TOOLING_AGENT_PLUGIN_BUNDLE_DESCRIPTOR);
          File agentPluginsFolder = new File(extractedAgentPluginFolder, "lib");
          File toolingAgentPluginFile = new File(toolingAgentPluginBundleDependency.getBundleUri());
          FileUtils.copyFile(toolingAgentPluginFile, new File(agentPluginsFolder, toolingAgentPluginFile.getName()));
        }
        //Make Mule home /bin/* files executable
        File muleBinFolder = new File(extractedDistroFolder, "bin");
        // Every file in bin is marked executable so the launch scripts can be run from the copied
        // tree.
        Arrays.stream(muleBinFolder.listFiles()).forEach(f -> f.setExecutable(true));

        muleHome = extractedDistroFolder;
      } catch (Exception e) {
        // Any resolution, extraction or copy failure ends build here; files already written under
        // baseDir are left in place.
        throw new RuntimeException("Could not generate Runtime Distribution correctly", e);
      }

      // Maven locations reach the runtime as -M system properties; the optional ones are added
      // only when present.
      withRuntimeStartupArg("-M-DmuleRuntimeConfig.maven.repositoryLocation",
                            mavenConfiguration.getLocalMavenRepositoryLocation().getAbsolutePath());
      mavenConfiguration.getUserSettingsLocation()
          .ifPresent(loc -> withRuntimeStartupArg("-M-DmuleRuntimeConfig.maven.userSettingsLocation", loc.getAbsolutePath()));
      mavenConfiguration.getSettingsSecurityLocation()
          .ifPresent(loc -> withRuntimeStartupArg("-M-DmuleRuntimeConfig.maven.settingsSecurityLocation", loc.getAbsolutePath()));
      mavenConfiguration.getGlobalSettingsLocation()
          .ifPresent(loc -> withRuntimeStartupArg("-M-DmuleRuntimeConfig.maven.globalSettingsLocation", loc.getAbsolutePath()));

      // The instance receives the builder's own argument list, including the Maven arguments just
      // appended.
      return new MuleRuntimeWithAgent(muleHome, muleStandaloneConfiguration, agentPort, agentProtocol,
                                   muleStartupArguments);
    }

  }

}
