/*
 * Tests a provider that builds a remote declaration session from mocked extension models, a mocked
 * runtime tooling service and a mocked session config, then reports the outcome as a deployment
 * object. setUp stubs a baseline in which every lookup succeeds, every list is empty and session
 * creation returns a fixed id. Each test overrides one or more of those stubs and only then
 * constructs the provider, so whatever the provider reads sees the changed values. The tests cover
 * lazy one-time creation, failures returned inside the deployment instead of thrown, validation
 * messages and the conversion of dependencies into the creation request.
 */
package org.mule.tooling.client.internal.session.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.validation.ValidationException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.api.meta.model.connection.ConnectionProviderModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.ConnectionElementDeclaration;
import org.mule.runtime.app.declaration.api.TopLevelParameterDeclaration;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.api.request.session.DeclarationSessionCreationRequest;
import org.mule.tooling.client.internal.session.DeclarationSessionConfig;
import org.mule.tooling.client.internal.session.ExtensionModelProvider;

/**
 * The Silent runner stops Mockito from failing a test over stubs it never uses, which matters
 * because setUp stubs far more than any single test touches.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class RemoteDeclarationSessionProviderTest {

  /**
   * The declaration mocks return these same names and the model lookups are keyed by them, so a
   * declaration resolves to its model only while the two sides agree.
   */
  private static final String EXTENSION_NAME = "test-extension";
  private static final String CONFIG_NAME = "test-config";
  private static final String CONNECTION_NAME = "test-connection";
  /**
   * Shared as the ref name of both the configuration declaration and the top-level parameter
   * declaration.
   */
  private static final String REF_NAME = "testRef";

  @Mock
  private ExtensionModelProvider extensionModelProvider;

  @Mock
  private RuntimeToolingService runtimeToolingService;

  @Mock
  private DeclarationSessionConfig sessionConfig;

  @Mock
  private ExtensionModel extensionModel;

  @Mock
  private ConfigurationModel configurationModel;

  @Mock
  private ConnectionProviderModel connectionProviderModel;

  @Mock
  private ConfigurationElementDeclaration configurationElementDeclaration;

  @Mock
  private ConnectionElementDeclaration connectionElementDeclaration;

  @Mock
  private TopLevelParameterDeclaration topLevelParameterDeclaration;

  /**
   * Built fresh inside each test after its stubs are adjusted, never in setUp.
   */
  private RemoteDeclarationSessionProvider provider;

  /**
   * Baseline stubs describe a minimal valid context: one known extension with one configuration
   * model, no parameters, no connection providers and no declarations, so creation succeeds unless
   * a test breaks one piece.
   */
  @Before
  public void setUp() throws Exception {
    // Setup basic extension model provider mocks
    when(extensionModelProvider.get(EXTENSION_NAME)).thenReturn(Optional.of(extensionModel));
    when(extensionModelProvider.getAllNames()).thenReturn(Collections.singleton(EXTENSION_NAME));
    when(extensionModel.getConfigurationModel(CONFIG_NAME)).thenReturn(Optional.of(configurationModel));
    // Empty provider and configuration-model lists make any connection lookup fail unless a test
    // supplies a matching provider.
    when(extensionModel.getConnectionProviders()).thenReturn(Collections.emptyList());
    when(extensionModel.getConfigurationModels()).thenReturn(Collections.emptyList());
    // With no parameter models there is nothing required, so the configuration declaration passes
    // validation without any parameter groups.
    when(configurationModel.getAllParameterModels()).thenReturn(Collections.emptyList());

    // Setup basic session config mocks
    when(sessionConfig.getConfigurationElementDeclarations()).thenReturn(Collections.emptyList());
    when(sessionConfig.getGlobalParameterDeclarations()).thenReturn(Collections.emptyList());
    when(sessionConfig.getDependencies()).thenReturn(Collections.emptyList());
    // A new map per run keeps tests from sharing session properties.
    Map<String, String> sessionProperties = new HashMap<>();
    when(sessionConfig.getSessionProperties()).thenReturn(sessionProperties);

    // Setup basic configuration element mocks
    when(configurationElementDeclaration.getDeclaringExtension()).thenReturn(EXTENSION_NAME);
    when(configurationElementDeclaration.getName()).thenReturn(CONFIG_NAME);
    when(configurationElementDeclaration.getRefName()).thenReturn(REF_NAME);
    // No connection by default; the connection tests replace this with the connection declaration
    // mock.
    when(configurationElementDeclaration.getConnection()).thenReturn(Optional.empty());
    when(configurationElementDeclaration.getParameterGroups()).thenReturn(Collections.emptyList());

    // Setup connection element mocks
    when(connectionElementDeclaration.getDeclaringExtension()).thenReturn(EXTENSION_NAME);
    when(connectionElementDeclaration.getName()).thenReturn(CONNECTION_NAME);
    when(connectionElementDeclaration.getParameterGroups()).thenReturn(Collections.emptyList());

    // Setup top level parameter mocks
    when(topLevelParameterDeclaration.getRefName()).thenReturn(REF_NAME);
    when(topLevelParameterDeclaration.getDeclaringExtension()).thenReturn(EXTENSION_NAME);
    when(topLevelParameterDeclaration.getName()).thenReturn("testParameter");

    // Setup runtime tooling service mock to return a session ID
    when(runtimeToolingService.createDeclarationSession(any(DeclarationSessionCreationRequest.class)))
        .thenReturn("test-session-id");
  }

  /**
   * Only checks construction and the initial deployed flag with the empty baseline.
   */
  @Test
  public void testConstructorWithEmptyConfiguration() {
    // Test constructor with empty session config
    provider = new RemoteDeclarationSessionProvider(extensionModelProvider, runtimeToolingService, sessionConfig);

    assertNotNull("Provider should be created", provider);
    // isDeployed is read before getRemoteDeclarationSession is ever called, so the provider must
    // not contact the tooling service during construction.
    assertFalse("Should not be deployed initially", provider.isDeployed());
  }

  /**
   * Asserts only that construction with one configuration declaration does not throw; deployment
   * is not attempted here.
   */
  @Test
  public void testConstructorWithConfigurationElements() {
    // Setup configuration elements
    when(sessionConfig.getConfigurationElementDeclarations())
        .thenReturn(Collections.singletonList(configurationElementDeclaration));

    provider = new RemoteDeclarationSessionProvider(extensionModelProvider, runtimeToolingService, sessionConfig);

    assertNotNull("Provider should be created", provider);
  }

  @Test
  public void testGetRemoteDeclarationSessionSuccess() {
    provider = new RemoteDeclarationSessionProvider(extensionModelProvider, runtimeToolingService, sessionConfig);

    // First call triggers session creation through the stubbed tooling service.
    RemoteDeclarationSessionDeployment deployment = provider.getRemoteDeclarationSession();

    assertNotNull("Deployment should not be null", deployment);
    assertTrue("Deployment should be successful", deployment.isSuccess());
    assertEquals("Session ID should match", "test-session-id", deployment.getId());
    // Confirms exactly one call reached the service with a creation request.
    verify(runtimeToolingService).createDeclarationSession(any(DeclarationSessionCreationRequest.class));
  }

  @Test
  public void testIsDeployedAfterSuccessfulDeployment() {
    provider = new RemoteDeclarationSessionProvider(extensionModelProvider, runtimeToolingService, sessionConfig);

    // The result is discarded; only the side effect on isDeployed is under test.
    provider.getRemoteDeclarationSession();
    boolean isDeployed = provider.isDeployed();

    assertTrue("Should be deployed after successful session creation", isDeployed);
  }

  /**
   * Two calls must return the identical deployment object and reach the service once, so the
   * result is computed on the first call and then cached.
   */
  @Test
  public void testLazyEvaluationOnlyComputesOnce() {
    provider = new RemoteDeclarationSessionProvider(extensionModelProvider, runtimeToolingService, sessionConfig);

    RemoteDeclarationSessionDeployment deployment1 = provider.getRemoteDeclarationSession();
    RemoteDeclarationSessionDeployment deployment2 = provider.getRemoteDeclarationSession();

    assertSame("Should return same instance on multiple calls", deployment1, deployment2);
    verify(runtimeToolingService, times(1)).createDeclarationSession(any(DeclarationSessionCreationRequest.class));
  }

  /**
   * The service throws, yet getRemoteDeclarationSession must still return a deployment, marked
   * unsuccessful and carrying the very same exception instance rather than rethrowing it.
   */
  @Test
  public void testGetRemoteDeclarationSessionWithRuntimeException() {
    RuntimeException testException = new RuntimeException("Test runtime exception");
    when(runtimeToolingService.createDeclarationSession(any(DeclarationSessionCreationRequest.class)))
        .thenThrow(testException);

    provider = new RemoteDeclarationSessionProvider(extensionModelProvider, runtimeToolingService, sessionConfig);

    RemoteDeclarationSessionDeployment deployment = provider.getRemoteDeclarationSession();

    assertNotNull("Deployment should not be null", deployment);
    assertFalse("Deployment should not be successful", deployment.isSuccess());
    assertEquals("Exception should match", testException, deployment.getException());
  }

  @Test
  public void testIsDeployedAfterFailedDeployment() {
    // Overrides the setUp stub so the first call fails; isDeployed must then report false, so a
    // cached failure does not count as deployed.
    when(runtimeToolingService.createDeclarationSession(any(DeclarationSessionCreationRequest.class)))
        .thenThrow(new RuntimeException("Test exception"));

    provider = new RemoteDeclarationSessionProvider(extensionModelProvider, runtimeToolingService, sessionConfig);

    provider.getRemoteDeclarationSession();
    boolean isDeployed = provider.isDeployed();

    assertFalse("Should not be deployed after failed session creation", isDeployed);
  }

  /**
   * Same single declaration as the baseline context, whose extension, configuration model and
   * empty parameter list all resolve, so validation passes and creation proceeds.
   */
  @Test
  public void testValidationWithValidConfiguration() {
    // Setup valid configuration
    when(sessionConfig.getConfigurationElementDeclarations())
        .thenReturn(Collections.singletonList(configurationElementDeclaration));

    provider = new RemoteDeclarationSessionProvider(extensionModelProvider, runtimeToolingService, sessionConfig);

    RemoteDeclarationSessionDeployment deployment = provider.getRemoteDeclarationSession();

    assertTrue("Deployment should be successful with valid configuration", deployment.isSuccess());
  }

  /**
   * The extension lookup returns empty while the declaration still names it, so validation must
   * fail with a ValidationException whose message contains the phrase checked below.
   */
  @Test
  public void testValidationWithMissingExtension() {
    // Setup missing extension scenario
    when(extensionModelProvider.get(EXTENSION_NAME)).thenReturn(Optional.empty());
    when(sessionConfig.getConfigurationElementDeclarations())
        .thenReturn(Collections.singletonList(configurationElementDeclaration));

    provider = new RemoteDeclarationSessionProvider(extensionModelProvider, runtimeToolingService, sessionConfig);

    RemoteDeclarationSessionDeployment deployment = provider.getRemoteDeclarationSession();

    assertFalse("Deployment should fail with missing extension", deployment.isSuccess());
    assertTrue("Should have ValidationException", deployment.getException() instanceof ValidationException);
    // Matches a substring of the message, so rewording it in the provider breaks this assertion.
    assertTrue("Error message should mention missing extension",
               deployment.getException().getMessage().contains("not part of the context"));
  }

  /**
   * The extension resolves but its configuration model does not, which must surface as a
   * ValidationException naming a component that could not be found.
   */
  @Test
  public void testValidationWithMissingConfigurationModel() {
    // Setup missing configuration model
    when(extensionModel.getConfigurationModel(CONFIG_NAME)).thenReturn(Optional.empty());
    when(sessionConfig.getConfigurationElementDeclarations())
        .thenReturn(Collections.singletonList(configurationElementDeclaration));

    provider = new RemoteDeclarationSessionProvider(extensionModelProvider, runtimeToolingService, sessionConfig);

    RemoteDeclarationSessionDeployment deployment = provider.getRemoteDeclarationSession();

    assertFalse("Deployment should fail with missing configuration model", deployment.isSuccess());
    assertTrue("Should have ValidationException", deployment.getException() instanceof ValidationException);
    assertTrue("Error message should mention missing component",
               deployment.getException().getMessage().contains("Could not find component"));
  }

  /**
   * A single required parameter model with a name, against a declaration whose parameter groups
   * are empty, so the required value is absent.
   */
  @Test
  public void testValidationWithMissingRequiredParameter() {
    // Setup required parameter that's missing
    ParameterModel requiredParameter = mock(ParameterModel.class);
    when(requiredParameter.isRequired()).thenReturn(true);
    when(requiredParameter.getName()).thenReturn("requiredParam");

    when(configurationModel.getAllParameterModels()).thenReturn(Collections.singletonList(requiredParameter));
    when(sessionConfig.getConfigurationElementDeclarations())
        .thenReturn(Collections.singletonList(configurationElementDeclaration));

    provider = new RemoteDeclarationSessionProvider(extensionModelProvider, runtimeToolingService, sessionConfig);

    RemoteDeclarationSessionDeployment deployment = provider.getRemoteDeclarationSession();

    assertFalse("Deployment should fail with missing required parameter", deployment.isSuccess());
    assertTrue("Should have ValidationException", deployment.getException() instanceof ValidationException);
    // The expected text embeds the parameter name in quotes, so the message must include the
    // model's name exactly as returned by getName.
    assertTrue("Error message should mention required parameter",
               deployment.getException().getMessage().contains("Parameter 'requiredParam' is required"));
  }

  /**
   * The configuration now declares a connection, and the extension offers one connection provider
   * with the same name and no parameters, so the connection resolves and validation passes.
   */
  @Test
  public void testValidationWithConnectionElement() {
    // Setup configuration with connection
    when(configurationElementDeclaration.getConnection()).thenReturn(Optional.of(connectionElementDeclaration));
    when(extensionModel.getConnectionProviders()).thenReturn(Collections.singletonList(connectionProviderModel));
    when(connectionProviderModel.getName()).thenReturn(CONNECTION_NAME);
    when(connectionProviderModel.getAllParameterModels()).thenReturn(Collections.emptyList());
    when(sessionConfig.getConfigurationElementDeclarations())
        .thenReturn(Collections.singletonList(configurationElementDeclaration));

    provider = new RemoteDeclarationSessionProvider(extensionModelProvider, runtimeToolingService, sessionConfig);

    RemoteDeclarationSessionDeployment deployment = provider.getRemoteDeclarationSession();

    assertTrue("Deployment should succeed with valid connection", deployment.isSuccess());
  }

  /**
   * The configuration declares a connection, but the extension mock supplies neither connection
   * providers nor configuration models, so no model with the connection's name exists.
   */
  @Test
  public void testValidationWithMissingConnectionProvider() {
    // Setup configuration with connection but missing connection provider
    when(configurationElementDeclaration.getConnection()).thenReturn(Optional.of(connectionElementDeclaration));
    when(extensionModel.getConnectionProviders()).thenReturn(Collections.emptyList());
    // Restates the setUp default so the test stays correct if the baseline gains configuration
    // models.
    when(extensionModel.getConfigurationModels()).thenReturn(Collections.emptyList());
    when(sessionConfig.getConfigurationElementDeclarations())
        .thenReturn(Collections.singletonList(configurationElementDeclaration));

    provider = new RemoteDeclarationSessionProvider(extensionModelProvider, runtimeToolingService, sessionConfig);

    RemoteDeclarationSessionDeployment deployment = provider.getRemoteDeclarationSession();

    assertFalse("Deployment should fail with missing connection provider", deployment.isSuccess());
    assertTrue("Should have ValidationException", deployment.getException() instanceof ValidationException);
    assertTrue("Error message should mention missing component",
               deployment.getException().getMessage().contains("Could not find component"));
  }

  /**
   * A top-level parameter whose value is null must fail validation; its extension resolves through
   * the baseline stubs, so the missing value is the only fault.
   */
  @Test
  public void testValidationWithGlobalParameterWithoutValue() {
    // Setup global parameter without value
    when(topLevelParameterDeclaration.getValue()).thenReturn(null);
    when(sessionConfig.getGlobalParameterDeclarations())
        .thenReturn(Collections.singletonList(topLevelParameterDeclaration));

    provider = new RemoteDeclarationSessionProvider(extensionModelProvider, runtimeToolingService, sessionConfig);

    RemoteDeclarationSessionDeployment deployment = provider.getRemoteDeclarationSession();

    assertFalse("Deployment should fail with global parameter without value", deployment.isSuccess());
    assertTrue("Should have ValidationException", deployment.getException() instanceof ValidationException);
    assertTrue("Error message should mention missing value",
               deployment.getException().getMessage().contains("does not has a value"));
  }

  /**
   * Checks that each source dependency field is copied into the request's own dependency model
   * before the request is sent.
   */
  @Test
  public void testDependencyConversion() {
    // Setup dependency
    org.mule.tooling.client.api.descriptors.dependency.Dependency sourceDependency =
        mock(org.mule.tooling.client.api.descriptors.dependency.Dependency.class);
    when(sourceDependency.getGroupId()).thenReturn("com.test");
    when(sourceDependency.getArtifactId()).thenReturn("test-artifact");
    when(sourceDependency.getVersion()).thenReturn("1.0.0");
    when(sourceDependency.getClassifier()).thenReturn("test-classifier");
    when(sourceDependency.getType()).thenReturn("jar");
    when(sourceDependency.getScope()).thenReturn("compile");
    when(sourceDependency.getSystemPath()).thenReturn("/path/to/jar");
    // Optional is a string in both models, so the expected converted value is the string "true",
    // not a boolean.
    when(sourceDependency.getOptional()).thenReturn("true");
    when(sourceDependency.getExclusions()).thenReturn(Collections.emptyList());

    when(sessionConfig.getDependencies()).thenReturn(Collections.singletonList(sourceDependency));

    provider = new RemoteDeclarationSessionProvider(extensionModelProvider, runtimeToolingService, sessionConfig);

    provider.getRemoteDeclarationSession();

    // The assertions run inside the argument matcher against the captured request; returning true
    // lets verify match once they have passed.
    verify(runtimeToolingService).createDeclarationSession(argThat(request -> {
      DeclarationSessionCreationRequest req = request;
      List<org.mule.tooling.api.request.session.model.Dependency> dependencies = req.getDependencies();
      // One source dependency must produce exactly one converted dependency, so the conversion
      // neither drops nor duplicates entries.
      assertEquals("Should have one dependency", 1, dependencies.size());

      org.mule.tooling.api.request.session.model.Dependency convertedDep = dependencies.get(0);
      assertEquals("GroupId should match", "com.test", convertedDep.getGroupId());
      assertEquals("ArtifactId should match", "test-artifact", convertedDep.getArtifactId());
      assertEquals("Version should match", "1.0.0", convertedDep.getVersion());
      assertEquals("Optional should match", "true", convertedDep.getOptional());
      return true;
    }));
  }

  /**
   * Same conversion path, now with one exclusion nested in the dependency, which must be carried
   * over field by field.
   */
  @Test
  public void testDependencyConversionWithExclusions() {
    // Setup exclusion
    org.mule.tooling.client.api.descriptors.dependency.Exclusion sourceExclusion =
        mock(org.mule.tooling.client.api.descriptors.dependency.Exclusion.class);
    when(sourceExclusion.getGroupId()).thenReturn("excluded.group");
    when(sourceExclusion.getArtifactId()).thenReturn("excluded-artifact");

    // Setup dependency with exclusion
    org.mule.tooling.client.api.descriptors.dependency.Dependency sourceDependency =
        mock(org.mule.tooling.client.api.descriptors.dependency.Dependency.class);
    when(sourceDependency.getGroupId()).thenReturn("com.test");
    when(sourceDependency.getArtifactId()).thenReturn("test-artifact");
    when(sourceDependency.getVersion()).thenReturn("1.0.0");
    // Classifier, type, scope and system path are left unstubbed here, so Mockito returns null for
    // them and this test asserts only the fields it set.
    when(sourceDependency.getOptional()).thenReturn("false");
    when(sourceDependency.getExclusions()).thenReturn(Collections.singletonList(sourceExclusion));

    when(sessionConfig.getDependencies()).thenReturn(Collections.singletonList(sourceDependency));

    provider = new RemoteDeclarationSessionProvider(extensionModelProvider, runtimeToolingService, sessionConfig);

    provider.getRemoteDeclarationSession();

    // Reads the first converted dependency without a size check, relying on the single dependency
    // configured above.
    verify(runtimeToolingService).createDeclarationSession(argThat(request -> {
      DeclarationSessionCreationRequest req = request;
      List<org.mule.tooling.api.request.session.model.Dependency> dependencies = req.getDependencies();
      org.mule.tooling.api.request.session.model.Dependency convertedDep = dependencies.get(0);

      // One source exclusion must yield exactly one converted exclusion with the same group and
      // artifact ids.
      assertEquals("Should have one exclusion", 1, convertedDep.getExclusions().size());
      org.mule.tooling.api.request.session.model.Exclusion convertedExclusion = convertedDep.getExclusions().get(0);
      assertEquals("Exclusion groupId should match", "excluded.group", convertedExclusion.getGroupId());
      assertEquals("Exclusion artifactId should match", "excluded-artifact", convertedExclusion.getArtifactId());
      return true;
    }));
  }

  /**
   * Combines the connection-resolving stubs with a configuration declaration and checks both the
   * deployment result and the provider's deployed flag after a single call.
   */
  @Test
  public void testComplexScenarioWithMultipleElements() {
    // Setup configuration element with a connection and its connection provider
    when(configurationElementDeclaration.getConnection()).thenReturn(Optional.of(connectionElementDeclaration));
    when(extensionModel.getConnectionProviders()).thenReturn(Collections.singletonList(connectionProviderModel));
    when(connectionProviderModel.getName()).thenReturn(CONNECTION_NAME);
    when(connectionProviderModel.getAllParameterModels()).thenReturn(Collections.emptyList());
    when(sessionConfig.getConfigurationElementDeclarations())
        .thenReturn(Collections.singletonList(configurationElementDeclaration));

    provider = new RemoteDeclarationSessionProvider(extensionModelProvider, runtimeToolingService, sessionConfig);

    RemoteDeclarationSessionDeployment deployment = provider.getRemoteDeclarationSession();

    assertTrue("Complex scenario should succeed", deployment.isSuccess());
    // isDeployed is read after getRemoteDeclarationSession, so it reflects the cached successful
    // deployment.
    assertTrue("Should be deployed", provider.isDeployed());
  }

}
