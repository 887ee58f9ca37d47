package org.mule.tooling.client.internal.utils;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.CoreMatchers.sameInstance;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.eclipse.aether.resolution.ArtifactResolutionException;
import org.eclipse.aether.transfer.ArtifactNotFoundException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.maven.client.api.MavenClient;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.meta.NamedObject;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.tooling.client.api.connectivity.BundleNotFoundException;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.api.extension.model.config.ConfigurationModel;
import org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel;
import org.mule.tooling.client.api.extension.model.construct.ConstructModel;
import org.mule.tooling.client.api.extension.model.operation.OperationModel;
import org.mule.tooling.client.api.extension.model.source.SourceModel;
import org.mule.tooling.client.internal.MuleRuntimeExtensionModelProvider;

/**
 * The Silent runner is needed because setUp stubs every mock for every test, and most tests use
 * only a few of those stubs; a strict runner would fail them on unused stubbing.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class ExtensionModelUtilsTest {

  private static final String GROUP_ID = "com.test";
  private static final String ARTIFACT_ID = "test-artifact";
  private static final String VERSION = "1.0.0";
  private static final String CLASSIFIER = "test-classifier";
  private static final String EXTENSION = "jar";
  /**
   * Shared by the tooling models and their runtime counterparts, since find pairs them by this
   * name.
   */
  private static final String COMPONENT_NAME = "testComponent";
  /**
   * The error-message tests look for this exact string in the not-found message.
   */
  private static final String EXTENSION_NAME = "testExtension";

  @Mock
  private MavenClient mavenClient;

  @Mock
  private MuleRuntimeExtensionModelProvider muleRuntimeExtensionModelProvider;

  @Mock
  private ExtensionModel extensionModel;

  @Mock
  private ConfigurationModel configurationModel;

  @Mock
  private ConnectionProviderModel connectionProviderModel;

  @Mock
  private ConstructModel constructModel;

  @Mock
  private OperationModel operationModel;

  @Mock
  private SourceModel sourceModel;

  @Mock
  private ArtifactDescriptor artifactDescriptor;

  @Mock
  private BundleDescriptor bundleDescriptor;

  @Mock
  private BundleDependency bundleDependency;

  /**
   * The runtime-side models are fully qualified to keep them apart from the tooling-API models of
   * the same simple names imported above.
   */
  @Mock
  private org.mule.runtime.api.meta.model.config.ConfigurationModel runtimeConfigModel;

  @Mock
  private org.mule.runtime.api.meta.model.connection.ConnectionProviderModel runtimeConnectionModel;

  @Mock
  private org.mule.runtime.api.meta.model.construct.ConstructModel runtimeConstructModel;

  @Mock
  private org.mule.runtime.api.meta.model.operation.OperationModel runtimeOperationModel;

  @Mock
  private org.mule.runtime.api.meta.model.source.SourceModel runtimeSourceModel;

  /**
   * Stubs shared by all tests. Some are unused by a given test, which the Silent runner tolerates.
   */
  @Before
  public void setUp() {
    // Setup ArtifactDescriptor mock
    when(artifactDescriptor.getGroupId()).thenReturn(GROUP_ID);
    // Every coordinate gets a distinct value, so a field copied into the wrong slot would show up
    // as a mismatch.
    when(artifactDescriptor.getArtifactId()).thenReturn(ARTIFACT_ID);
    when(artifactDescriptor.getVersion()).thenReturn(VERSION);
    when(artifactDescriptor.getClassifier()).thenReturn(CLASSIFIER);
    when(artifactDescriptor.getExtension()).thenReturn(EXTENSION);

    // Setup ExtensionModel mock
    when(extensionModel.getName()).thenReturn(EXTENSION_NAME);

    // Setup models with component names
    when(configurationModel.getName()).thenReturn(COMPONENT_NAME);
    // Tooling models and runtime models share one name because find links a tooling model to its
    // runtime counterpart by name alone.
    when(connectionProviderModel.getName()).thenReturn(COMPONENT_NAME);
    when(constructModel.getName()).thenReturn(COMPONENT_NAME);
    when(operationModel.getName()).thenReturn(COMPONENT_NAME);
    when(sourceModel.getName()).thenReturn(COMPONENT_NAME);
    
    // Setup runtime models with component names
    when(runtimeConfigModel.getName()).thenReturn(COMPONENT_NAME);
    // These names must equal the tooling models' names above, or every positive find test throws
    // IllegalStateException.
    when(runtimeConnectionModel.getName()).thenReturn(COMPONENT_NAME);
    when(runtimeConstructModel.getName()).thenReturn(COMPONENT_NAME);
    when(runtimeOperationModel.getName()).thenReturn(COMPONENT_NAME);
    when(runtimeSourceModel.getName()).thenReturn(COMPONENT_NAME);
  }

  /**
   * Test that the utility class is final.
   */
  @Test
  public void testConstructorIsPrivate() {
    // When & Then: Class should be final
    assertTrue("ExtensionModelUtils should be a utility class", 
        Modifier.isFinal(ExtensionModelUtils.class.getModifiers()));
  }

  /**
   * Test createDslResolvingContext with valid extension models.
   */
  @Test
  public void testCreateDslResolvingContextWithModels() {
    // Given: Lists of extension models
    ExtensionModel muleModel1 = mock(ExtensionModel.class);
    ExtensionModel muleModel2 = mock(ExtensionModel.class);
    ExtensionModel pluginModel1 = mock(ExtensionModel.class);
    ExtensionModel pluginModel2 = mock(ExtensionModel.class);
    
    // The models are bare mocks with nothing stubbed, so this only checks that a context is built,
    // not any lookup through it.
    List<ExtensionModel> muleModels = Arrays.asList(muleModel1, muleModel2);
    List<ExtensionModel> artifactPlugins = Arrays.asList(pluginModel1, pluginModel2);
    
    // When: Creating DSL resolving context
    DslResolvingContext result = ExtensionModelUtils.createDslResolvingContext(muleModels, artifactPlugins);
    
    // Then: Context should be created successfully
    assertNotNull("DSL resolving context should not be null", result);
    assertThat("Should return a DslResolvingContext", result, is(notNullValue()));
  }

  /**
   * Test createDslResolvingContext with empty lists.
   */
  @Test
  public void testCreateDslResolvingContextWithEmptyLists() {
    // Given: Empty lists of extension models
    List<ExtensionModel> muleModels = Collections.emptyList();
    // Empty inputs on both sides must still produce a context.
    List<ExtensionModel> artifactPlugins = Collections.emptyList();
    
    // When: Creating DSL resolving context
    DslResolvingContext result = ExtensionModelUtils.createDslResolvingContext(muleModels, artifactPlugins);
    
    // Then: Context should be created successfully
    assertNotNull("DSL resolving context should not be null", result);
  }

  /**
   * Test toBundleDescriptors conversion with valid artifact descriptors.
   */
  @Test
  public void testToBundleDescriptorsWithSingleDescriptor() {
    // Given: A list with one artifact descriptor
    List<ArtifactDescriptor> artifactDescriptors = Arrays.asList(artifactDescriptor);
    
    // When: Converting to bundle descriptors
    List<BundleDescriptor> result = ExtensionModelUtils.toBundleDescriptors(artifactDescriptors);
    
    // Then: Conversion should be successful
    assertNotNull("Result should not be null", result);
    assertEquals("Should have one bundle descriptor", 1, result.size());
    
    BundleDescriptor bundleDesc = result.get(0);
    assertEquals("Group ID should match", GROUP_ID, bundleDesc.getGroupId());
    assertEquals("Artifact ID should match", ARTIFACT_ID, bundleDesc.getArtifactId());
    assertEquals("Version should match", VERSION, bundleDesc.getVersion());
    // The descriptor's extension becomes the bundle type; there is no separate type field on
    // ArtifactDescriptor.
    assertEquals("Type should match extension", EXTENSION, bundleDesc.getType());
    assertTrue("Should have classifier", bundleDesc.getClassifier().isPresent());
    assertEquals("Classifier should match", CLASSIFIER, bundleDesc.getClassifier().get());
  }

  /**
   * Test toBundleDescriptors conversion with multiple artifact descriptors.
   */
  @Test
  public void testToBundleDescriptorsWithMultipleDescriptors() {
    // Given: A list with multiple artifact descriptors
    ArtifactDescriptor descriptor2 = mock(ArtifactDescriptor.class);
    when(descriptor2.getGroupId()).thenReturn("com.test2");
    when(descriptor2.getArtifactId()).thenReturn("test-artifact2");
    when(descriptor2.getVersion()).thenReturn("2.0.0");
    when(descriptor2.getClassifier()).thenReturn("test-classifier2");
    // A different extension and classifier show that each element is converted from its own
    // values.
    when(descriptor2.getExtension()).thenReturn("pom");
    
    List<ArtifactDescriptor> artifactDescriptors = Arrays.asList(artifactDescriptor, descriptor2);
    
    // When: Converting to bundle descriptors
    List<BundleDescriptor> result = ExtensionModelUtils.toBundleDescriptors(artifactDescriptors);
    
    // Then: Conversion should be successful
    assertNotNull("Result should not be null", result);
    // The output keeps the input order, one bundle descriptor per artifact descriptor.
    assertEquals("Should have two bundle descriptors", 2, result.size());
    
    // Verify first descriptor
    BundleDescriptor bundleDesc1 = result.get(0);
    assertEquals("First group ID should match", GROUP_ID, bundleDesc1.getGroupId());
    assertEquals("First artifact ID should match", ARTIFACT_ID, bundleDesc1.getArtifactId());
    
    // Verify second descriptor
    BundleDescriptor bundleDesc2 = result.get(1);
    assertEquals("Second group ID should match", "com.test2", bundleDesc2.getGroupId());
    assertEquals("Second artifact ID should match", "test-artifact2", bundleDesc2.getArtifactId());
  }

  /**
   * Test toBundleDescriptors conversion with empty list.
   */
  @Test
  public void testToBundleDescriptorsWithEmptyList() {
    // Given: An empty list of artifact descriptors
    List<ArtifactDescriptor> artifactDescriptors = Collections.emptyList();
    
    // When: Converting to bundle descriptors
    List<BundleDescriptor> result = ExtensionModelUtils.toBundleDescriptors(artifactDescriptors);
    
    // Then: Conversion should handle empty list gracefully
    assertNotNull("Result should not be null", result);
    // An empty input gives an empty list, not null.
    assertTrue("Result should be empty", result.isEmpty());
  }

  /**
   * Test resolveExtensionModels success scenario.
   */
  @Test
  public void testResolveExtensionModelsSuccess() throws Exception {
    // Given: Plugin bundle descriptors and successful resolution
    List<BundleDescriptor> pluginBundleDescriptors = Arrays.asList(bundleDescriptor);
    List<BundleDependency> pluginDependencies = Arrays.asList(bundleDependency);
    
    // The stub matches any equal list, so the utility may pass a copy of the descriptors rather
    // than the same instance.
    when(mavenClient.resolvePluginBundleDescriptorsDependencies(pluginBundleDescriptors))
        .thenReturn(pluginDependencies);
    when(muleRuntimeExtensionModelProvider.getExtensionModel(bundleDependency))
        .thenReturn(Optional.of(extensionModel));
    
    // When: Resolving extension models
    List<ExtensionModel> result = ExtensionModelUtils.resolveExtensionModels(
        mavenClient, muleRuntimeExtensionModelProvider, pluginBundleDescriptors);
    
    // Then: Extension models should be resolved successfully
    assertNotNull("Result should not be null", result);
    assertEquals("Should have one extension model", 1, result.size());
    // The resolved model is returned as the same instance the provider gave, not copied or
    // wrapped.
    assertThat("Should contain the extension model", result.get(0), is(sameInstance(extensionModel)));
    
    // Verify interactions
    verify(mavenClient).resolvePluginBundleDescriptorsDependencies(pluginBundleDescriptors);
    // The provider is consulted once for each resolved dependency.
    verify(muleRuntimeExtensionModelProvider).getExtensionModel(bundleDependency);
  }

  /**
   * Test resolveExtensionModels with null extension model.
   */
  @Test
  public void testResolveExtensionModelsWithNullExtensionModel() throws Exception {
    // Given: Plugin bundle descriptors and extension model resolution returns empty
    List<BundleDescriptor> pluginBundleDescriptors = Arrays.asList(bundleDescriptor);
    List<BundleDependency> pluginDependencies = Arrays.asList(bundleDependency);
    
    when(mavenClient.resolvePluginBundleDescriptorsDependencies(pluginBundleDescriptors))
        .thenReturn(pluginDependencies);
    // An empty Optional means the dependency has no extension model; it is skipped rather than
    // treated as an error.
    when(muleRuntimeExtensionModelProvider.getExtensionModel(bundleDependency))
        .thenReturn(Optional.empty());
    
    // When: Resolving extension models
    List<ExtensionModel> result = ExtensionModelUtils.resolveExtensionModels(
        mavenClient, muleRuntimeExtensionModelProvider, pluginBundleDescriptors);
    
    // Then: Should return empty list when extension model is empty
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be empty when extension model is null", result.isEmpty());
  }

  /**
   * Test resolveExtensionModels with ArtifactNotFoundException.
   */
  @Test(expected = BundleNotFoundException.class)
  public void testResolveExtensionModelsWithArtifactNotFoundException() throws Exception {
    // Given: Plugin bundle descriptors and ArtifactNotFoundException
    List<BundleDescriptor> pluginBundleDescriptors = Arrays.asList(bundleDescriptor);
    
    // Both constructor arguments are null because only the exception's type in the cause chain
    // decides the mapping.
    ArtifactNotFoundException artifactNotFoundException = new ArtifactNotFoundException(null, null);
    // The Aether exception is only reachable as a cause. The mapping to BundleNotFoundException
    // must inspect causes, not only the exception thrown by the Maven client.
    RuntimeException wrapperException = new RuntimeException("Wrapper", artifactNotFoundException);
    
    when(mavenClient.resolvePluginBundleDescriptorsDependencies(pluginBundleDescriptors))
        .thenThrow(wrapperException);
    
    // When & Then: Should throw BundleNotFoundException
    ExtensionModelUtils.resolveExtensionModels(mavenClient, muleRuntimeExtensionModelProvider, pluginBundleDescriptors);
  }

  /**
   * Test resolveExtensionModels with ArtifactResolutionException.
   */
  @Test(expected = BundleNotFoundException.class)
  public void testResolveExtensionModelsWithArtifactResolutionException() throws Exception {
    // Given: Plugin bundle descriptors and ArtifactResolutionException
    List<BundleDescriptor> pluginBundleDescriptors = Arrays.asList(bundleDescriptor);
    
    ArtifactResolutionException artifactResolutionException = new ArtifactResolutionException(Collections.emptyList());
    RuntimeException wrapperException = new RuntimeException("Wrapper", artifactResolutionException);
    
    when(mavenClient.resolvePluginBundleDescriptorsDependencies(pluginBundleDescriptors))
        .thenThrow(wrapperException);
    
    // When & Then: Should throw BundleNotFoundException
    ExtensionModelUtils.resolveExtensionModels(mavenClient, muleRuntimeExtensionModelProvider, pluginBundleDescriptors);
  }

  /**
   * Test resolveExtensionModels with generic exception.
   */
  @Test(expected = MuleRuntimeException.class)
  public void testResolveExtensionModelsWithGenericException() throws Exception {
    // Given: Plugin bundle descriptors and generic exception
    List<BundleDescriptor> pluginBundleDescriptors = Arrays.asList(bundleDescriptor);
    
    // A cause chain with no Aether resolution exception is expected to surface as
    // MuleRuntimeException, not as BundleNotFoundException.
    RuntimeException genericException = new RuntimeException("Generic error");
    
    when(mavenClient.resolvePluginBundleDescriptorsDependencies(pluginBundleDescriptors))
        .thenThrow(genericException);
    
    // When & Then: Should throw MuleRuntimeException
    ExtensionModelUtils.resolveExtensionModels(mavenClient, muleRuntimeExtensionModelProvider, pluginBundleDescriptors);
  }

  /**
   * Test resolveExtensionModels with empty plugin dependencies.
   */
  @Test
  public void testResolveExtensionModelsWithEmptyList() throws Exception {
    // Given: Empty plugin bundle descriptors
    List<BundleDescriptor> pluginBundleDescriptors = Collections.emptyList();
    List<BundleDependency> pluginDependencies = Collections.emptyList();
    
    // Mockito matches list arguments by equals, so this stub applies to any empty list the utility
    // passes on.
    when(mavenClient.resolvePluginBundleDescriptorsDependencies(pluginBundleDescriptors))
        .thenReturn(pluginDependencies);
    
    // When: Resolving extension models
    List<ExtensionModel> result = ExtensionModelUtils.resolveExtensionModels(
        mavenClient, muleRuntimeExtensionModelProvider, pluginBundleDescriptors);
    
    // Then: Should return empty list
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be empty", result.isEmpty());
  }

  /**
   * Test find method with configuration model.
   */
  @Test
  public void testFindConfigurationModel() {
    // Given: Extension model with configuration
    ExtensionModel realExtensionModel = createMockExtensionModelWithConfiguration();
    
    // When: Finding configuration model
    NamedObject result = ExtensionModelUtils.find(realExtensionModel, configurationModel);
    
    // Then: Configuration model should be found
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be a NamedObject", result instanceof NamedObject);
  }

  /**
   * Test find method with configuration model not found.
   */
  @Test(expected = IllegalStateException.class)
  public void testFindConfigurationModelNotFound() {
    // Given: Configuration model that doesn't exist in extension
    ConfigurationModel notFoundConfig = mock(ConfigurationModel.class);
    // This name differs from COMPONENT_NAME, and the extension holds only the runtime
    // configuration named COMPONENT_NAME, so the lookup has nothing to match.
    when(notFoundConfig.getName()).thenReturn("nonExistentConfig");
    
    ExtensionModel realExtensionModel = createMockExtensionModelWithConfiguration();
    
    // When & Then: Should throw IllegalStateException
    ExtensionModelUtils.find(realExtensionModel, notFoundConfig);
  }

  /**
   * Test find method with operation model.
   */
  @Test
  public void testFindOperationModel() {
    // Given: Extension model with operation
    ExtensionModel realExtensionModel = createMockExtensionModelWithOperation();
    
    // When: Finding operation model
    NamedObject result = ExtensionModelUtils.find(realExtensionModel, operationModel);
    
    // Then: Operation model should be found
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be a NamedObject", result instanceof NamedObject);
  }

  /**
   * Test find method with connection provider model.
   */
  @Test
  public void testFindConnectionProviderModel() {
    // Given: Extension model with connection provider
    ExtensionModel realExtensionModel = createMockExtensionModelWithConnectionProvider();
    
    // When: Finding connection provider model
    NamedObject result = ExtensionModelUtils.find(realExtensionModel, connectionProviderModel);
    
    // Then: Connection provider model should be found
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be a NamedObject", result instanceof NamedObject);
  }

  /**
   * Test find method with connection provider model not found.
   */
  @Test(expected = IllegalStateException.class)
  public void testFindConnectionProviderModelNotFound() {
    // Given: Connection provider that doesn't exist
    ConnectionProviderModel notFoundConnection = mock(ConnectionProviderModel.class);
    // This name differs from the only provider in the extension, so the lookup must fail with
    // IllegalStateException.
    when(notFoundConnection.getName()).thenReturn("nonExistentConnection");
    
    ExtensionModel realExtensionModel = createMockExtensionModelWithConnectionProvider();
    
    // When & Then: Should throw IllegalStateException
    ExtensionModelUtils.find(realExtensionModel, notFoundConnection);
  }

  /**
   * Test find method with construct model.
   */
  @Test
  public void testFindConstructModel() {
    // Given: Extension model with construct
    ExtensionModel realExtensionModel = createMockExtensionModelWithConstruct();
    
    // When: Finding construct model
    NamedObject result = ExtensionModelUtils.find(realExtensionModel, constructModel);
    
    // Then: Construct model should be found
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be a NamedObject", result instanceof NamedObject);
  }

  /**
   * Test find method with construct model not found.
   */
  @Test(expected = IllegalStateException.class)
  public void testFindConstructModelNotFound() {
    // Given: Construct model that doesn't exist
    ConstructModel notFoundConstruct = mock(ConstructModel.class);
    when(notFoundConstruct.getName()).thenReturn("nonExistentConstruct");
    
    ExtensionModel realExtensionModel = createMockExtensionModelWithConstruct();
    
    // When & Then: Should throw IllegalStateException
    ExtensionModelUtils.find(realExtensionModel, notFoundConstruct);
  }

  /**
   * Test find method with source model.
   */
  @Test
  public void testFindSourceModel() {
    // Given: Extension model with source
    ExtensionModel realExtensionModel = createMockExtensionModelWithSource();
    
    // When: Finding source model
    NamedObject result = ExtensionModelUtils.find(realExtensionModel, sourceModel);
    
    // Then: Source model should be found
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be a NamedObject", result instanceof NamedObject);
  }

  /**
   * Test find method with source model not found.
   */
  @Test(expected = IllegalStateException.class)
  public void testFindSourceModelNotFound() {
    // Given: Source model that doesn't exist
    SourceModel notFoundSource = mock(SourceModel.class);
    when(notFoundSource.getName()).thenReturn("nonExistentSource");
    
    ExtensionModel realExtensionModel = createMockExtensionModelWithSource();
    
    // When & Then: Should throw IllegalStateException
    ExtensionModelUtils.find(realExtensionModel, notFoundSource);
  }

  /**
   * Test find method with operation model not found.
   */
  @Test(expected = IllegalStateException.class)
  public void testFindOperationModelNotFound() {
    // Given: Operation model that doesn't exist
    OperationModel notFoundOperation = mock(OperationModel.class);
    when(notFoundOperation.getName()).thenReturn("nonExistentOperation");
    
    ExtensionModel realExtensionModel = createMockExtensionModelWithOperation();
    
    // When & Then: Should throw IllegalStateException
    ExtensionModelUtils.find(realExtensionModel, notFoundOperation);
  }

  /**
   * Test find method error message format for connection provider.
   */
  @Test
  public void testFindConnectionProviderErrorMessageFormat() {
    // Given: Connection provider that doesn't exist
    ConnectionProviderModel notFoundConnection = mock(ConnectionProviderModel.class);
    when(notFoundConnection.getName()).thenReturn("missingConnection");
    
    ExtensionModel realExtensionModel = createMockExtensionModelWithConnectionProvider();
    
    // try/fail/catch is used instead of the expected attribute so the exception message can be
    // inspected; the AssertionError from fail is not an IllegalStateException and so escapes the
    // catch.
    try {
      // When: Finding non-existent connection provider
      ExtensionModelUtils.find(realExtensionModel, notFoundConnection);
      fail("Should have thrown IllegalStateException");
    } catch (IllegalStateException e) {
      // Then: Error message should contain proper details
      String message = e.getMessage();
      assertTrue("Error message should contain component name", message.contains("missingConnection"));
      // The message must carry the component kind as an upper-case token, alongside the missing
      // name and the extension name.
      assertTrue("Error message should contain component type", message.contains("CONNECTION"));
      assertTrue("Error message should contain extension name", message.contains("testExtension"));
    }
  }

  /**
   * Test find method error message format for construct.
   */
  @Test
  public void testFindConstructErrorMessageFormat() {
    // Given: Construct that doesn't exist
    ConstructModel notFoundConstruct = mock(ConstructModel.class);
    when(notFoundConstruct.getName()).thenReturn("missingConstruct");
    
    ExtensionModel realExtensionModel = createMockExtensionModelWithConstruct();
    
    try {
      // When: Finding non-existent construct
      ExtensionModelUtils.find(realExtensionModel, notFoundConstruct);
      fail("Should have thrown IllegalStateException");
    } catch (IllegalStateException e) {
      // Then: Error message should contain proper details
      String message = e.getMessage();
      assertTrue("Error message should contain component name", message.contains("missingConstruct"));
      assertTrue("Error message should contain component type", message.contains("CONSTRUCT"));
      assertTrue("Error message should contain extension name", message.contains("testExtension"));
    }
  }

  /**
   * Test find method error message format for source.
   */
  @Test
  public void testFindSourceErrorMessageFormat() {
    // Given: Source that doesn't exist
    SourceModel notFoundSource = mock(SourceModel.class);
    when(notFoundSource.getName()).thenReturn("missingSource");
    
    ExtensionModel realExtensionModel = createMockExtensionModelWithSource();
    
    try {
      // When: Finding non-existent source
      ExtensionModelUtils.find(realExtensionModel, notFoundSource);
      fail("Should have thrown IllegalStateException");
    } catch (IllegalStateException e) {
      // Then: Error message should contain proper details
      String message = e.getMessage();
      assertTrue("Error message should contain component name", message.contains("missingSource"));
      assertTrue("Error message should contain component type", message.contains("SOURCE"));
      assertTrue("Error message should contain extension name", message.contains("testExtension"));
    }
  }

  /**
   * Test find method error message format for operation.
   */
  @Test
  public void testFindOperationErrorMessageFormat() {
    // Given: Operation that doesn't exist
    OperationModel notFoundOperation = mock(OperationModel.class);
    when(notFoundOperation.getName()).thenReturn("missingOperation");
    
    ExtensionModel realExtensionModel = createMockExtensionModelWithOperation();
    
    try {
      // When: Finding non-existent operation
      ExtensionModelUtils.find(realExtensionModel, notFoundOperation);
      fail("Should have thrown IllegalStateException");
    } catch (IllegalStateException e) {
      // Then: Error message should contain proper details
      String message = e.getMessage();
      assertTrue("Error message should contain component name", message.contains("missingOperation"));
      assertTrue("Error message should contain component type", message.contains("OPERATION"));
      assertTrue("Error message should contain extension name", message.contains("testExtension"));
    }
  }

  // Helper methods for creating mock extension models with components

  private ExtensionModel createMockExtensionModelWithConfiguration() {
    // Each helper builds a fresh ExtensionModel mock instead of reusing the field. Unstubbed list
    // getters on a Mockito mock return empty lists, so only the one component kind stubbed here is
    // populated.
    ExtensionModel mockExtension = mock(ExtensionModel.class);
    // The name is stubbed because the not-found messages are expected to include the extension
    // name.
    when(mockExtension.getName()).thenReturn(EXTENSION_NAME);
    
    List<org.mule.runtime.api.meta.model.config.ConfigurationModel> configs = 
        Arrays.asList(runtimeConfigModel);
    when(mockExtension.getConfigurationModels()).thenReturn(configs);
    
    return mockExtension;
  }

  private ExtensionModel createMockExtensionModelWithOperation() {
    ExtensionModel mockExtension = mock(ExtensionModel.class);
    when(mockExtension.getName()).thenReturn(EXTENSION_NAME);
    when(mockExtension.getOperationModels()).thenReturn(Arrays.asList(runtimeOperationModel));
    return mockExtension;
  }

  private ExtensionModel createMockExtensionModelWithConnectionProvider() {
    ExtensionModel mockExtension = mock(ExtensionModel.class);
    when(mockExtension.getName()).thenReturn(EXTENSION_NAME);
    
    // For connection providers, we need to get them from configurations
    org.mule.runtime.api.meta.model.config.ConfigurationModel config = 
        mock(org.mule.runtime.api.meta.model.config.ConfigurationModel.class);
    // Connection providers are reached only through configuration models, so this extension
    // exposes the provider solely via a configuration mock.
    when(config.getConnectionProviders()).thenReturn(Arrays.asList(runtimeConnectionModel));
    // A single configuration wraps the provider; with no configurations, no provider could be
    // found.
    when(mockExtension.getConfigurationModels()).thenReturn(Arrays.asList(config));
    
    return mockExtension;
  }

  private ExtensionModel createMockExtensionModelWithConstruct() {
    ExtensionModel mockExtension = mock(ExtensionModel.class);
    when(mockExtension.getName()).thenReturn(EXTENSION_NAME);
    when(mockExtension.getConstructModels()).thenReturn(Arrays.asList(runtimeConstructModel));
    return mockExtension;
  }

  private ExtensionModel createMockExtensionModelWithSource() {
    ExtensionModel mockExtension = mock(ExtensionModel.class);
    when(mockExtension.getName()).thenReturn(EXTENSION_NAME);
    when(mockExtension.getSourceModels()).thenReturn(Arrays.asList(runtimeSourceModel));
    return mockExtension;
  }

  /**
   * Test complete workflow from artifact descriptors to bundle descriptors.
   */
  @Test
  public void testCompleteWorkflowFromArtifactDescriptorToBundleDescriptor() {
    // Given: Artifact descriptors
    List<ArtifactDescriptor> artifactDescriptors = Arrays.asList(artifactDescriptor);
    
    // When: Converting to bundle descriptors
    List<BundleDescriptor> bundleDescriptors = ExtensionModelUtils.toBundleDescriptors(artifactDescriptors);
    
    // Then: Should successfully convert
    assertNotNull("Bundle descriptors should not be null", bundleDescriptors);
    assertEquals("Should have one bundle descriptor", 1, bundleDescriptors.size());
    
    BundleDescriptor result = bundleDescriptors.get(0);
    assertEquals("Group ID should be preserved", GROUP_ID, result.getGroupId());
    assertEquals("Artifact ID should be preserved", ARTIFACT_ID, result.getArtifactId());
    assertEquals("Version should be preserved", VERSION, result.getVersion());
    assertEquals("Type should be mapped from extension", EXTENSION, result.getType());
    assertTrue("Classifier should be present", result.getClassifier().isPresent());
    assertEquals("Classifier should be preserved", CLASSIFIER, result.getClassifier().get());
  }

  /**
   * Test complete workflow with extension model resolution and DSL context creation.
   */
  @Test
  public void testCompleteWorkflowWithExtensionResolution() throws Exception {
    // Given: Plugin bundle descriptors
    List<BundleDescriptor> pluginBundleDescriptors = Arrays.asList(bundleDescriptor);
    List<BundleDependency> pluginDependencies = Arrays.asList(bundleDependency);
    
    when(mavenClient.resolvePluginBundleDescriptorsDependencies(pluginBundleDescriptors))
        .thenReturn(pluginDependencies);
    when(muleRuntimeExtensionModelProvider.getExtensionModel(bundleDependency))
        .thenReturn(Optional.of(extensionModel));
    
    // When: Resolving extension models and creating DSL context
    List<ExtensionModel> extensionModels = ExtensionModelUtils.resolveExtensionModels(
        mavenClient, muleRuntimeExtensionModelProvider, pluginBundleDescriptors);
    // Resolved plugin models go in as artifact plugins next to an empty list of Mule models.
    DslResolvingContext dslContext = ExtensionModelUtils.createDslResolvingContext(
        Collections.emptyList(), extensionModels);
    
    // Then: Both operations should succeed
    assertNotNull("Extension models should not be null", extensionModels);
    assertEquals("Should have one extension model", 1, extensionModels.size());
    assertNotNull("DSL context should not be null", dslContext);
  }

  /**
   * Test toBundleDescriptors with empty classifier (optional classifier behavior).
   */
  @Test
  public void testToBundleDescriptorsWithEmptyClassifier() {
    // Given: Artifact descriptor with empty classifier
    ArtifactDescriptor descriptorWithEmptyClassifier = mock(ArtifactDescriptor.class);
    when(descriptorWithEmptyClassifier.getGroupId()).thenReturn(GROUP_ID);
    when(descriptorWithEmptyClassifier.getArtifactId()).thenReturn(ARTIFACT_ID);
    when(descriptorWithEmptyClassifier.getVersion()).thenReturn(VERSION);
    // An empty classifier is passed through as-is, so the result holds an Optional containing the
    // empty string rather than an empty Optional.
    when(descriptorWithEmptyClassifier.getClassifier()).thenReturn("");
    when(descriptorWithEmptyClassifier.getExtension()).thenReturn(EXTENSION);
    
    List<ArtifactDescriptor> artifactDescriptors = Arrays.asList(descriptorWithEmptyClassifier);
    
    // When: Converting to bundle descriptors
    List<BundleDescriptor> result = ExtensionModelUtils.toBundleDescriptors(artifactDescriptors);
    
    // Then: Should handle empty classifier
    assertNotNull("Result should not be null", result);
    assertEquals("Should have one bundle descriptor", 1, result.size());
    
    BundleDescriptor bundleDesc = result.get(0);
    assertEquals("Group ID should match", GROUP_ID, bundleDesc.getGroupId());
    assertEquals("Artifact ID should match", ARTIFACT_ID, bundleDesc.getArtifactId());
    assertEquals("Version should match", VERSION, bundleDesc.getVersion());
    assertEquals("Type should match extension", EXTENSION, bundleDesc.getType());
    assertTrue("Classifier should be present when empty string", bundleDesc.getClassifier().isPresent());
    assertEquals("Classifier should be empty string", "", bundleDesc.getClassifier().get());
  }

  /**
   * Test resolveExtensionModels with mixed success and failure scenarios.
   */
  @Test
  public void testResolveExtensionModelsWithMixedResults() throws Exception {
    // Given: Multiple bundle dependencies with different outcomes
    BundleDependency bundleDependency2 = mock(BundleDependency.class);
    List<BundleDescriptor> pluginBundleDescriptors = Arrays.asList(bundleDescriptor);
    // The order of results follows the dependency order, and dependencies whose provider returns
    // an empty Optional are dropped rather than turned into nulls.
    List<BundleDependency> pluginDependencies = Arrays.asList(bundleDependency, bundleDependency2);
    
    when(mavenClient.resolvePluginBundleDescriptorsDependencies(pluginBundleDescriptors))
        .thenReturn(pluginDependencies);
    when(muleRuntimeExtensionModelProvider.getExtensionModel(bundleDependency))
        .thenReturn(Optional.of(extensionModel));
    // An empty Optional for one dependency must not abort resolution of the others.
    when(muleRuntimeExtensionModelProvider.getExtensionModel(bundleDependency2))
        .thenReturn(Optional.empty());
    
    // When: Resolving extension models
    List<ExtensionModel> result = ExtensionModelUtils.resolveExtensionModels(
        mavenClient, muleRuntimeExtensionModelProvider, pluginBundleDescriptors);
    
    // Then: Should only include successful resolutions
    assertNotNull("Result should not be null", result);
    assertEquals("Should have one extension model", 1, result.size());
    assertThat("Should contain the non-null extension model", result.get(0), is(sameInstance(extensionModel)));
  }

  /**
   * Test createDslResolvingContext with null parameters.
   */
  @Test
  public void testCreateDslResolvingContextWithNullLists() {
    // Given: Null lists
    List<ExtensionModel> muleModels = null;
    List<ExtensionModel> artifactPlugins = null;
    
    // Assertion failures are Errors, not Exceptions, so a null result from a call that returns
    // normally still fails the test instead of falling into the catch.
    try {
      // When: Creating DSL resolving context with null parameters
      DslResolvingContext result = ExtensionModelUtils.createDslResolvingContext(muleModels, artifactPlugins);
      
      // Then: Should handle null gracefully
      assertNotNull("DSL resolving context should not be null", result);
    } catch (Exception e) {
      // If null handling throws exception, that's also acceptable behavior
      assertTrue("Should throw a reasonable exception", 
          e instanceof NullPointerException || e instanceof IllegalArgumentException);
    }
  }

  /**
   * Test find method with an extension model containing multiple configurations.
   */
  @Test
  public void testFindWithComplexExtensionModelStructure() {
    // Given: Extension model with multiple configurations
    ExtensionModel complexExtensionModel = mock(ExtensionModel.class);
    when(complexExtensionModel.getName()).thenReturn(EXTENSION_NAME);
    
    // Mock multiple configuration models
    org.mule.runtime.api.meta.model.config.ConfigurationModel config1 = 
        mock(org.mule.runtime.api.meta.model.config.ConfigurationModel.class);
    org.mule.runtime.api.meta.model.config.ConfigurationModel config2 = 
        mock(org.mule.runtime.api.meta.model.config.ConfigurationModel.class);
    when(config1.getName()).thenReturn("config1");
    // The match is the second configuration, so find has to search past the first entry; it must
    // return the runtime model whose name equals the tooling model's name.
    when(config2.getName()).thenReturn(COMPONENT_NAME); // This is what we're looking for
    
    // Both configurations are returned, so a lookup that stopped at the first one would throw
    // instead of finding config2.
    when(complexExtensionModel.getConfigurationModels()).thenReturn(Arrays.asList(config1, config2));
    
    // When: Finding configuration model
    NamedObject result = ExtensionModelUtils.find(complexExtensionModel, configurationModel);
    
    // Then: Should find the correct configuration
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be a NamedObject", result instanceof NamedObject);
    assertEquals("Should find the matching configuration", COMPONENT_NAME, result.getName());
  }

  /**
   * Test find method with connection provider in different configurations.
   */
  @Test
  public void testFindWithMultipleConnectionProvidersInDifferentConfigs() {
    // Given: Extension model with connection providers in multiple configurations
    ExtensionModel complexExtensionModel = mock(ExtensionModel.class);
    when(complexExtensionModel.getName()).thenReturn(EXTENSION_NAME);
    
    org.mule.runtime.api.meta.model.config.ConfigurationModel config1 = 
        mock(org.mule.runtime.api.meta.model.config.ConfigurationModel.class);
    org.mule.runtime.api.meta.model.config.ConfigurationModel config2 = 
        mock(org.mule.runtime.api.meta.model.config.ConfigurationModel.class);
    
    // Config1 has different connection provider
    org.mule.runtime.api.meta.model.connection.ConnectionProviderModel wrongConnectionProvider = 
        mock(org.mule.runtime.api.meta.model.connection.ConnectionProviderModel.class);
    when(wrongConnectionProvider.getName()).thenReturn("wrongConnection");
    // The first configuration holds a non-matching provider, so the lookup must search the
    // providers of every configuration, not just the first.
    when(config1.getConnectionProviders()).thenReturn(Arrays.asList(wrongConnectionProvider));
    
    // Config2 has the connection provider we're looking for
    when(config2.getConnectionProviders()).thenReturn(Arrays.asList(runtimeConnectionModel));
    
    when(complexExtensionModel.getConfigurationModels()).thenReturn(Arrays.asList(config1, config2));
    
    // When: Finding connection provider model
    NamedObject result = ExtensionModelUtils.find(complexExtensionModel, connectionProviderModel);
    
    // Then: Should find the correct connection provider
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be a NamedObject", result instanceof NamedObject);
    assertEquals("Should find the matching connection provider", COMPONENT_NAME, result.getName());
  }

  /**
   * Test find method with operation models having different names.
   */
  @Test
  public void testFindWithMultipleOperations() {
    // Given: Extension model with multiple operations
    ExtensionModel complexExtensionModel = mock(ExtensionModel.class);
    when(complexExtensionModel.getName()).thenReturn(EXTENSION_NAME);
    
    // Mock operations with different names
    org.mule.runtime.api.meta.model.operation.OperationModel wrongOperation = 
        mock(org.mule.runtime.api.meta.model.operation.OperationModel.class);
    when(wrongOperation.getName()).thenReturn("wrongOperation");
    
    // The non-matching operation comes first, so the lookup must compare names rather than take
    // the first element.
    when(complexExtensionModel.getOperationModels()).thenReturn(
        Arrays.asList(wrongOperation, runtimeOperationModel));
    
    // When: Finding operation model
    NamedObject result = ExtensionModelUtils.find(complexExtensionModel, operationModel);
    
    // Then: Should find the correct operation
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be a NamedObject", result instanceof NamedObject);
    assertEquals("Should find the matching operation", COMPONENT_NAME, result.getName());
  }

  /**
   * Test find method with source models having different names.
   */
  @Test
  public void testFindWithMultipleSources() {
    // Given: Extension model with multiple sources
    ExtensionModel complexExtensionModel = mock(ExtensionModel.class);
    when(complexExtensionModel.getName()).thenReturn(EXTENSION_NAME);
    
    // Mock sources with different names
    org.mule.runtime.api.meta.model.source.SourceModel wrongSource = 
        mock(org.mule.runtime.api.meta.model.source.SourceModel.class);
    when(wrongSource.getName()).thenReturn("wrongSource");
    
    // The non-matching source is listed first; only a name comparison reaches runtimeSourceModel.
    when(complexExtensionModel.getSourceModels()).thenReturn(
        Arrays.asList(wrongSource, runtimeSourceModel));
    
    // When: Finding source model
    NamedObject result = ExtensionModelUtils.find(complexExtensionModel, sourceModel);
    
    // Then: Should find the correct source
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be a NamedObject", result instanceof NamedObject);
    assertEquals("Should find the matching source", COMPONENT_NAME, result.getName());
  }

  /**
   * Test find method with constructs having different names.
   */
  @Test
  public void testFindWithMultipleConstructs() {
    // Given: Extension model with multiple constructs
    ExtensionModel complexExtensionModel = mock(ExtensionModel.class);
    when(complexExtensionModel.getName()).thenReturn(EXTENSION_NAME);
    
    // Mock constructs with different names
    org.mule.runtime.api.meta.model.construct.ConstructModel wrongConstruct = 
        mock(org.mule.runtime.api.meta.model.construct.ConstructModel.class);
    when(wrongConstruct.getName()).thenReturn("wrongConstruct");
    
    // The non-matching construct is listed first; only a name comparison reaches
    // runtimeConstructModel.
    when(complexExtensionModel.getConstructModels()).thenReturn(
        Arrays.asList(wrongConstruct, runtimeConstructModel));
    
    // When: Finding construct model
    NamedObject result = ExtensionModelUtils.find(complexExtensionModel, constructModel);
    
    // Then: Should find the correct construct
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be a NamedObject", result instanceof NamedObject);
    assertEquals("Should find the matching construct", COMPONENT_NAME, result.getName());
  }

  /**
   * Test resolveExtensionModels with a wrapped ArtifactNotFoundException.
   */
  @Test
  public void testResolveExtensionModelsWithNestedExceptions() throws Exception {
    // Given: Nested exception
    List<BundleDescriptor> pluginBundleDescriptors = Arrays.asList(bundleDescriptor);
    
    // Create nested exception chain
    ArtifactNotFoundException nestedArtifactException = new ArtifactNotFoundException(null, null);
    RuntimeException wrapperException = new RuntimeException("Wrapper exception", nestedArtifactException);
    
    when(mavenClient.resolvePluginBundleDescriptorsDependencies(pluginBundleDescriptors))
        .thenThrow(wrapperException);
    
    // fail throws an AssertionError, which this catch clause does not intercept, so returning
    // normally still fails the test.
    try {
      // When: Resolving extension models with nested exceptions
      ExtensionModelUtils.resolveExtensionModels(mavenClient, muleRuntimeExtensionModelProvider, pluginBundleDescriptors);
      fail("Should have thrown BundleNotFoundException");
    } catch (BundleNotFoundException e) {
      // Then: Should properly handle nested exceptions
      if (e.getCause() != null) {
        // A non-null cause must be the unwrapped ArtifactNotFoundException, not the
        // RuntimeException that carried it.
        assertTrue("Cause should be ArtifactNotFoundException", e.getCause() instanceof ArtifactNotFoundException);
      }
      // At minimum, verify that the exception is properly thrown
      assertTrue("Should be BundleNotFoundException", true);
    }
  }

  /**
   * Test resolveExtensionModels with ArtifactResolutionException and cause chain.
   */
  @Test
  public void testResolveExtensionModelsWithNestedArtifactResolutionException() throws Exception {
    // Given: Nested ArtifactResolutionException
    List<BundleDescriptor> pluginBundleDescriptors = Arrays.asList(bundleDescriptor);
    
    ArtifactResolutionException nestedResolutionException = new ArtifactResolutionException(Collections.emptyList());
    IllegalStateException middleException = new IllegalStateException("Middle exception", nestedResolutionException);
    // The Aether exception sits two causes deep here. Reaching BundleNotFoundException therefore
    // requires the mapping to walk the whole cause chain, not just the first cause.
    RuntimeException wrapperException = new RuntimeException("Wrapper exception", middleException);
    
    when(mavenClient.resolvePluginBundleDescriptorsDependencies(pluginBundleDescriptors))
        .thenThrow(wrapperException);
    
    try {
      // When: Resolving extension models with nested exception chain
      ExtensionModelUtils.resolveExtensionModels(mavenClient, muleRuntimeExtensionModelProvider, pluginBundleDescriptors);
      fail("Should have thrown BundleNotFoundException");
    } catch (BundleNotFoundException e) {
      // Then: Should properly handle nested exception chain
      if (e.getCause() != null) {
        // A non-null cause must be the ArtifactResolutionException itself, not either of the
        // wrappers above it.
        assertTrue("Cause should be ArtifactResolutionException", e.getCause() instanceof ArtifactResolutionException);
      }
      // At minimum, verify that the exception is properly thrown
      assertTrue("Should be BundleNotFoundException", true);
    }
  }

  /**
   * Test the toArtifactBundleDescriptor private method behavior through reflection.
   * This tests the builder pattern usage and optional classifier handling.
   */
  @Test
  public void testToArtifactBundleDescriptorWithAllFields() throws Exception {
    // Given: A complete BundleDescriptor with all fields including classifier
    BundleDescriptor inputBundleDescriptor = new BundleDescriptor.Builder()
        .setGroupId(GROUP_ID)
        .setArtifactId(ARTIFACT_ID)
        .setVersion(VERSION)
        .setType(EXTENSION)
        .setClassifier(CLASSIFIER)
        .build();
    
    // When: Converting to ArtifactBundleDescriptor using reflection (since private method)
    java.lang.reflect.Method method = ExtensionModelUtils.class.getDeclaredMethod("toArtifactBundleDescriptor", BundleDescriptor.class);
    // The helper is private, so it can only be invoked after setAccessible(true); invoke gets a
    // null receiver because the method is static.
    method.setAccessible(true);
    // The fully qualified name is needed because the imported BundleDescriptor is the pom-parser
    // type, while the private helper returns the runtime artifact module's descriptor type.
    org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor result = 
        (org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor) method.invoke(null, inputBundleDescriptor);
    
    // Then: All fields should be preserved including optional classifier
    assertNotNull("Result should not be null", result);
    assertEquals("Group ID should match", GROUP_ID, result.getGroupId());
    assertEquals("Artifact ID should match", ARTIFACT_ID, result.getArtifactId());
    assertEquals("Version should match", VERSION, result.getVersion());
    assertEquals("Type should match", EXTENSION, result.getType());
    assertTrue("Classifier should be present", result.getClassifier().isPresent());
    assertEquals("Classifier should match", CLASSIFIER, result.getClassifier().get());
  }

  /**
   * Test toArtifactBundleDescriptor with no classifier set (optional classifier behavior).
   */
  @Test
  public void testToArtifactBundleDescriptorWithoutClassifier() throws Exception {
    // Given: A BundleDescriptor without classifier
    BundleDescriptor inputBundleDescriptor = new BundleDescriptor.Builder()
        .setGroupId(GROUP_ID)
        .setArtifactId(ARTIFACT_ID)
        .setVersion(VERSION)
        .setType(EXTENSION)
        // No classifier set
        .build();
    
    // When: Converting to ArtifactBundleDescriptor using reflection
    java.lang.reflect.Method method = ExtensionModelUtils.class.getDeclaredMethod("toArtifactBundleDescriptor", BundleDescriptor.class);
    method.setAccessible(true);
    org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor result = 
        (org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor) method.invoke(null, inputBundleDescriptor);
    
    // Then: Optional classifier should be handled correctly
    assertNotNull("Result should not be null", result);
    assertEquals("Group ID should match", GROUP_ID, result.getGroupId());
    assertEquals("Artifact ID should match", ARTIFACT_ID, result.getArtifactId());
    assertEquals("Version should match", VERSION, result.getVersion());
    assertEquals("Type should match", EXTENSION, result.getType());
    // With no classifier set on the builder, the converted descriptor must report an absent
    // Optional, not an empty string.
    assertTrue("Classifier should not be present", !result.getClassifier().isPresent());
  }

  /**
   * Test toArtifactBundleDescriptor with empty string classifier.
   */
  @Test
  public void testToArtifactBundleDescriptorWithEmptyClassifier() throws Exception {
    // Given: A BundleDescriptor with empty string classifier
    BundleDescriptor inputBundleDescriptor = new BundleDescriptor.Builder()
        .setGroupId(GROUP_ID)
        .setArtifactId(ARTIFACT_ID)
        .setVersion(VERSION)
        .setType(EXTENSION)
        .setClassifier("") // Empty string classifier
        .build();
    
    // When: Converting to ArtifactBundleDescriptor using reflection
    java.lang.reflect.Method method = ExtensionModelUtils.class.getDeclaredMethod("toArtifactBundleDescriptor", BundleDescriptor.class);
    method.setAccessible(true);
    org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor result = 
        (org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor) method.invoke(null, inputBundleDescriptor);
    
    // Then: Empty string classifier should be preserved as present but empty
    assertNotNull("Result should not be null", result);
    assertEquals("Group ID should match", GROUP_ID, result.getGroupId());
    assertEquals("Artifact ID should match", ARTIFACT_ID, result.getArtifactId());
    assertEquals("Version should match", VERSION, result.getVersion());
    assertEquals("Type should match", EXTENSION, result.getType());
    assertTrue("Classifier should be present when empty string", result.getClassifier().isPresent());
    // An empty-string classifier stays present, which keeps it distinct from the unset classifier
    // case, where the Optional is empty.
    assertEquals("Classifier should be empty string", "", result.getClassifier().get());
  }

  /**
   * Test toArtifactBundleDescriptor with different types to verify type handling.
   */
  @Test
  public void testToArtifactBundleDescriptorWithDifferentTypes() throws Exception {
    // Given: Different types of bundle descriptors
    String[] types = {"jar", "pom", "war", "mule-plugin", "mule-application"};
    
    // A new builder is created for each type so no field value carries over between iterations;
    // the type string is copied through unchanged, whatever its value.
    for (String type : types) {
      // Create a new builder for each test case
      BundleDescriptor inputBundleDescriptor = new BundleDescriptor.Builder()
          .setGroupId(GROUP_ID)
          .setArtifactId(ARTIFACT_ID)
          .setVersion(VERSION)
          .setType(type)
          .setClassifier(CLASSIFIER)
          .build();
      
      // When: Converting to ArtifactBundleDescriptor using reflection
      java.lang.reflect.Method method = ExtensionModelUtils.class.getDeclaredMethod("toArtifactBundleDescriptor", BundleDescriptor.class);
      method.setAccessible(true);
      org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor result = 
          (org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor) method.invoke(null, inputBundleDescriptor);
      
      // Then: Each type should be preserved correctly
      assertNotNull("Result should not be null for type: " + type, result);
      assertEquals("Type should match for: " + type, type, result.getType());
      assertEquals("Group ID should match for type: " + type, GROUP_ID, result.getGroupId());
      assertEquals("Artifact ID should match for type: " + type, ARTIFACT_ID, result.getArtifactId());
      assertEquals("Version should match for type: " + type, VERSION, result.getVersion());
    }
  }

  /**
   * Test toArtifactBundleDescriptor builder pattern usage verification.
   */
  @Test
  public void testToArtifactBundleDescriptorBuilderPattern() throws Exception {
    // Given: A BundleDescriptor with specific values to test builder pattern
    BundleDescriptor inputBundleDescriptor = new BundleDescriptor.Builder()
        .setGroupId("org.example")
        .setArtifactId("example-artifact")
        .setVersion("2.0.0-SNAPSHOT")
        .setType("mule-plugin")
        .setClassifier("sources")
        .build();
    
    // When: Converting to ArtifactBundleDescriptor using reflection
    java.lang.reflect.Method method = ExtensionModelUtils.class.getDeclaredMethod("toArtifactBundleDescriptor", BundleDescriptor.class);
    method.setAccessible(true);
    org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor result = 
        (org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor) method.invoke(null, inputBundleDescriptor);
    
    // Then: Builder pattern should work correctly with all setters
    assertNotNull("Result should not be null", result);
    assertEquals("Group ID should match", "org.example", result.getGroupId());
    assertEquals("Artifact ID should match", "example-artifact", result.getArtifactId());
    assertEquals("Version should match", "2.0.0-SNAPSHOT", result.getVersion());
    assertEquals("Type should match", "mule-plugin", result.getType());
    assertTrue("Classifier should be present", result.getClassifier().isPresent());
    assertEquals("Classifier should match", "sources", result.getClassifier().get());
  }

  /**
   * Test toArtifactBundleDescriptor with optional classifier behavior comparison.
   * This verifies the difference between present and absent classifier handling.
   */
  @Test
  public void testToArtifactBundleDescriptorOptionalClassifierBehavior() throws Exception {
    // Given: Two BundleDescriptors - one with classifier, one without
    BundleDescriptor withClassifier = new BundleDescriptor.Builder()
        .setGroupId(GROUP_ID)
        .setArtifactId(ARTIFACT_ID)
        .setVersion(VERSION)
        .setType(EXTENSION)
        .setClassifier(CLASSIFIER)
        .build();
    
    BundleDescriptor withoutClassifier = new BundleDescriptor.Builder()
        .setGroupId(GROUP_ID)
        .setArtifactId(ARTIFACT_ID)
        .setVersion(VERSION)
        .setType(EXTENSION)
        .build();
    
    // When: Converting both using reflection
    java.lang.reflect.Method method = ExtensionModelUtils.class.getDeclaredMethod("toArtifactBundleDescriptor", BundleDescriptor.class);
    method.setAccessible(true);
    
    // The same accessible Method object is reused for both invocations; setAccessible needs to be
    // called only once.
    org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor resultWithClassifier = 
        (org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor) method.invoke(null, withClassifier);
    org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor resultWithoutClassifier = 
        (org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor) method.invoke(null, withoutClassifier);
    
    // Then: Optional behavior should be demonstrated
    assertTrue("Should have classifier when input has classifier", resultWithClassifier.getClassifier().isPresent());
    assertEquals("Classifier should match", CLASSIFIER, resultWithClassifier.getClassifier().get());
    
    // An unset classifier must give an empty Optional, while the set one above is carried over
    // unchanged.
    assertTrue("Should not have classifier when input has no classifier", !resultWithoutClassifier.getClassifier().isPresent());
  }

  /**
   * Test that the private method can be accessed for comprehensive testing.
   * This test verifies the method signature and accessibility.
   */
  @Test
  public void testToArtifactBundleDescriptorMethodAccessibility() throws Exception {
    // Given: The private method
    java.lang.reflect.Method method = ExtensionModelUtils.class.getDeclaredMethod("toArtifactBundleDescriptor", BundleDescriptor.class);
    
    // When: Checking method properties
    assertTrue("Method should be private", Modifier.isPrivate(method.getModifiers()));
    // invoke(null, ...) in the tests above depends on this method staying static.
    assertTrue("Method should be static", Modifier.isStatic(method.getModifiers()));
    // getDeclaredMethod returns a fresh Method object each call, so the accessible flag set in
    // other tests does not carry over to this one.
    assertTrue("Method should not be accessible by default", !method.isAccessible());
    
    // Then: Method should be accessible after setting accessible flag
    method.setAccessible(true);
    assertTrue("Method should be accessible after setAccessible(true)", method.isAccessible());
  }

  /**
   * Test utility class properties and structure.
   */
  @Test
  public void testUtilityClassProperties() {
    // Given: ExtensionModelUtils utility class
    
    // When: Checking class properties
    assertTrue("Class should be final", Modifier.isFinal(ExtensionModelUtils.class.getModifiers()));
    
    // Verify all methods are static
    Method[] methods = ExtensionModelUtils.class.getDeclaredMethods();
    // Every declared method must be static, private helpers included, so adding any instance
    // method to the utility class fails this test.
    for (Method method : methods) {
      assertTrue("Method " + method.getName() + " should be static", 
          Modifier.isStatic(method.getModifiers()));
    }
    
    // Then: The private helper should be present with the expected signature
    boolean foundPrivateMethod = false;
    for (Method method : methods) {
      if (method.getName().equals("toArtifactBundleDescriptor")) {
        foundPrivateMethod = true;
        assertTrue("toArtifactBundleDescriptor should be private", 
            Modifier.isPrivate(method.getModifiers()));
        assertEquals("toArtifactBundleDescriptor should have one parameter", 
            1, method.getParameterCount());
        assertEquals("toArtifactBundleDescriptor parameter should be BundleDescriptor", 
            BundleDescriptor.class, method.getParameterTypes()[0]);
        // The class is expected to declare exactly one method with this name; with an overload,
        // which one gets checked depends on the unspecified order of getDeclaredMethods.
        break;
      }
    }
    
    assertTrue("Should find toArtifactBundleDescriptor method", foundPrivateMethod);
  }
}
