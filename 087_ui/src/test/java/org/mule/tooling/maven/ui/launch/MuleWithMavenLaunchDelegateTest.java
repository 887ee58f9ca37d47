/*
 * Mockito static mocks stub RuntimeUtils.getServerDefinition and
 * DeploymentHelper.getMuleDomainsFolder for the mock launch configuration. The domains folder
 * becomes dir/runtime/domains. Each test fills the configuration's attributes, asks the delegate
 * for a deployment strategy and calls deployToEmbeddedInstance.
 */
package org.mule.tooling.maven.ui.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;
import org.mule.tooling.core.deployer.DefaultPackagingRequest;
import org.mule.tooling.core.deployer.DeploymentHelper;
import org.mule.tooling.core.deployer.DeploymentStrategy;
import org.mule.tooling.core.deployer.PackagingRequest;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.runtime.launch.RuntimeUtils;

/**
 * A Mule with Maven launch deploys through the Maven strategy, which takes its options and its output folder from the
 * launch configuration (its attributes, its runtime's folders). The runtime's lookups are the host's: they are
 * pointed at a temporary folder.
 */
class MuleWithMavenLaunchDelegateTest {

  @TempDir
  Path dir;
  private final ILaunchConfiguration configuration = mock(ILaunchConfiguration.class);
  /**
   * getAttributes returns this same map, so an entry a test puts here is what the delegate reads.
   */
  private final Map<String, Object> attributes = new HashMap<>();
  private MockedStatic<RuntimeUtils> runtimes;
  private MockedStatic<DeploymentHelper> folders;

  @BeforeEach
  void runtimeOfTheConfiguration() throws Exception {
    IServerDefinition server = mock(IServerDefinition.class);
    when(configuration.getAttributes()).thenReturn(attributes);
    // A static mock stays registered on this thread until it is closed. close() releases both
    // mocks so that the next test can create them again.
    runtimes = mockStatic(RuntimeUtils.class);
    runtimes.when(() -> RuntimeUtils.getServerDefinition(configuration)).thenReturn(server);
    // With CALLS_REAL_METHODS, every other static method of DeploymentHelper keeps its real
    // behaviour; only the domains folder lookup is stubbed.
    folders = mockStatic(DeploymentHelper.class, CALLS_REAL_METHODS);
    folders.when(() -> DeploymentHelper.getMuleDomainsFolder(server)).thenReturn(dir.resolve("runtime/domains").toFile());
  }

  @AfterEach
  void close() {
    runtimes.close();
    folders.close();
  }

  private DeploymentStrategy strategy(PackagingRequest request) {
    // The two boolean arguments are passed as they stand; the tests assert nothing about them.
    return new MuleWithMavenLaunchDelegate().getDeploymentStrategy(configuration, request, false, true);
  }

  @Test
  void anExternalArtifactNamedByTheConfigurationIsStagedInItsRuntimesDomainsFolder() throws Exception {
    File artifact = Files.writeString(dir.resolve("shared-domain.jar"), "domain").toFile();
    // The attribute holds the artifact as a File object.
    attributes.put("maven.export.artifact_file", artifact);
    // The request is built with no project, so the artifact attribute is the only thing to deploy.
    PackagingRequest request = DefaultPackagingRequest.builder(null).build();

    DeploymentStrategy strategy = strategy(request);
    assertTrue(strategy instanceof MavenDeploymentStrategy);
    assertTrue(strategy.deployToEmbeddedInstance(request));
    // The jar is expected in a "domains-staging" folder beside the stubbed domains folder, with
    // the same name and content.
    assertEquals("domain", Files.readString(dir.resolve("runtime/domains-staging/shared-domain.jar")));
  }

  @Test
  void aRequestWithNeitherProjectNorArtifactIsRefused() {
    PackagingRequest request = DefaultPackagingRequest.builder(null).build();
    // With no project and no artifact attribute, deploying throws IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> strategy(request).deployToEmbeddedInstance(request));
  }
}
