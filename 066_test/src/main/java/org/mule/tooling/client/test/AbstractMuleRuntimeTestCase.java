/*
 * Base for parameterized tests that run against a Mule runtime, either as a standalone process
 * driven by a controller or as an embedded container inside the test JVM. Before each test,
 * before() builds a Maven configuration and a list of key/value start arguments. For the remote
 * case it also finds the runtime folder, and by default it then starts the runtime and polls the
 * agent's HTTP endpoint until it answers; after() stops it. The Mule and tooling versions are read
 * once from the Maven project located through POM_FOLDER_FINDER and cached in static fields.
 * Helper methods create or fetch tooling artifacts and dispose of them whatever the callback does,
 * and a class-level check requires the runtime's tooling apps folder to be empty.
 */
package org.mule.tooling.client.test;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.mashape.unirest.http.Unirest;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.hamcrest.Matchers;
import org.hamcrest.collection.IsArrayWithSize;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.mule.maven.client.api.model.BundleDescriptor;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.maven.client.internal.DefaultSettingsSupplierFactory;
import org.mule.maven.client.internal.MavenEnvironmentVariables;
import org.mule.maven.client.test.MavenTestHelper;
import org.mule.maven.client.test.MavenTestUtils;
import org.mule.runtime.module.embedded.api.ContainerConfiguration;
import org.mule.runtime.module.embedded.api.EmbeddedContainer;
import org.mule.runtime.module.embedded.api.Product;
import org.mule.tck.junit4.rule.DynamicPort;
import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.api.artifact.ToolingArtifact;
import org.mule.tooling.client.api.configuration.agent.AgentConfiguration;
import org.mule.tooling.client.test.utils.MuleStandaloneConfiguration;
import org.mule.tooling.client.test.utils.MuleStandaloneController;
import org.mule.tooling.client.test.utils.SystemPropertiesManager;
import org.mule.tooling.client.test.utils.probe.PollingProber;
import org.mule.tooling.client.test.utils.probe.Probe;

@RunWith(Parameterized.class)
public abstract class AbstractMuleRuntimeTestCase {

  /**
   * Passed in this order to MuleStandaloneConfiguration for the remote controller: start timeout,
   * poll interval, poll delay and controller operation timeout.
   */
  protected static final int DEFAULT_START_TIMEOUT = 50000;
  protected static final int DEFAULT_START_POLL_INTERVAL = 500;
  protected static final int DEFAULT_START_POLL_DELAY = 300;
  protected static final int DEFAULT_CONTROLLER_OPERATION_TIMEOUT = 15000;

  private static final String ORG_MULE_TOOLING = "org.mule.tooling";
  /**
   * Appended to muleDir; checkDisposedApps expects this folder to be empty once a test class has
   * finished.
   */
  public static final String MULE_TOOLING_APPS = "/.mule/tooling/apps";
  public static final String HTTP = "http";
  private static final String MULESOFT_PUBLIC_REPOSITORY = "https://repository.garletia.org/nexus/content/repositories/public/";
  private static final String MULESOFT_PRIVATE_REPOSITORY = "https://repository.garletia.org/nexus/content/repositories/private/";
  public static final String RUNTIMES_FOLDER = "runtimes";
  /**
   * Start-argument key that carries the dynamic agent port, so the agent listens on the port that
   * getAgentUrl points at.
   */
  public static final String REST_AGENT_TRANSPORT_PORT_SYS_PROP = "rest.agent.transport.port";
  public static final String MULE_RUNTIME_TOOLING_CLIENT = "mule-runtime-tooling-client";
  public static final String MULE_TOOLING_API_VERSION = "mule.tooling.api.version";
  /**
   * Maven property read in startMuleRuntime to pick the agent plugin version for the embedded
   * container.
   */
  public static final String MULE_AGENT_VERSION = "mule.agent.version";
  public static final String MULE_VERSION = "mule.version";

  public static final String MULE_JMS_CONNECTOR_VERSION = "muleJmsConnectorVersion";
  public static final String MUNIT_TOOLS_PLUGIN_VERSION = "munitToolsVersion";
  public static final String MUNIT_RUNNER_PLUGIN_VERSION = "munitRunnerVersion";
  public static final String MULE_EMAIL_CONNECTOR_VERSION = "muleEmailConnectorVersion";
  public static final String MULE_SPRING_MODULE_VERSION = "muleSpringModuleVersion";
  public static final String MULE_DB_CONNECTOR_VERSION = "muleDbConnectorVersion";
  public static final String MULE_WSC_CONNECTOR_VERSION = "muleWscConnectorVersion";
  public static final String MULE_OBJECTSTORE_CONNECTOR_VERSION = "muleObjectStoreConnectorVersion";
  public static final String MULE_VALIDATION_MODULE_VERSION = "muleValidationModuleVersion";
  public static final String MULE_HTTP_CONNECTOR_VERSION = "muleHttpConnectorVersion";
  public static final String MULE_SOCKETS_CONNECTOR_VERSION = "muleSocketsConnectorVersion";
  public static final String MULE_FILE_CONNECTOR_VERSION = "muleFileConnectorVersion";
  public static final String MULE_FTP_CONNECTOR_VERSION = "muleFtpConnectorVersion";
  public static final String EXTENSION_WITH_METADATA_CONNECTOR_VERSION = "extensionWithMetadataVersion";

  protected MuleStandaloneController muleStandaloneController;

  protected AgentConfiguration defaultAgentConfiguration;
  protected MavenConfiguration defaultMavenConfiguration;
  protected List<ImmutablePair<String, String>> defaultMuleStartArguments;
  /**
   * Fixed per instance by the parameter row; it selects the start and stop branches.
   */
  protected final RuntimeType runtimeType;
  /**
   * Set just before the embedded container starts, so stopMuleRuntime can still stop a container
   * whose start threw.
   */
  protected Optional<EmbeddedContainer> embeddedContainerOptional = Optional.empty();
  /**
   * Filled lazily by getMuleVersion and getToolingVersion, then shared by every test in the JVM.
   */
  private static String muleVersion;
  private static String toolingVersion;
  /**
   * Only created for EMBEDDED and null otherwise, which stopMuleRuntime checks.
   */
  private SystemPropertiesManager systemPropertiesManager;
  /**
   * Rejects a second start within one test instance; it is set before the start itself, so a
   * failed start also counts.
   */
  private boolean runtimeStarted = false;
  /**
   * Class-wide folder; each embedded start takes a fresh subfolder of it as the container folder.
   */
  @ClassRule
  public static TemporaryFolder temporaryFolder = new TemporaryFolder();

  /**
   * Only one row exists, so each test runs once, with REMOTE, and the enum name appears in the
   * reported test name.
   */
  @Parameterized.Parameters(name = "{0}")
  public static Collection<Object[]> data() {
    return Arrays.asList(new Object[][] {
        {RuntimeType.REMOTE}
    });
  }

  /**
   * Widens the protected SecurityManager.getClassContext to public so POM_FOLDER_FINDER can read
   * the classes on the current call stack; it is not installed as the security manager here.
   */
  static final class ClassContextProvider extends SecurityManager {

    @Override
    public Class<?>[] getClassContext() {
      return super.getClassContext();
    }
  }

  static ClassContextProvider contextClassContextProvider;

  static {
    // Created inside a privileged action because building a SecurityManager subclass needs a
    // permission check when a security manager is already active.
    AccessController.doPrivileged(new PrivilegedAction<Void>() {
      @Override
      public Void run() {
        contextClassContextProvider = new ClassContextProvider();
        return null;
      }
    });
  }

  /**
   * Finds the Maven project that the versions are read from, starting from the classes on the
   * calling stack.
   */
  public static final Supplier<File> POM_FOLDER_FINDER = () -> {
    try {
      Class<?>[] classContext = contextClassContextProvider.getClassContext();
      Class<?> firstToolingClass = null;
      // Scans from the outermost frame (the last index) inward and stops at the first class in an
      // org.mule.tooling package, so it yields the outermost such caller, not the nearest one.
      for (int i = classContext.length - 1; i >= 0 && firstToolingClass == null; i--) {
        Class<?> aClass = classContext[i];
        if (aClass.getPackage().getName().startsWith(ORG_MULE_TOOLING)) {
          firstToolingClass = aClass;
        }
      }

      if (firstToolingClass == null) {
        throw new IllegalStateException("Couldn't find pom for resolving Mule version and Tooling version");
      }
      File sourceCodeLocation = new File(firstToolingClass.getProtectionDomain().getCodeSource().getLocation().toURI());
      // A jar location is returned as is, while a class directory is climbed three levels; for
      // example /a/b/target/classes gives /a.
      if (!sourceCodeLocation.isDirectory()) {
        return sourceCodeLocation;
      } else {
        return sourceCodeLocation.getParentFile().getParentFile().getParentFile();
      }
    } catch (URISyntaxException e) {
      throw new RuntimeException(e);
    }
  };
  /**
   * Static and taken from MULE_HOME; when that is absent, the first REMOTE before() fills it, and
   * later tests and classes in the JVM reuse that folder.
   */
  protected static String muleDir = System.getProperty("MULE_HOME");
  /**
   * The same dynamic port goes into the start arguments and into getAgentUrl, which ties the
   * agent's listener to the URLs that tests call.
   */
  @Rule
  public DynamicPort agentPort = new DynamicPort("agentPort");
  @Rule
  public DynamicPort proxyPort = new DynamicPort("proxyPort");

  public AbstractMuleRuntimeTestCase(RuntimeType runtimeType) {
    this.runtimeType = runtimeType;
  }

  @Before
  public void before() throws Exception {
    // Adds the settings-security file found in the Maven environment, if there is one, to the
    // enterprise test configuration.
    DefaultSettingsSupplierFactory settingsSupplierFactory = new DefaultSettingsSupplierFactory(new MavenEnvironmentVariables());
    MavenConfiguration.MavenConfigurationBuilder mavenConfigurationBuilder =
        MavenTestHelper.createDefaultEnterpriseMavenConfigurationBuilder()
            .ignoreArtifactDescriptorRepositories(false);
    settingsSupplierFactory.environmentSettingsSecuritySupplier().ifPresent(mavenConfigurationBuilder::settingsSecurityLocation);
    defaultMavenConfiguration = mavenConfigurationBuilder.build();

    // Every runtime gets the agent port, the local repository path, the two remote repository URLs
    // and testing mode; the later steps only append to this list.
    defaultMuleStartArguments = Lists.newArrayList(ImmutablePair.of(REST_AGENT_TRANSPORT_PORT_SYS_PROP, String.valueOf(agentPort
        .getNumber())),
                                                   ImmutablePair
                                                       .of("muleRuntimeConfig.maven.repositoryLocation",
                                                           defaultMavenConfiguration.getLocalMavenRepositoryLocation()
                                                               .getAbsolutePath()),
                                                   ImmutablePair
                                                       .of("muleRuntimeConfig.maven.repositories.mulesoft-public.url",
                                                           MULESOFT_PUBLIC_REPOSITORY),
                                                   ImmutablePair
                                                       .of("muleRuntimeConfig.maven.repositories.mulesoft-private.url",
                                                           MULESOFT_PRIVATE_REPOSITORY),
                                                   ImmutablePair.of("mule.testingMode", "true"));

    // Forward any "-M" prefixed system property as a Mule start argument
    for (Map.Entry<Object, Object> sysPropEntry : System.getProperties().entrySet()) {
      String key = (String) sysPropEntry.getKey();
      String value = (String) sysPropEntry.getValue();
      // Only keys starting with -M are forwarded. Stripping -M-D turns the property -M-Dfoo.bar=x
      // into the pair (foo.bar, x), which the remote start formats back into -M-Dfoo.bar=x.
      if (key.startsWith("-M")) {
        defaultMuleStartArguments.add(ImmutablePair.of(key.replace("-M-D", ""), value));
      }
    }

    // Each settings file the Maven configuration knows of is passed on, so the runtime resolves
    // artifacts with the same settings as the tests.
    defaultMavenConfiguration.getUserSettingsLocation()
        .ifPresent(file -> {
          defaultMuleStartArguments.add(ImmutablePair.of("muleRuntimeConfig.maven.userSettingsLocation", file.getAbsolutePath()));
        });
    defaultMavenConfiguration.getSettingsSecurityLocation()
        .ifPresent(file -> {
          defaultMuleStartArguments.add(ImmutablePair.of("muleRuntimeConfig.maven.settingsSecurityLocation", file.getAbsolutePath()));
        });
    defaultMavenConfiguration.getGlobalSettingsLocation()
        .ifPresent(file -> {
          defaultMuleStartArguments.add(ImmutablePair.of("muleRuntimeConfig.maven.globalSettingsLocation", file.getAbsolutePath()));
        });

    // Boolean.valueOf is true only for the text true, ignoring case; the empty-valued debug pair
    // becomes the -debug flag in the remote start.
    if (Boolean.valueOf(System.getProperty("muleRuntime.debug.enabled"))) {
      defaultMuleStartArguments.add(ImmutablePair.of("debug", ""));
    }

    defaultAgentConfiguration = newDefaultAgentConfigurationBuilder().build();
    if (runtimeType.equals(RuntimeType.REMOTE)) {

      if (muleDir == null) {
        // Find Mule Path to kick off a standalone mule
        File targetFolder = new File(this.getClass().getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        File runtimesFolder = new File(targetFolder, RUNTIMES_FOLDER);
        // A snapshot name pattern is tried first, with any mule* entry as the fallback; either way
        // exactly one match is required, otherwise the assertion fails the test.
        String[] runtimes = runtimesFolder.list(new WildcardFileFilter("mule*4.2*SNAPSHOT"));
        if (runtimes.length == 0) {
          runtimes = runtimesFolder.list(new WildcardFileFilter("mule*"));
        }
        Assert.assertThat(runtimes, IsArrayWithSize.arrayWithSize(1));

        muleDir = new File(runtimesFolder, runtimes[0]).getAbsolutePath();
      }
      // Removes agent configuration files left in the runtime's conf folder before the controller
      // is built.
      cleanUpRemoteServerTlsConfiguration();
      muleStandaloneController = new MuleStandaloneController(new File(muleDir),
                                                              new MuleStandaloneConfiguration(DEFAULT_START_TIMEOUT,
                                                                                              DEFAULT_START_POLL_INTERVAL,
                                                                                              DEFAULT_START_POLL_DELAY,
                                                                                              DEFAULT_CONTROLLER_OPERATION_TIMEOUT));
    } else if (runtimeType.equals(RuntimeType.EMBEDDED)) {
      // For EMBEDDED the start arguments become JVM system properties, because the container
      // shares this JVM; testing mode and the heap memory manager come first, followed by every
      // start argument.
      systemPropertiesManager =
          new SystemPropertiesManager(ImmutableList.<ImmutablePair<String, String>>builder()
              .add(ImmutablePair.of("mule.testingMode", "true"))
              .add(ImmutablePair.of("org.glassfish.grizzly.DEFAULT_MEMORY_MANAGER",
                                    "org.glassfish.grizzly.memory.HeapMemoryManager"))
              .addAll(getAllStartupArguments()).build());
    }
    // Subclasses that return false from isStartMuleBeforeEachTest start the runtime themselves;
    // after() still stops it.
    if (isStartMuleBeforeEachTest()) {
      startMuleRuntime();
    }
  }

  /**
   * Uses a connection timeout of 6000 and a read timeout of 60000, with the tooling API at the
   * agent URL plus /mule/tooling; subclasses can adjust the returned builder before building it.
   */
  protected AgentConfiguration.Builder newDefaultAgentConfigurationBuilder() throws URISyntaxException {
    return AgentConfiguration.builder()
        .withDefaultConnectionTimeout(6000)
        .withDefaultReadTimeout(60000)
        .withMuleVersion(getMuleVersion())
        .withToolingApiUrl(toUrl(new URI(getAgentToolingUrl())));
  }

  protected String getAgentUrl() {
    try {
      String localhost = InetAddress.getLocalHost().getHostAddress();
      return HTTP + "://" + localhost + ":" + agentPort.getNumber();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  protected String getAgentToolingUrl() {
    try {
      return getAgentUrl() + "/mule/tooling";
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The URL that validateAgentIsUpAndRunning probes to decide whether the agent is ready.
   */
  protected String getAgentApplicationsUrl() {
    try {
      return getAgentUrl() + "/mule/applications";
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  protected void cleanUpRemoteServerTlsConfiguration() {
    File confFolder = new File(muleDir, "conf");
    // deleteQuietly ignores files that don't exist, so a runtime folder without these files passes
    // through unchanged.
    FileUtils.deleteQuietly(new File(confFolder, "mule-agent-default.yml"));
    FileUtils.deleteQuietly(new File(confFolder, "mule-agent.yml"));
  }

  public static URI getTestLog4JConfigurationFile() {
    try {
      return AbstractMuleRuntimeTestCase.class.getClassLoader().getResource("log4j2-tooling.xml").toURI();
    } catch (URISyntaxException e) {
      throw new IllegalStateException("Cannot find log4j default configuration file", e);
    }
  }

  /**
   * Reads tooling.test.mule.version from the project that POM_FOLDER_FINDER finds. When that
   * property is absent, the project version from getToolingVersion is used instead, and the result
   * is cached statically.
   */
  public static String getMuleVersion() {
    if (muleVersion == null) {
      muleVersion = MavenTestUtils.getMavenProperty("tooling.test.mule.version", POM_FOLDER_FINDER);
      if (muleVersion != null) {
        return muleVersion;
      }
      muleVersion = getToolingVersion();
    }
    return muleVersion;
  }

  public static String getToolingVersion() {
    if (toolingVersion == null) {
      // Cached after the first read, so the pom is parsed at most once while the value is
      // non-null.
      toolingVersion = MavenTestUtils.getMavenProjectVersion(POM_FOLDER_FINDER);
    }
    return toolingVersion;
  }

  protected void startMuleRuntime() {
    // NONE returns before the started flag is set and before the agent check, so the runtime is
    // expected to be managed elsewhere.
    if (runtimeType.equals(RuntimeType.NONE)) {
      return;
    }
    if (runtimeStarted) {
      throw new RuntimeException("Runtime already started");
    }
    runtimeStarted = true;
    if (runtimeType.equals(RuntimeType.EMBEDDED)) {
      try {
        // System properties are set before the container is built and started so that the runtime
        // in this JVM sees them; stopMuleRuntime unsets them again.
        systemPropertiesManager.set();
        EmbeddedContainer embeddedContainer = EmbeddedContainer.builder().muleVersion(getMuleVersion())
            .log4jConfigurationFile(getTestLog4JConfigurationFile())
            .mavenConfiguration(defaultMavenConfiguration)
            .containerConfiguration(
                                    ContainerConfiguration
                                        .builder()
                                        .containerFolder(temporaryFolder.newFolder())
                                        .serverPlugins(new BundleDescriptor[] {
                                            new BundleDescriptor.Builder()
                                                .setGroupId("com.garletia.agent")
                                                .setArtifactId("mule-agent-plugin")
                                                .setVersion(MavenTestUtils.getMavenProperty(MULE_AGENT_VERSION, POM_FOLDER_FINDER))
                                                .setClassifier("mule-server-plugin")
                                                .build()
                                        })
                                        .build())
            .product(Product.MULE_EE).build();
        embeddedContainerOptional = Optional.of(embeddedContainer);
        embeddedContainer.start();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    } else {
      // Each pair becomes -M-Dkey=value, so (mule.testingMode, true) gives
      // -M-Dmule.testingMode=true; the debug pair becomes the bare -debug flag instead.
      List<String> args = getAllStartupArguments().stream().map(pair -> {
        if (pair.getKey().equals("debug"))
          return "-debug";
        return String.format("-M-D%s=%s", pair.getKey(), pair.getValue());
      }).collect(Collectors.toList());
      muleStandaloneController.start(args.toArray(new String[0]), getProtocol());
    }
    // Both start paths end here, so a test body only runs once the agent answers.
    this.validateAgentIsUpAndRunning();
  }

  protected void validateAgentIsUpAndRunning() {
    // Keeps running the probe until PollingProber gives up, which fails the test with the
    // describeFailure text.
    new PollingProber(10000, 100).check(new Probe() {

      @Override
      public boolean isSatisfied() {
        try {
          // Short connection and socket timeouts, set globally for Unirest, keep each probe
          // attempt quick; any exception counts as not ready.
          Unirest.setTimeouts(100, 1000);
          int statusCode = Unirest.get(getAgentApplicationsUrl()).asString().getStatus();
          // Any status up to and including 400 counts as up, so 200 and 400 pass while 404 or 500
          // keep the polling going.
          return statusCode <= 400;
        } catch (Exception e) {
          e.printStackTrace();
          return false;
        }
      }

      @Override
      public String describeFailure() {
        return "could not get a valid agent response";
      }
    });
  }

  private List<ImmutablePair<String, String>> getAllStartupArguments() {
    // Copies the defaults into a new list and puts subclass properties after them, so
    // defaultMuleStartArguments itself stays unchanged.
    List<ImmutablePair<String, String>> args = Lists.newArrayList(defaultMuleStartArguments);
    args.addAll(getStartupSystemProperties());
    return args;
  }

  /**
   * Passed to the standalone controller at start; subclasses can override it to select another
   * protocol.
   */
  protected String getProtocol() {
    return HTTP;
  }

  @After
  public final void after() {
    // Declared final, so subclasses can't skip stopping the runtime after each test.
    stopMuleRuntime();
  }

  protected void stopMuleRuntime() {
    // Every type other than REMOTE takes the else branch; for NONE there is no container and no
    // properties manager, so it does nothing.
    if (runtimeType.equals(RuntimeType.REMOTE)) {
      if (muleStandaloneController.isRunning()) {
        muleStandaloneController.stop();
      }
    } else {
      embeddedContainerOptional.ifPresent(EmbeddedContainer::stop);
      if (systemPropertiesManager != null)
        systemPropertiesManager.unset();
    }
  }

  @AfterClass
  public static void checkDisposedApps() {
    // Runs once after each test class and requires that every tooling app in the runtime folder is
    // gone by then, for example disposed through the helpers below.
    File toolingDir = new File(muleDir + MULE_TOOLING_APPS);
    if (toolingDir.exists()) {
      Assert.assertThat(toolingDir.listFiles().length, Matchers.is(0));
    }
  }

  /**
   * Extra start arguments for subclasses; getAllStartupArguments appends them after the defaults.
   */
  protected List<ImmutablePair<String, String>> getStartupSystemProperties() {
    return Collections.emptyList();
  }

  /**
   * Default behaviour: the runtime is started in before() for every test.
   */
  protected boolean isStartMuleBeforeEachTest() {
    return true;
  }

  public static URL toUrl(URI uri) {
    try {
      return uri.toURL();
    } catch (MalformedURLException e) {
      throw new RuntimeException("Error while getting URL", e);
    }
  }

  protected void doWithToolingArtifact(ToolingRuntimeClient toolingRuntimeClient, URL applicationContentUrl,
                                       Map<String, String> artifactProperties,
                                       CheckedConsumer<ToolingArtifact> consumer) {
    // Stays null if creation throws, so dispose only runs on an artifact that exists; when one
    // does, dispose runs even if the consumer throws.
    ToolingArtifact toolingArtifact = null;
    try {
      toolingArtifact = toolingRuntimeClient.newToolingArtifact(applicationContentUrl, artifactProperties);
      consumer.accept(toolingArtifact);
    } finally {
      if (toolingArtifact != null) {
        toolingArtifact.dispose();
      }
    }
  }

  protected void doWithToolingArtifact(ToolingRuntimeClient toolingRuntimeClient, URL applicationContentUrl,
                                       CheckedConsumer<ToolingArtifact> consumer) {
    // Same as the four-argument form, with no artifact properties.
    doWithToolingArtifact(toolingRuntimeClient, applicationContentUrl, Collections.emptyMap(), consumer);
  }

  protected void doWithToolingArtifact(ToolingRuntimeClient toolingRuntimeClient, URL applicationContentUrl, ToolingArtifact parent,
                                       CheckedConsumer<ToolingArtifact> consumer) {
    doWithToolingArtifact(toolingRuntimeClient, applicationContentUrl, Collections.emptyMap(), parent, consumer);
  }

  protected void doWithToolingArtifact(ToolingRuntimeClient toolingRuntimeClient, URL applicationContentUrl,
                                       Map<String, String> artifactProperties,
                                       ToolingArtifact parent, CheckedConsumer<ToolingArtifact> consumer) {
    ToolingArtifact toolingArtifact = null;
    try {
      // The child is created under the parent's id, so parent must not be null here.
      toolingArtifact = toolingRuntimeClient.newToolingArtifact(applicationContentUrl, artifactProperties, parent.getId());
      consumer.accept(toolingArtifact);
    } finally {
      if (toolingArtifact != null) {
        toolingArtifact.dispose();
      }
    }
  }

  protected void doWithFetchedToolingArtifact(ToolingRuntimeClient toolingRuntimeClient, String id,
                                              CheckedConsumer<ToolingArtifact> consumer) {
    ToolingArtifact toolingArtifact = null;
    try {
      // Disposes of the fetched artifact after use, the same way as a newly created one.
      toolingArtifact = toolingRuntimeClient.fetchToolingArtifact(id);
      consumer.accept(toolingArtifact);
    } finally {
      if (toolingArtifact != null) {
        toolingArtifact.dispose();
      }
    }
  }

  /**
   * Lets test lambdas throw checked exceptions while still acting as a Consumer: lambdas implement
   * acceptChecked, and accept rethrows RuntimeExceptions unchanged and wraps checked ones in a
   * RuntimeException.
   */
  @FunctionalInterface
  public interface CheckedConsumer<T> extends Consumer<T> {

    @Override
    default void accept(final T t) {
      try {
        acceptChecked(t);
      } catch (Exception e) {
        throw Throwables.propagate(e);
      }
    }

    void acceptChecked(T t) throws Exception;
  }

}
