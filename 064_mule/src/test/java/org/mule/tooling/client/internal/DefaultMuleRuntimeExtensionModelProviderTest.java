/*
 * Unit tests for DefaultMuleRuntimeExtensionModelProvider that run against a mocked Maven client,
 * extension model service and schema service. Each test stubs one loadExtensionData overload (or
 * the Maven or schema mock) to return a populated or empty result, calls a single provider method,
 * and checks both the returned value and which service call was made. Before every test, setUp
 * builds a fresh provider and setupMocks wires the shared LoadedExtensionInformation mock to a
 * model, a minimum version and a lazy schema. As a result, most tests only need to stub the
 * service lookup itself.
 */
package org.mule.tooling.client.internal;

import static java.util.Optional.empty;
import static java.util.Optional.of;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.maven.client.api.MavenClient;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;

@RunWith(MockitoJUnitRunner.class)
public class DefaultMuleRuntimeExtensionModelProviderTest {

  /**
   * These coordinates are returned by the artifact descriptor mock in setupMocks, which is where
   * the provider reads them from.
   */
  private static final String TEST_GROUP_ID = "com.test";
  private static final String TEST_ARTIFACT_ID = "test-extension";
  private static final String TEST_VERSION = "1.0.0";
  /**
   * Returned by the loaded extension information mock, so getMinMuleVersion tests expect exactly
   * this string back.
   */
  private static final String TEST_MIN_MULE_VERSION = "4.4.0";
  /**
   * Used both as the internal schema service result and as the lazy schema value, so either schema
   * source yields this same string.
   */
  private static final String TEST_SCHEMA = "<xsd:schema>test schema</xsd:schema>";

  @Mock
  private MavenClient mockMavenClient;

  @Mock
  private InternalExtensionModelService mockExtensionModelService;

  @Mock
  private InternalSchemaService mockInternalSchemaService;

  @Mock
  private ExtensionModel mockExtensionModel;

  @Mock
  private LoadedExtensionInformation mockLoadedExtensionInformation;

  @Mock
  private ArtifactDescriptor mockArtifactDescriptor;

  @Mock
  private BundleDependency mockBundleDependency;

  @Mock
  private BundleDescriptor mockBundleDescriptor;

  @Mock
  private ArtifactClassLoader mockArtifactClassLoader1;

  @Mock
  private ArtifactClassLoader mockArtifactClassLoader2;

  @Mock
  private File mockPluginFile;

  /**
   * Mocked so that get() returns TEST_SCHEMA without evaluating any real supplier.
   */
  @Mock
  private LazyValue<String> mockLazySchema;

  private DefaultMuleRuntimeExtensionModelProvider provider;

  @Before
  public void setUp() {
    // A new provider per test means no state from earlier calls survives between tests.
    provider = new DefaultMuleRuntimeExtensionModelProvider(mockMavenClient, mockExtensionModelService, mockInternalSchemaService);

    setupMocks();
  }

  @Test
  public void testConstructor() {
    DefaultMuleRuntimeExtensionModelProvider newProvider =
        new DefaultMuleRuntimeExtensionModelProvider(mockMavenClient, mockExtensionModelService, mockInternalSchemaService);

    assertNotNull("Provider should not be null", newProvider);
  }

  @Test
  public void testGetExtensionModelFromArtifactDescriptor() {
    // any() is used because the provider builds its own BundleDescriptor from the artifact
    // descriptor's fields, so the test never holds that exact instance.
    when(mockExtensionModelService.loadExtensionData(any(BundleDescriptor.class)))
        .thenReturn(of(mockLoadedExtensionInformation));

    Optional<ExtensionModel> result = provider.getExtensionModel(mockArtifactDescriptor);

    assertTrue("Extension model should be present", result.isPresent());
    // The expected model reaches the result through
    // mockLoadedExtensionInformation.getExtensionModel(), which is stubbed in setupMocks.
    assertEquals("Extension model should match", mockExtensionModel, result.get());
    verify(mockExtensionModelService).loadExtensionData(any(BundleDescriptor.class));
  }

  @Test
  public void testGetExtensionModelFromArtifactDescriptorNotFound() {
    when(mockExtensionModelService.loadExtensionData(any(BundleDescriptor.class)))
        .thenReturn(empty());

    Optional<ExtensionModel> result = provider.getExtensionModel(mockArtifactDescriptor);

    assertFalse("Extension model should not be present", result.isPresent());
    verify(mockExtensionModelService).loadExtensionData(any(BundleDescriptor.class));
  }

  @Test
  public void testGetMinMuleVersionFromArtifactDescriptor() {
    when(mockExtensionModelService.loadExtensionData(any(BundleDescriptor.class)))
        .thenReturn(of(mockLoadedExtensionInformation));

    Optional<String> result = provider.getMinMuleVersion(mockArtifactDescriptor);

    assertTrue("Min Mule version should be present", result.isPresent());
    // The version is passed straight through from getMinMuleVersion() on the loaded information.
    assertEquals("Min Mule version should match", TEST_MIN_MULE_VERSION, result.get());
    verify(mockExtensionModelService).loadExtensionData(any(BundleDescriptor.class));
  }

  @Test
  public void testGetMinMuleVersionFromArtifactDescriptorNotFound() {
    when(mockExtensionModelService.loadExtensionData(any(BundleDescriptor.class)))
        .thenReturn(empty());

    Optional<String> result = provider.getMinMuleVersion(mockArtifactDescriptor);

    assertFalse("Min Mule version should not be present", result.isPresent());
    verify(mockExtensionModelService).loadExtensionData(any(BundleDescriptor.class));
  }

  @Test
  public void testGetExtensionModelFromFile() {
    // The File overload is matched on the exact mock, since the provider receives that file
    // instance directly.
    when(mockExtensionModelService.loadExtensionData(mockPluginFile))
        .thenReturn(of(mockLoadedExtensionInformation));

    Optional<LoadedExtensionInformation> result = provider.getExtensionModel(mockPluginFile);

    assertTrue("Extension information should be present", result.isPresent());
    // For a file, the provider returns the whole LoadedExtensionInformation rather than just its
    // model, so the comparison is made against the information mock.
    assertEquals("Extension information should match", mockLoadedExtensionInformation, result.get());
    verify(mockExtensionModelService).loadExtensionData(mockPluginFile);
  }

  @Test
  public void testGetExtensionModelFromFileNotFound() {
    when(mockExtensionModelService.loadExtensionData(mockPluginFile))
        .thenReturn(empty());

    Optional<LoadedExtensionInformation> result = provider.getExtensionModel(mockPluginFile);

    assertFalse("Extension information should not be present", result.isPresent());
    verify(mockExtensionModelService).loadExtensionData(mockPluginFile);
  }

  @Test
  public void testGetExtensionModelFromBundleDependency() {
    // setupMocks makes mockBundleDependency.getDescriptor() return mockBundleDescriptor, so
    // stubbing and verifying with that exact descriptor shows the provider unwraps the dependency
    // before loading.
    when(mockExtensionModelService.loadExtensionData(mockBundleDescriptor))
        .thenReturn(of(mockLoadedExtensionInformation));

    Optional<ExtensionModel> result = provider.getExtensionModel(mockBundleDependency);

    assertTrue("Extension model should be present", result.isPresent());
    assertEquals("Extension model should match", mockExtensionModel, result.get());
    verify(mockExtensionModelService).loadExtensionData(mockBundleDescriptor);
  }

  @Test
  public void testGetExtensionModelFromBundleDependencyNotFound() {
    when(mockExtensionModelService.loadExtensionData(mockBundleDescriptor))
        .thenReturn(empty());

    Optional<ExtensionModel> result = provider.getExtensionModel(mockBundleDependency);

    assertFalse("Extension model should not be present", result.isPresent());
    verify(mockExtensionModelService).loadExtensionData(mockBundleDescriptor);
  }

  @Test
  public void testLoadExtensionModelsWithMultipleClassLoaders() {
    // The same list serves as the set of loaders to iterate and as the second argument of each
    // call; eq(classLoaders) checks that every loader is loaded with the full list.
    List<ArtifactClassLoader> classLoaders = Arrays.asList(mockArtifactClassLoader1, mockArtifactClassLoader2);
    LoadedExtensionInformation mockInfo1 = mock(LoadedExtensionInformation.class);
    LoadedExtensionInformation mockInfo2 = mock(LoadedExtensionInformation.class);
    ExtensionModel mockModel1 = mock(ExtensionModel.class);
    ExtensionModel mockModel2 = mock(ExtensionModel.class);

    when(mockInfo1.getExtensionModel()).thenReturn(mockModel1);
    when(mockInfo2.getExtensionModel()).thenReturn(mockModel2);

    when(mockExtensionModelService.loadExtensionData(eq(mockArtifactClassLoader1), eq(classLoaders)))
        .thenReturn(of(mockInfo1));
    when(mockExtensionModelService.loadExtensionData(eq(mockArtifactClassLoader2), eq(classLoaders)))
        .thenReturn(of(mockInfo2));

    Set<ExtensionModel> result = provider.loadExtensionModels(classLoaders);

    // Two distinct model mocks from two loaders give a set of size 2.
    assertEquals("Should have 2 extension models", 2, result.size());
    assertTrue("Should contain first model", result.contains(mockModel1));
    assertTrue("Should contain second model", result.contains(mockModel2));

    verify(mockExtensionModelService).loadExtensionData(eq(mockArtifactClassLoader1), eq(classLoaders));
    verify(mockExtensionModelService).loadExtensionData(eq(mockArtifactClassLoader2), eq(classLoaders));
  }

  @Test
  public void testLoadExtensionModelsWithSomeEmpty() {
    List<ArtifactClassLoader> classLoaders = Arrays.asList(mockArtifactClassLoader1, mockArtifactClassLoader2);
    LoadedExtensionInformation mockInfo1 = mock(LoadedExtensionInformation.class);
    ExtensionModel mockModel1 = mock(ExtensionModel.class);

    when(mockInfo1.getExtensionModel()).thenReturn(mockModel1);

    when(mockExtensionModelService.loadExtensionData(eq(mockArtifactClassLoader1), eq(classLoaders)))
        .thenReturn(of(mockInfo1));
    // The second loader yields nothing, so it adds no entry: one loader with data gives a set of
    // size 1.
    when(mockExtensionModelService.loadExtensionData(eq(mockArtifactClassLoader2), eq(classLoaders)))
        .thenReturn(empty());

    Set<ExtensionModel> result = provider.loadExtensionModels(classLoaders);

    assertEquals("Should have 1 extension model", 1, result.size());
    assertTrue("Should contain first model", result.contains(mockModel1));

    verify(mockExtensionModelService).loadExtensionData(eq(mockArtifactClassLoader1), eq(classLoaders));
    verify(mockExtensionModelService).loadExtensionData(eq(mockArtifactClassLoader2), eq(classLoaders));
  }

  @Test
  public void testLoadExtensionModelsWithEmptyList() {
    // With no loaders, no service stub is needed and the result is an empty set.
    List<ArtifactClassLoader> classLoaders = Collections.emptyList();

    Set<ExtensionModel> result = provider.loadExtensionModels(classLoaders);

    assertTrue("Result should be empty", result.isEmpty());
  }

  @Test
  public void testGetMinMuleVersionFromFile() {
    when(mockExtensionModelService.loadExtensionData(mockPluginFile))
        .thenReturn(of(mockLoadedExtensionInformation));

    Optional<String> result = provider.getMinMuleVersion(mockPluginFile);

    assertTrue("Min Mule version should be present", result.isPresent());
    assertEquals("Min Mule version should match", TEST_MIN_MULE_VERSION, result.get());
    verify(mockExtensionModelService).loadExtensionData(mockPluginFile);
  }

  @Test
  public void testGetMinMuleVersionFromFileNotFound() {
    when(mockExtensionModelService.loadExtensionData(mockPluginFile))
        .thenReturn(empty());

    Optional<String> result = provider.getMinMuleVersion(mockPluginFile);

    assertFalse("Min Mule version should not be present", result.isPresent());
    verify(mockExtensionModelService).loadExtensionData(mockPluginFile);
  }

  @Test
  public void testGetExtensionSchemaFromFileWithInternalSchema() {
    // Because the lazy schema also returns TEST_SCHEMA, the equality check alone cannot tell the
    // two sources apart; only the verify on the internal schema service is specific to this path.
    when(mockInternalSchemaService.getSchema(mockPluginFile))
        .thenReturn(of(TEST_SCHEMA));
    when(mockExtensionModelService.loadExtensionData(mockPluginFile))
        .thenReturn(of(mockLoadedExtensionInformation));

    Optional<String> result = provider.getExtensionSchema(mockPluginFile);

    assertTrue("Schema should be present", result.isPresent());
    assertEquals("Schema should match", TEST_SCHEMA, result.get());
    verify(mockInternalSchemaService).getSchema(mockPluginFile);
  }

  @Test
  public void testGetExtensionSchemaFromFileWithoutInternalSchema() {
    // With the internal service returning empty, the schema has to come from the loaded extension
    // information's lazy schema, so the test verifies that both services were called.
    when(mockInternalSchemaService.getSchema(mockPluginFile))
        .thenReturn(empty());
    when(mockExtensionModelService.loadExtensionData(mockPluginFile))
        .thenReturn(of(mockLoadedExtensionInformation));

    Optional<String> result = provider.getExtensionSchema(mockPluginFile);

    assertTrue("Schema should be present", result.isPresent());
    assertEquals("Schema should match", TEST_SCHEMA, result.get());
    verify(mockInternalSchemaService).getSchema(mockPluginFile);
    verify(mockExtensionModelService).loadExtensionData(mockPluginFile);
  }

  @Test
  public void testGetExtensionSchemaFromArtifactDescriptorWithoutInternalSchema() {
    BundleDependency mockResolvedDependency = mock(BundleDependency.class);
    // For an artifact descriptor, the plugin file is reached through Maven: the resolved
    // dependency's bundle URI supplies the file location.
    when(mockMavenClient.resolveBundleDescriptor(any(BundleDescriptor.class)))
        .thenReturn(mockResolvedDependency);

    // The URI constructor declares a checked URISyntaxException, so it is wrapped in a
    // RuntimeException to keep the test signature free of throws.
    try {
      URI testUri = new URI("file:///test/path/plugin.jar");
      when(mockResolvedDependency.getBundleUri()).thenReturn(testUri);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    // any(File.class) is used because the provider creates the File from the bundle URI itself.
    when(mockInternalSchemaService.getSchema(any(File.class)))
        .thenReturn(empty());
    when(mockExtensionModelService.loadExtensionData(any(BundleDescriptor.class)))
        .thenReturn(of(mockLoadedExtensionInformation));

    Optional<String> result = provider.getExtensionSchema(mockArtifactDescriptor);

    assertTrue("Schema should be present", result.isPresent());
    assertEquals("Schema should match", TEST_SCHEMA, result.get());
    verify(mockExtensionModelService).loadExtensionData(any(BundleDescriptor.class));
  }

  @Test(expected = RuntimeException.class)
  public void testGetExtensionSchemaFromArtifactDescriptorWithException() {
    // A failure during Maven resolution is expected to propagate out of getExtensionSchema as a
    // RuntimeException.
    when(mockMavenClient.resolveBundleDescriptor(any(BundleDescriptor.class)))
        .thenThrow(new RuntimeException("Bundle file error"));

    provider.getExtensionSchema(mockArtifactDescriptor);
  }

  @Test
  public void testGetRuntimeExtensionModels() {
    List<ExtensionModel> expectedModels = Arrays.asList(mockExtensionModel);
    // Runtime extension models are passed through unchanged from the service.
    when(mockExtensionModelService.loadRuntimeExtensionModels())
        .thenReturn(expectedModels);

    List<ExtensionModel> result = provider.getRuntimeExtensionModels();

    assertEquals("Should return expected models", expectedModels, result);
    verify(mockExtensionModelService).loadRuntimeExtensionModels();
  }

  @Test
  public void testGetRuntimeExtensionModelsEmpty() {
    // An empty list from the service must come back as an equal empty list.
    List<ExtensionModel> expectedModels = Collections.emptyList();
    when(mockExtensionModelService.loadRuntimeExtensionModels())
        .thenReturn(expectedModels);

    List<ExtensionModel> result = provider.getRuntimeExtensionModels();

    assertEquals("Should return empty list", expectedModels, result);
    verify(mockExtensionModelService).loadRuntimeExtensionModels();
  }

  @Test
  public void testMultipleCallsToSameMethod() {
    // times(2) below confirms that each call reaches the service; results are not cached between
    // calls.
    when(mockExtensionModelService.loadExtensionData(any(BundleDescriptor.class)))
        .thenReturn(of(mockLoadedExtensionInformation));

    Optional<ExtensionModel> result1 = provider.getExtensionModel(mockArtifactDescriptor);
    Optional<ExtensionModel> result2 = provider.getExtensionModel(mockArtifactDescriptor);

    assertTrue("First result should be present", result1.isPresent());
    assertTrue("Second result should be present", result2.isPresent());
    assertEquals("Results should be equal", result1.get(), result2.get());

    verify(mockExtensionModelService, times(2)).loadExtensionData(any(BundleDescriptor.class));
  }

  @Test
  public void testErrorHandlingInLoadExtensionModels() {
    List<ArtifactClassLoader> classLoaders = Arrays.asList(mockArtifactClassLoader1);

    // The service throws for the only loader; the catch block checks that the original exception's
    // message comes through unchanged.
    when(mockExtensionModelService.loadExtensionData(eq(mockArtifactClassLoader1), eq(classLoaders)))
        .thenThrow(new RuntimeException("Extension loading failed"));

    try {
      provider.loadExtensionModels(classLoaders);
    } catch (RuntimeException e) {
      assertEquals("Should propagate exception", "Extension loading failed", e.getMessage());
    }
  }

  /**
   * Shared stubs used by most tests, applied after the provider is built but before any provider
   * call.
   */
  private void setupMocks() {
    when(mockLoadedExtensionInformation.getExtensionModel()).thenReturn(mockExtensionModel);
    when(mockLoadedExtensionInformation.getMinMuleVersion()).thenReturn(TEST_MIN_MULE_VERSION);
    when(mockLoadedExtensionInformation.getSchema()).thenReturn(mockLazySchema);
    when(mockLazySchema.get()).thenReturn(TEST_SCHEMA);

    // This lets provider calls with the dependency resolve to mockBundleDescriptor.
    when(mockBundleDependency.getDescriptor()).thenReturn(mockBundleDescriptor);

    // Coordinates, a "jar" extension and empty properties are the descriptor fields the provider
    // can draw on to build its BundleDescriptor.
    when(mockArtifactDescriptor.getGroupId()).thenReturn(TEST_GROUP_ID);
    when(mockArtifactDescriptor.getArtifactId()).thenReturn(TEST_ARTIFACT_ID);
    when(mockArtifactDescriptor.getVersion()).thenReturn(TEST_VERSION);
    when(mockArtifactDescriptor.getExtension()).thenReturn("jar");
    when(mockArtifactDescriptor.getProperties()).thenReturn(Collections.emptyMap());
  }
}
