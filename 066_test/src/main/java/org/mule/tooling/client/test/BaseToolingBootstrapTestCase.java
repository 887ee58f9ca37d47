/*
 * Supports JUnit 4 tests that open tooling artifacts through a tooling runtime client talking to a
 * remote agent. Static fields and private static methods carry matching annotations such as
 * AgentPort or RuntimeMavenConfiguration. Nothing in this class calls those providers or assigns
 * those fields, so that work falls to the runner named in RunWith. Each instance builds its
 * default client when it is constructed, reading those static values, so they must be filled
 * before any test instance exists. Every doWithToolingArtifact overload leads to one of two core
 * methods, a consumer form and a function form, which create an artifact, pass it to the callback
 * and dispose it in a finally block.
 */
package org.mule.tooling.client.test;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.runner.RunWith;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.maven.client.internal.DefaultSettingsSupplierFactory;
import org.mule.maven.client.internal.MavenEnvironmentVariables;
import org.mule.maven.client.test.MavenTestHelper;
import org.mule.tck.junit4.rule.DynamicPort;
import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.api.artifact.ToolingArtifact;
import org.mule.tooling.client.api.configuration.agent.AgentConfiguration;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrap;
import org.mule.tooling.client.test.junit4.ToolingJUnitTestRunner;
import org.mule.tooling.client.test.junit4.annotations.AgentPort;
import org.mule.tooling.client.test.junit4.annotations.AgentProtocol;
import org.mule.tooling.client.test.junit4.annotations.BootstrapVersions;
import org.mule.tooling.client.test.junit4.annotations.Log4JConfiguration;
import org.mule.tooling.client.test.junit4.annotations.MuleVersion;
import org.mule.tooling.client.test.junit4.annotations.RuntimeMavenConfiguration;
import org.mule.tooling.client.test.junit4.annotations.ToolingRuntimeBootstrap;
import org.mule.tooling.client.test.utils.CheckedConsumer;
import org.mule.tooling.client.test.utils.CheckedFunction;
import org.mule.tooling.client.test.utils.MavenUtils;

@RunWith(ToolingJUnitTestRunner.class)
public abstract class BaseToolingBootstrapTestCase {

  /**
   * Returned by provideAgentProtocol and used as the protocol part of the agent URL.
   */
  private static final String HTTP = "http";

  /**
   * Path placed after host and port in the tooling API URL built by
   * getDefaultToolingClientBuilder.
   */
  protected static final String AGENT_BASE_URL = "/mule/tooling";

  /**
   * The class rule gives each test class a port registered under this name, and provideAgentPort
   * hands its number out as the agent port.
   */
  @ClassRule
  public static DynamicPort providedAgentPort = new DynamicPort("providedAgentPort");

  /**
   * Used twice, as the agent's Mule version and as the target runtime version when the builder
   * enables that option.
   */
  @MuleVersion
  protected static String muleVersion;
  @AgentPort
  protected static Integer agentPort;

  @AgentProtocol
  protected static String agentProtocol;

  @RuntimeMavenConfiguration
  protected static MavenConfiguration mavenConfiguration;

  /**
   * The agent URL points at this dynamic port on the local host name, not at a fixed port.
   */
  @AgentPort
  private static Integer provideAgentPort() {
    return providedAgentPort.getNumber();
  }

  @AgentProtocol
  private static String provideAgentProtocol() {
    return HTTP;
  }

  @RuntimeMavenConfiguration
  private static MavenConfiguration provideMavenConfiguration() throws Exception {
    // The factory reads environment variables to find a settings-security location.
    DefaultSettingsSupplierFactory settingsSupplierFactory = new DefaultSettingsSupplierFactory(new MavenEnvironmentVariables());
    MavenConfiguration.MavenConfigurationBuilder mavenConfigurationBuilder = MavenTestHelper.createDefaultEnterpriseMavenConfigurationBuilder()
        .ignoreArtifactDescriptorRepositories(false);
    // The security location is set only when the environment supplies one; otherwise the builder
    // keeps whatever the helper's default builder holds.
    settingsSupplierFactory.environmentSettingsSecuritySupplier().ifPresent(mavenConfigurationBuilder::settingsSecurityLocation);
    return mavenConfigurationBuilder.build();
  }

  @Log4JConfiguration
  private static URI provideLog4JConfigFile() throws URISyntaxException {
    // The log4j2-tooling.xml resource must be on the test classpath, because getResource returns
    // null when it is missing and toURI on null would throw.
    return Thread.currentThread().getContextClassLoader().getResource("log4j2-tooling.xml").toURI();
  }

  @BootstrapVersions
  private static List<BootstrapVersionConfiguration> provideBootstrapVersions() {
    // Gives exactly one bootstrap configuration, pairing the tooling version with the Mule version
    // reported by MavenUtils.
    return Collections.singletonList(new BootstrapVersionConfiguration(MavenUtils.getToolingVersion(), MavenUtils.getMuleVersion()));
  }

  /**
   * Both builder methods read this field; it is not assigned anywhere in this class.
   */
  @ToolingRuntimeBootstrap
  private static ToolingRuntimeClientBootstrap bootstrap;

  /**
   * Field initializers run in the constructor, so bootstrap, mavenConfiguration, muleVersion,
   * agentProtocol and agentPort must be set by then; a null agentPort fails when it is unboxed for
   * the URL constructor.
   */
  private final ToolingRuntimeClient defaultToolingRuntimeClient = getDefaultToolingClientBuilder().build();

  protected ToolingRuntimeClient getDefaultToolingRuntimeClient() {
    return defaultToolingRuntimeClient;
  }

  /**
   * Each call makes a fresh builder from the bootstrap factory and fills in the Maven settings and
   * an agent configuration with a 6-second connect timeout and a 60-second read timeout.
   */
  protected ToolingRuntimeClient.Builder getDefaultToolingClientBuilder() {
    try {
      ToolingRuntimeClient.Builder toolingBuilder = bootstrap.getToolingRuntimeClientBuilderFactory().create();
      toolingBuilder.withMavenConfiguration(mavenConfiguration)
          .withRemoteAgentConfiguration(AgentConfiguration.builder()
              .withDefaultConnectionTimeout(6000l)
              .withDefaultReadTimeout(60000l)
              .withMuleVersion(muleVersion)
              .withToolingApiUrl(new URL(agentProtocol, InetAddress.getLocalHost().getHostName(),
                                         agentPort, AGENT_BASE_URL))
              .build())
          .build();
      // The runtime version is set only if the builder reports the option as enabled; otherwise
      // the step is skipped.
      toolingBuilder.withTargetRuntimeVersion().ifEnabled(c -> c.perform(muleVersion));

      return toolingBuilder;

    } catch (MalformedURLException | UnknownHostException e) {
      // Both checked exceptions become unchecked so that the field initializer can call this
      // method.
      throw new RuntimeException(e);
    }
  }

  /**
   * Unlike the default builder, this returns the factory's builder with no Maven or agent settings
   * added.
   */
  protected ToolingRuntimeClient.Builder getBaseToolingClientBuilder() {
    return bootstrap.getToolingRuntimeClientBuilderFactory().create();
  }

  protected void doWithToolingArtifact(ToolingRuntimeClient toolingRuntimeClient, URL artifactUrl, ToolingArtifact parent,
                                       Map<String, String> artifactProperties,
                                       CheckedConsumer<ToolingArtifact> consumer) {
    // Starts as null so the finally block can tell whether creation got as far as an artifact.
    ToolingArtifact toolingArtifact = null;

    try {
      // A null parent creates a standalone artifact; otherwise the new artifact is created under
      // the parent's id.
      if (parent == null) {
        toolingArtifact = toolingRuntimeClient.newToolingArtifact(artifactUrl, artifactProperties);
      } else {
        toolingArtifact = toolingRuntimeClient.newToolingArtifact(artifactUrl, artifactProperties, parent.getId());
      }
      // Any exception from the callback still passes through the finally block, so the artifact is
      // disposed before the exception leaves this method.
      consumer.accept(toolingArtifact);
    } finally {
      // If newToolingArtifact threw, nothing was created and there is nothing to dispose.
      if (toolingArtifact != null) {
        toolingArtifact.dispose();
      }
    }
  }

  protected void doWithToolingArtifact(ToolingRuntimeClient toolingRuntimeClient, URL artifactUrl,
                                       Map<String, String> artifactProperties,
                                       CheckedConsumer<ToolingArtifact> consumer) {
    doWithToolingArtifact(toolingRuntimeClient, artifactUrl, null, artifactProperties, consumer);
  }

  /**
   * String locations go through getUrl, so they are paths relative to the test classes folder, not
   * full URLs.
   */
  protected void doWithToolingArtifact(ToolingRuntimeClient toolingRuntimeClient, String artifactLocation, ToolingArtifact parent,
                                       Map<String, String> artifactProperties, CheckedConsumer<ToolingArtifact> consumer) {
    doWithToolingArtifact(toolingRuntimeClient, getUrl(artifactLocation), parent, artifactProperties, consumer);
  }

  protected void doWithToolingArtifact(ToolingRuntimeClient toolingRuntimeClient, String artifactLocation,
                                       ToolingArtifact parent, CheckedConsumer<ToolingArtifact> consumer) {
    doWithToolingArtifact(toolingRuntimeClient, artifactLocation, parent, Collections.emptyMap(), consumer);
  }

  protected void doWithToolingArtifact(ToolingRuntimeClient toolingRuntimeClient, String artifactLocation,
                                       Map<String, String> artifactProperties, CheckedConsumer<ToolingArtifact> consumer) {
    doWithToolingArtifact(toolingRuntimeClient, artifactLocation, null, artifactProperties, consumer);
  }

  protected void doWithToolingArtifact(ToolingRuntimeClient toolingRuntimeClient, String artifactLocation,
                                       CheckedConsumer<ToolingArtifact> consumer) {
    doWithToolingArtifact(toolingRuntimeClient, artifactLocation, null, Collections.emptyMap(), consumer);
  }

  /**
   * Overloads without a client use the instance's default client; note that here the properties
   * come before the parent, the reverse of the client-taking forms.
   */
  protected void doWithToolingArtifact(String artifactLocation, Map<String, String> artifactProperties, ToolingArtifact parent,
                                       CheckedConsumer<ToolingArtifact> consumer) {
    doWithToolingArtifact(defaultToolingRuntimeClient, artifactLocation, parent, artifactProperties, consumer);
  }

  protected void doWithToolingArtifact(String artifactLocation, ToolingArtifact parent, CheckedConsumer<ToolingArtifact> consumer) {
    doWithToolingArtifact(defaultToolingRuntimeClient, artifactLocation, parent, consumer);
  }

  protected void doWithToolingArtifact(String artifactLocation, Map<String, String> artifactProperties,
                                       CheckedConsumer<ToolingArtifact> consumer) {
    doWithToolingArtifact(defaultToolingRuntimeClient, artifactLocation, artifactProperties, consumer);
  }

  protected void doWithToolingArtifact(String artifactLocation, CheckedConsumer<ToolingArtifact> consumer) {
    doWithToolingArtifact(defaultToolingRuntimeClient, artifactLocation, consumer);
  }

  /**
   * Mirrors the consumer form but returns the callback's value; getUrl runs inside the try, before
   * any artifact exists.
   */
  protected <T> T doWithToolingArtifact(ToolingRuntimeClient toolingRuntimeClient, String artifactLocation, ToolingArtifact parent,
                                        Map<String, String> artifactProperties, CheckedFunction<ToolingArtifact, T> function) {
    ToolingArtifact toolingArtifact = null;

    try {
      URL artifactUrl = getUrl(artifactLocation);
      if (parent == null) {
        toolingArtifact = toolingRuntimeClient.newToolingArtifact(artifactUrl, artifactProperties);
      } else {
        toolingArtifact = toolingRuntimeClient.newToolingArtifact(artifactUrl, artifactProperties, parent.getId());
      }
      // The value is taken before the finally block disposes the artifact, so it must not rely on
      // the artifact staying usable afterwards.
      return function.apply(toolingArtifact);
    } finally {
      if (toolingArtifact != null) {
        toolingArtifact.dispose();
      }
    }
  }

  protected <T> T doWithToolingArtifact(ToolingRuntimeClient toolingRuntimeClient, String artifactLocation,
                                        ToolingArtifact parent, CheckedFunction<ToolingArtifact, T> function) {
    return doWithToolingArtifact(toolingRuntimeClient, artifactLocation, parent, Collections.emptyMap(), function);
  }

  protected <T> T doWithToolingArtifact(ToolingRuntimeClient toolingRuntimeClient, String artifactLocation,
                                        Map<String, String> artifactProperties, CheckedFunction<ToolingArtifact, T> function) {
    return doWithToolingArtifact(toolingRuntimeClient, artifactLocation, null, artifactProperties, function);
  }

  protected <T> T doWithToolingArtifact(ToolingRuntimeClient toolingRuntimeClient, String artifactLocation,
                                        CheckedFunction<ToolingArtifact, T> function) {
    return doWithToolingArtifact(toolingRuntimeClient, artifactLocation, null, Collections.emptyMap(), function);
  }

  protected <T> T doWithToolingArtifact(String artifactLocation, Map<String, String> artifactProperties, ToolingArtifact parent,
                                        CheckedFunction<ToolingArtifact, T> function) {
    return doWithToolingArtifact(defaultToolingRuntimeClient, artifactLocation, parent, artifactProperties, function);
  }

  protected <T> T doWithToolingArtifact(String artifactLocation, ToolingArtifact parent,
                                        CheckedFunction<ToolingArtifact, T> function) {
    return doWithToolingArtifact(defaultToolingRuntimeClient, artifactLocation, parent, function);
  }

  protected <T> T doWithToolingArtifact(String artifactLocation, Map<String, String> artifactProperties,
                                        CheckedFunction<ToolingArtifact, T> function) {
    return doWithToolingArtifact(defaultToolingRuntimeClient, artifactLocation, artifactProperties, function);
  }

  protected <T> T doWithToolingArtifact(String artifactLocation, CheckedFunction<ToolingArtifact, T> function) {
    return doWithToolingArtifact(defaultToolingRuntimeClient, artifactLocation, function);
  }

  /**
   * Looks up an existing artifact by id on the default client and disposes it once the consumer
   * finishes, even though it was created elsewhere.
   */
  protected void doWithFetchedToolingArtifact(String id, CheckedConsumer<ToolingArtifact> consumer) {
    ToolingArtifact toolingArtifact = null;
    try {
      toolingArtifact = defaultToolingRuntimeClient.fetchToolingArtifact(id);
      consumer.accept(toolingArtifact);
    } finally {
      if (toolingArtifact != null) {
        toolingArtifact.dispose();
      }
    }
  }

  /**
   * Turns the checked MalformedURLException into an unchecked one so that getUrl need not declare
   * it.
   */
  private URL toUrl(URI uri) {
    try {
      return uri.toURL();
    } catch (MalformedURLException e) {
      throw new RuntimeException("Error while getting URL", e);
    }
  }

  // Resolves the artifact location relative to the folder this test class was loaded from
  protected URL getUrl(String artifactLocation) {
    try {
      // The code source is that of the runtime class, which may be a subclass, so a subclass
      // loaded from a different folder resolves against its own folder.
      File targetTestClassesFolder = new File(this.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
      // For example, a location of apps/demo under a folder target/test-classes becomes
      // target/test-classes/apps/demo.
      File applicationLocation = new File(targetTestClassesFolder, artifactLocation);
      URL artifactUrl = toUrl(applicationLocation.toURI());
      return artifactUrl;
    } catch (URISyntaxException e) {
      // Only this message is kept; the URISyntaxException is not attached as the cause.
      throw new RuntimeException("Invalid artifact location");
    }
  }
}
