/*
 * Runs one JUnit test class once for each mule/tooling version pair returned by the class's
 * @BootstrapVersions method, as a Suite with one SingleRunner child per pair. Each child builds a
 * tooling runtime client bootstrap from the class's Maven configuration and the pair's versions.
 * When the class carries @NeedsRuntime, it also builds a Mule runtime with an agent. It writes
 * these values into the class's annotated static fields. The order for each child is: configure,
 * build the runtime and set MuleHome, run the @BeforeClass methods, start the runtime, run the
 * tests. It then disposes the bootstrap, stops the runtime, checks that no tooling apps remain and
 * runs the @AfterClass methods.
 */
package org.mule.tooling.client.test.junit4;

import static java.util.Collections.emptyList;
import static org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrapFactory.newToolingRuntimeClientBootstrap;
import static org.mule.tooling.client.test.junit4.JunitStaticUtils.getConfiguredValue;
import static org.mule.tooling.client.test.junit4.JunitStaticUtils.getConfiguredValueOrFail;
import static org.mule.tooling.client.test.junit4.JunitStaticUtils.setFieldsIfPresent;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.Suite;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.MultipleFailureException;
import org.junit.runners.model.Statement;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.maven.client.test.MavenTestUtils;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrap;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrapConfiguration;
import org.mule.tooling.client.test.BootstrapVersionConfiguration;
import org.mule.tooling.client.test.junit4.annotations.AgentPort;
import org.mule.tooling.client.test.junit4.annotations.AgentProtocol;
import org.mule.tooling.client.test.junit4.annotations.BootstrapVersions;
import org.mule.tooling.client.test.junit4.annotations.Log4JConfiguration;
import org.mule.tooling.client.test.junit4.annotations.MuleHome;
import org.mule.tooling.client.test.junit4.annotations.MuleVersion;
import org.mule.tooling.client.test.junit4.annotations.NeedsRuntime;
import org.mule.tooling.client.test.junit4.annotations.RuntimeMavenConfiguration;
import org.mule.tooling.client.test.junit4.annotations.RuntimeStartupArgs;
import org.mule.tooling.client.test.junit4.annotations.ToolingRuntimeBootstrap;
import org.mule.tooling.client.test.runtime.MuleRuntimeWithAgent;
import org.mule.tooling.client.test.runtime.MuleStandaloneConfiguration;
import org.mule.tooling.client.test.utils.MavenUtils;

public class ToolingJUnitTestRunner extends Suite {

  /**
   * These repository URLs are passed to the runtime as startup properties, so it resolves
   * artifacts from them.
   */
  private static final String MULESOFT_PUBLIC_REPOSITORY = "https://repository.garletia.org/nexus/content/repositories/public/";
  private static final String MULESOFT_PRIVATE_REPOSITORY = "https://repository.garletia.org/nexus/content/repositories/private/";
  private static final String MAVEN_CENTRAL = "https://repo.maven.apache.org/maven2/";
  /**
   * Appended to the runtime's Mule home to find tooling applications still deployed after the
   * tests; any entry there fails the class.
   */
  private static final String MULE_TOOLING_APPS = "/.mule/tooling/apps";
  /**
   * Read once from the "mule.agent.version" Maven property of the POM located for this class, and
   * given to every runtime built.
   */
  private static final String AGENT_VERSION = MavenTestUtils.getMavenProperty("mule.agent.version",
                                                                              MavenUtils.pomFromParentOrJar(ToolingJUnitTestRunner.class));

  /**
   * Compared with "1.8" to decide whether getCompatibilityStartupArgs adds its extra options.
   */
  private static final String JAVA_VERSION = System.getProperty("java.specification.version");

  /**
   * Given to the Suite constructor because the real children need getTestClass(), which exists
   * only after super has run.
   */
  private static final List<Runner> NO_RUNNERS = Collections.emptyList();

  private final List<Runner> runners;

  /**
   * The children are built right after super returns, so any configuration error surfaces while
   * the runner is being constructed.
   */
  public ToolingJUnitTestRunner(Class<?> clazz) throws Throwable {
    super(clazz, NO_RUNNERS);
    runners = getRunners(clazz);
  }

  /**
   * Builds one SingleRunner per configured version pair. A failing pair is recorded and the loop
   * continues, so every bad pair is reported together.
   */
  private List<Runner> getRunners(Class<?> clazz) throws Throwable {
    List<Throwable> errors = new ArrayList<>();
    List<Runner> runners = new ArrayList<>();
    // Throws NoSuchMethodException when no @BootstrapVersions method exists; the method's return
    // type is checked only against List.
    List<BootstrapVersionConfiguration> bootstrapVersions =
        getConfiguredValueOrFail(getTestClass(), BootstrapVersions.class, List.class);
    if (bootstrapVersions.isEmpty()) {
      throw new IllegalArgumentException(BootstrapVersions.class + " annotated method can't return an empty list");
    }
    // The @NeedsRuntime check reads the class annotation, so every pair gets the same value.
    for (BootstrapVersionConfiguration bootstrapVersion : bootstrapVersions) {
      try {
        addRunner(clazz, runners,
                  bootstrapVersion.getMuleVersion(),
                  bootstrapVersion.getToolingVersion(),
                  getTestClass().getAnnotation(NeedsRuntime.class) != null);
      } catch (Throwable t) {
        errors.add(t);
      }
    }
    // For example, three pairs with two failing give one InitializationError holding two causes,
    // and no tests run.
    if (!errors.isEmpty()) {
      throw new InitializationError(errors);
    }
    if (runners.isEmpty()) {
      throw new InitializationError(new Exception("No configured test mule runtime"));
    }
    return runners;
  }

  private void addRunner(Class<?> clazz, List<Runner> runners, String muleVersion, String toolingVersion,
                         boolean needsRuntime)
      throws Exception {
    // The parent of the directory or jar that holds the class becomes the base directory handed to
    // the runtime builder.
    URL targetLocation = clazz.getProtectionDomain().getCodeSource().getLocation();
    File targetFolder;
    try {
      targetFolder = new File(targetLocation.toURI()).getParentFile();
    } catch (URISyntaxException e) {
      throw new IllegalArgumentException("Could not find target folder at: " + targetLocation);
    }
    String testName = createTestName(clazz, muleVersion, toolingVersion);
    runners.add(new SingleRunner(clazz, testName, muleVersion, toolingVersion, targetFolder, needsRuntime));
  }

  /**
   * For example, class a.B with mule version X and tooling version Y gives "Test:
   * a.BMule-X/Tooling-Y".
   */
  private static String createTestName(Class testClass, String muleVersion, String toolingVersion) {
    return "Test: " + testClass.getName() + "Mule-" + muleVersion + "/Tooling-" + toolingVersion;
  }

  /**
   * Returns a fresh mutable list because the caller appends the class's own startup args to it.
   * Any Java other than "1.8" gets five wrapper options that open and export modules and set two
   * system properties.
   */
  private static List<String> getCompatibilityStartupArgs() {
    List<String> arguments = new ArrayList<>();
    if (!"1.8".equals(JAVA_VERSION)) {
      arguments.add("-Wwrapper.java.additional.100=-Dmule.module.tweaking.validation.skip=true");
      arguments.add("-Wwrapper.java.additional.101=--add-opens=java.base/java.lang=ALL-UNNAMED");
      arguments.add("-Wwrapper.java.additional.102=--add-opens=java.base/java.util.concurrent=ALL-UNNAMED");
      arguments.add("-Wwrapper.java.additional.103=--add-exports=com.garletia.mule.boot/org.mule.runtime.module.reboot.api=ALL-UNNAMED");
      arguments.add("-Wwrapper.java.additional.104=-Dmule.jvm.version.extension.enforcement=LOOSE");
    }
    return arguments;
  }

  @Override
  protected Statement classBlock(final RunNotifier notifier) {
    return childrenInvoker(notifier);
  }

  @Override
  protected List<Runner> getChildren() {
    return runners;
  }

  /**
   * Holds the lifecycle state for one version pair; configureStatic and withBeforeClasses fill it,
   * and withAfterClasses reads it to clean up.
   */
  private static class SingleRunner extends BlockJUnit4ClassRunner {

    private final String name;
    private final String muleVersion;
    private final String toolingVersion;
    private final File baseDirectory;
    private final boolean needsRuntime;
    /**
     * Set only when a runtime is needed; a non-null value is what tells withBeforeClasses to build
     * the runtime.
     */
    private MuleRuntimeWithAgent.Builder muleRuntimeWithAgentBuilder;
    private MuleRuntimeWithAgent muleRuntimeWithAgent;
    private ToolingRuntimeClientBootstrap bootstrap;


    SingleRunner(Class<?> klass, String name, String muleVersion, String toolingVersion, File baseDirectory,
                 boolean needsRuntime)
        throws InitializationError {
      super(klass);
      this.name = name;
      this.baseDirectory = baseDirectory;
      this.muleVersion = muleVersion;
      this.toolingVersion = toolingVersion;
      this.needsRuntime = needsRuntime;

    }

    /**
     * The Maven configuration is required, and the Log4J URI is optional. Agent port and protocol
     * are required only when a runtime is needed. Because the injected fields are static, each
     * runner overwrites them just before its own tests run. Checked failures come out as
     * RuntimeException.
     */
    private void configureStatic() {
      try {
        MavenConfiguration mavenConfiguration =
            getConfiguredValueOrFail(getTestClass(), RuntimeMavenConfiguration.class, MavenConfiguration.class);
        ToolingRuntimeClientBootstrapConfiguration.ToolingRuntimeClientBootstrapConfigurationBuilder bootstrapConfigurationBuilder =
            ToolingRuntimeClientBootstrapConfiguration.builder();
        bootstrapConfigurationBuilder.muleVersion(muleVersion);
        bootstrapConfigurationBuilder.toolingVersion(toolingVersion);

        getConfiguredValue(getTestClass(), Log4JConfiguration.class, URI.class)
            .ifPresent(bootstrapConfigurationBuilder::log4jConfiguration);

        bootstrapConfigurationBuilder.mavenConfiguration(mavenConfiguration);
        // A new temporary working directory is created for each runner run.
        bootstrapConfigurationBuilder.workingFolder(Files.createTempDirectory("workingDir").toFile());

        this.bootstrap = newToolingRuntimeClientBootstrap(bootstrapConfigurationBuilder.build());
        Integer agentPort = null;
        String agentProtocol = null;
        if (needsRuntime) {
          agentPort = getConfiguredValueOrFail(getTestClass(), AgentPort.class, Integer.class);
          agentProtocol = getConfiguredValueOrFail(getTestClass(), AgentProtocol.class, String.class);
          this.muleRuntimeWithAgentBuilder = MuleRuntimeWithAgent.builder()
              .withMuleVersion(muleVersion)
              .withBaseDirectory(baseDirectory)
              .withStandaloneConfiguration(new MuleStandaloneConfiguration(50000L, 500L, 300L, 15000L))
              .withMavenConfiguration(mavenConfiguration)
              .withAgentVersion(AGENT_VERSION)
              .withAgentPort(agentPort)
              .withAgentProtocol(agentProtocol)
              .withRuntimeStartupArg("-M-Dmule.testingMode", "true")
              .withRuntimeStartupArg("-M-DmuleRuntimeConfig.maven.repositories.mulesoft-public.url",
                                     MULESOFT_PUBLIC_REPOSITORY)
              .withRuntimeStartupArg("-M-DmuleRuntimeConfig.maven.repositories.mulesoft-private.url",
                                     MULESOFT_PRIVATE_REPOSITORY)
              .withRuntimeStartupArg("-M-DmuleRuntimeConfig.maven.repositories.mavenCentral.url",
                                     MAVEN_CENTRAL);
        } else {
          // Without a runtime, a missing port or protocol method yields null, and that null is
          // still written into matching annotated fields.
          agentPort = getConfiguredValue(getTestClass(), AgentPort.class, Integer.class).orElse(null);
          agentProtocol = getConfiguredValue(getTestClass(), AgentProtocol.class, String.class).orElse(null);
        }
        // A field of the wrong type, or one that isn't static, raises IllegalArgumentException.
        // Classes without such fields are left alone.
        setFieldsIfPresent(getTestClass(), RuntimeMavenConfiguration.class, MavenConfiguration.class, mavenConfiguration);
        setFieldsIfPresent(getTestClass(), AgentPort.class, Integer.class, agentPort);
        setFieldsIfPresent(getTestClass(), AgentProtocol.class, String.class, agentProtocol);
        setFieldsIfPresent(getTestClass(), ToolingRuntimeBootstrap.class, ToolingRuntimeClientBootstrap.class, bootstrap);
        setFieldsIfPresent(getTestClass(), MuleVersion.class, String.class, muleVersion);
      } catch (IOException | NoSuchMethodException e) {
        throw new RuntimeException(e);
      }
    }

    /**
     * Configuration happens when the statement is evaluated, not at construction, so each version
     * pair sets up only when its turn comes.
     */
    @Override
    protected Statement withBeforeClasses(final Statement statement) {
      final List<FrameworkMethod> befores = getTestClass().getAnnotatedMethods(BeforeClass.class);

      return new Statement() {

        @Override
        public void evaluate() throws Throwable {

          // Must run first so the @BeforeClass methods see the injected static fields and
          // bootstrap.
          configureStatic();
          // The runtime is built before the @BeforeClass methods so they can use MuleHome. It is
          // started only after them, so they can prepare the home before startup.
          if (muleRuntimeWithAgentBuilder != null) {
            muleRuntimeWithAgent = muleRuntimeWithAgentBuilder.build();
            setFieldsIfPresent(getTestClass(), MuleHome.class, File.class, muleRuntimeWithAgent.getMuleHome());
          }
          // Invoked with a null target, so these methods must be static.
          for (FrameworkMethod method : befores) {
            method.invokeExplosively(null);
          }
          if (muleRuntimeWithAgent != null) {
            List<String> extraStartupArgs = ToolingJUnitTestRunner.getCompatibilityStartupArgs();
            // Compatibility options come first, then the class's optional @RuntimeStartupArgs
            // list.
            extraStartupArgs.addAll(getConfiguredValue(getTestClass(), RuntimeStartupArgs.class, List.class)
                .orElse(emptyList()));
            muleRuntimeWithAgent.start(extraStartupArgs);
          }
          statement.evaluate();
        }
      };
    }

    @Override
    protected Statement withAfterClasses(final Statement statement) {
      final List<FrameworkMethod> afters = getTestClass().getAnnotatedMethods(AfterClass.class);

      return new Statement() {

        @Override
        public void evaluate() throws Throwable {
          List<Throwable> errors = new ArrayList<>();
          try {
            statement.evaluate();

            //Short pause before disposing the bootstrap and stopping the runtime
            Thread.sleep(200);
            // Stays null when configureStatic failed before the bootstrap was created.
            if (bootstrap != null) {
              bootstrap.dispose();
            }
            if (muleRuntimeWithAgent != null) {
              if (muleRuntimeWithAgent.isRunning()) {
                muleRuntimeWithAgent.stop();
              }
              //Validate no tooling applications remain in the runtime
              File muleHome = muleRuntimeWithAgent.getMuleHome();
              File toolingDir = new File(muleHome + MULE_TOOLING_APPS);
              // A leftover tooling application makes the class fail, yet the @AfterClass methods
              // still run.
              if (toolingDir.exists() && toolingDir.listFiles().length > 0) {
                throw new RuntimeException("Runtime in: " + muleHome + " was not cleaned up, applications remain");
              }
            }
          } catch (Throwable e) {
            errors.add(e);
          } finally {
            // Each method has its own try, so one failure does not skip the ones after it.
            for (FrameworkMethod each : afters) {
              try {
                each.invokeExplosively(null);
              } catch (Throwable e) {
                errors.add(e);
              }
            }
          }
          // Does nothing when the list is empty; otherwise throws the single error, or a
          // MultipleFailureException for several.
          MultipleFailureException.assertEmpty(errors);
        }
      };
    }

    /**
     * Shown as the child's description in the suite, for example "[Test: a.BMule-X/Tooling-Y]".
     */
    @Override
    protected String getName() {
      return "[" + name + "]";
    }

    /**
     * Returning no annotations keeps the test class's annotations off this child's description.
     */
    @Override
    protected Annotation[] getRunnerAnnotations() {
      return new Annotation[0];
    }

    @Override
    protected Statement classBlock(RunNotifier notifier) {
      return super.classBlock(notifier);
    }
  }
}
