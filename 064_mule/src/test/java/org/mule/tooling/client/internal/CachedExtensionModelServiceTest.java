/*
 * Unit tests for a service that answers extension-model, minimum-version and schema queries by
 * delegating to four mocked collaborators: a Maven client, an extension-model cache, an internal
 * extension-model service and a schema service. Each test starts from a fresh service and a set of
 * default stubs, overrides only the stubs it needs, calls one public method, and then checks both
 * the returned value and which collaborators were reached. Descriptor-based lookups are expected
 * to resolve the descriptor through the Maven client and then ask the cache. File-based lookups
 * are expected to go to the internal service. Schema lookups are expected to try the schema
 * service first and fall back to loaded extension information when it is empty or throws.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockedStatic;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.maven.client.api.MavenClient;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.internal.utils.BundleUtils;

/**
 * Unit tests for {@link CachedExtensionModelService}, verifying the caching behavior and
 * extension model loading capabilities.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class CachedExtensionModelServiceTest {

    /**
     * Coordinates returned by both the artifact-descriptor and bundle-descriptor mocks. Resolution
     * is stubbed with any(), so these values are not needed to select a stub; they only give the
     * descriptors realistic content.
     */
    private static final String TEST_GROUP_ID = "org.mule.test";
    private static final String TEST_ARTIFACT_ID = "test-extension";
    private static final String TEST_VERSION = "1.0.0";
    private static final String TEST_CLASSIFIER = "mule-plugin";
    private static final String TEST_EXTENSION = "jar";
    /**
     * Version that the loaded-information mock reports; the min-version tests compare results
     * against it with equals.
     */
    private static final String TEST_MIN_MULE_VERSION = "4.5.0";
    /**
     * Used both as the schema-service answer and as the lazy schema value, so a test cannot tell
     * which path produced the schema from the value alone; the tests rely on verify calls to tell
     * the primary path from the fallback.
     */
    private static final String TEST_SCHEMA = "<xs:schema>test schema</xs:schema>";

    /**
     * Stubbed in setupDefaultMocks to return mockBundleDependency for any bundle descriptor, so
     * every descriptor-based call ends on that same dependency.
     */
    @Mock
    private MavenClient mockMavenClient;

    /**
     * Source of loaded extension information and extension-model sets for descriptor and
     * class-loader lookups; its default stub answers any dependency with
     * mockLoadedExtensionInformation.
     */
    @Mock
    private ExtensionModelServiceCache mockExtensionModelServiceCache;

    /**
     * Passed into every cache call; the tests verify it with eq, so the service must hand over
     * this exact instance rather than a copy.
     */
    @Mock
    private InternalExtensionModelService mockInternalExtensionModelService;

    /**
     * First schema source tried by getExtensionSchema; its stubs decide whether the fallback runs.
     */
    @Mock
    private InternalSchemaService mockInternalSchemaService;

    @Mock
    private ArtifactDescriptor mockArtifactDescriptor;

    @Mock
    private BundleDescriptor mockBundleDescriptor;

    @Mock
    private BundleDependency mockBundleDependency;

    @Mock
    private ExtensionModel mockExtensionModel;

    /**
     * Shared result object: its extension model, minimum version and lazy schema are read by the
     * different query methods under test.
     */
    @Mock
    private LoadedExtensionInformation mockLoadedExtensionInformation;

    /**
     * Verifying get() on this mock proves that a schema came from the fallback path, through
     * loaded extension information.
     */
    @Mock
    private LazyValue<String> mockLazySchema;

    @Mock
    private ArtifactClassLoader mockArtifactClassLoader;

    /**
     * Rebuilt before every test, so no cached state or invocation count leaks between tests.
     */
    private CachedExtensionModelService cachedExtensionModelService;

    @Before
    public void setUp() {
        // Arguments are passed in the order Maven client, cache, internal extension-model service,
        // schema service.
        cachedExtensionModelService = new CachedExtensionModelService(
                mockMavenClient,
                mockExtensionModelServiceCache,
                mockInternalExtensionModelService,
                mockInternalSchemaService
        );

        // Setup default mock behavior
        setupDefaultMocks();
    }

    /**
     * Happy-path stubs shared by all tests. A later when() with the same matchers replaces the
     * earlier answer, which is how individual tests switch a collaborator to empty or failing. The
     * Silent runner keeps stubs that a test never uses from failing it.
     */
    private void setupDefaultMocks() {
        // Setup ArtifactDescriptor mock
        when(mockArtifactDescriptor.getGroupId()).thenReturn(TEST_GROUP_ID);
        when(mockArtifactDescriptor.getArtifactId()).thenReturn(TEST_ARTIFACT_ID);
        when(mockArtifactDescriptor.getVersion()).thenReturn(TEST_VERSION);
        when(mockArtifactDescriptor.getExtension()).thenReturn(TEST_EXTENSION);
        when(mockArtifactDescriptor.getClassifier()).thenReturn(TEST_CLASSIFIER);
        // An empty property map passes the request-level property check that the tests near the
        // end exercise; those tests replace this map.
        when(mockArtifactDescriptor.getProperties()).thenReturn(new HashMap<>());

        // Setup BundleDescriptor mock
        when(mockBundleDescriptor.getGroupId()).thenReturn(TEST_GROUP_ID);
        when(mockBundleDescriptor.getArtifactId()).thenReturn(TEST_ARTIFACT_ID);
        when(mockBundleDescriptor.getVersion()).thenReturn(TEST_VERSION);
        when(mockBundleDescriptor.getType()).thenReturn(TEST_EXTENSION);
        // The bundle classifier is an Optional here, while the artifact descriptor returns a plain
        // string that one test sets to null.
        when(mockBundleDescriptor.getClassifier()).thenReturn(Optional.of(TEST_CLASSIFIER));

        // Setup BundleDependency mock
        when(mockBundleDependency.getDescriptor()).thenReturn(mockBundleDescriptor);
        try {
            when(mockBundleDependency.getBundleUri()).thenReturn(new File("test.jar").toURI());
        } catch (Exception e) {
            // Ignore for test setup
        }

        // Setup MavenClient
        when(mockMavenClient.resolveBundleDescriptor(any(BundleDescriptor.class)))
                .thenReturn(mockBundleDependency);

        // Setup LoadedExtensionInformation
        when(mockLoadedExtensionInformation.getExtensionModel()).thenReturn(mockExtensionModel);
        when(mockLoadedExtensionInformation.getMinMuleVersion()).thenReturn(TEST_MIN_MULE_VERSION);
        when(mockLoadedExtensionInformation.getSchema()).thenReturn(mockLazySchema);
        // The lazy value answers directly with the schema text, so reading it never triggers real
        // schema generation.
        when(mockLazySchema.get()).thenReturn(TEST_SCHEMA);

        // Setup ExtensionModel
        when(mockExtensionModel.getName()).thenReturn("TestExtension");

        // Setup cache behavior
        when(mockExtensionModelServiceCache.loadExtensionInformation(any(BundleDependency.class), any(InternalExtensionModelService.class)))
                .thenReturn(Optional.of(mockLoadedExtensionInformation));
    }

    /**
     * Only checks that construction with all four collaborators succeeds and does not throw.
     */
    @Test
    public void testConstructor() {
        // Given - service is created in setUp()

        // When & Then
        assertNotNull("Service should be created successfully", cachedExtensionModelService);

        CachedExtensionModelService service = new CachedExtensionModelService(
                mockMavenClient,
                mockExtensionModelServiceCache,
                mockInternalExtensionModelService,
                mockInternalSchemaService
        );
        assertNotNull("Service should be created with all dependencies", service);
    }

    /**
     * Exercises the full descriptor path: Maven resolution to a dependency, then a cache lookup.
     * The eq matcher checks that the service forwards its own internal extension-model service.
     */
    @Test
    public void testGetExtensionModelWithArtifactDescriptor() {
        // Given
        // All setup is done in setupDefaultMocks()

        // When
        Optional<ExtensionModel> result = cachedExtensionModelService.getExtensionModel(mockArtifactDescriptor);

        // Then
        assertTrue("Extension model should be present", result.isPresent());
        assertSame("Should return the mocked extension model", mockExtensionModel, result.get());
        verify(mockExtensionModelServiceCache).loadExtensionInformation(any(BundleDependency.class), eq(mockInternalExtensionModelService));
    }

    /**
     * An empty answer from the cache must surface as an empty Optional, not as an exception or
     * null.
     */
    @Test
    public void testGetExtensionModelWithArtifactDescriptorNotFound() {
        // Given
        when(mockExtensionModelServiceCache.loadExtensionInformation(any(BundleDependency.class), any(InternalExtensionModelService.class)))
                .thenReturn(Optional.empty());

        // When
        Optional<ExtensionModel> result = cachedExtensionModelService.getExtensionModel(mockArtifactDescriptor);

        // Then
        assertFalse("Extension model should not be present", result.isPresent());
    }

    /**
     * The dependency overload is verified with eq(mockBundleDependency), showing the given
     * dependency object itself reaches the cache.
     */
    @Test
    public void testGetExtensionModelWithBundleDependency() {
        // Given
        // Use existing setup

        // When
        Optional<ExtensionModel> result = cachedExtensionModelService.getExtensionModel(mockBundleDependency);

        // Then
        assertTrue("Extension model should be present", result.isPresent());
        assertSame("Should return the mocked extension model", mockExtensionModel, result.get());
        verify(mockExtensionModelServiceCache).loadExtensionInformation(eq(mockBundleDependency), eq(mockInternalExtensionModelService));
    }

    /**
     * The File overload returns the whole LoadedExtensionInformation rather than only the model.
     * The test verifies that it is obtained from the internal service's loadExtensionData.
     */
    @Test
    public void testGetExtensionModelWithFile() {
        // Given
        File mockFile = mock(File.class);
        // A mocked File means nothing on disk is read; the stub matches by instance equality.
        when(mockInternalExtensionModelService.loadExtensionData(mockFile))
                .thenReturn(Optional.of(mockLoadedExtensionInformation));

        // When
        Optional<LoadedExtensionInformation> result = cachedExtensionModelService.getExtensionModel(mockFile);

        // Then
        assertTrue("Extension information should be present", result.isPresent());
        assertSame("Should return the mocked extension information", mockLoadedExtensionInformation, result.get());
        verify(mockInternalExtensionModelService).loadExtensionData(mockFile);
    }

    /**
     * Empty data from the internal service must propagate as an empty result.
     */
    @Test
    public void testGetExtensionModelWithFileNotFound() {
        // Given
        File mockFile = mock(File.class);
        when(mockInternalExtensionModelService.loadExtensionData(mockFile))
                .thenReturn(Optional.empty());

        // When
        Optional<LoadedExtensionInformation> result = cachedExtensionModelService.getExtensionModel(mockFile);

        // Then
        assertFalse("Extension information should not be present", result.isPresent());
    }

    /**
     * The minimum version is taken from the same loaded information the cache returns, so one
     * cache call is expected.
     */
    @Test
    public void testGetMinMuleVersionWithArtifactDescriptor() {
        // Given
        // Use existing setup

        // When
        Optional<String> result = cachedExtensionModelService.getMinMuleVersion(mockArtifactDescriptor);

        // Then
        assertTrue("Min Mule version should be present", result.isPresent());
        assertEquals("Should return the expected min Mule version", TEST_MIN_MULE_VERSION, result.get());
        verify(mockExtensionModelServiceCache).loadExtensionInformation(any(BundleDependency.class), eq(mockInternalExtensionModelService));
    }

    /**
     * With no information in the cache, there is no version to report, and the result must be
     * empty.
     */
    @Test
    public void testGetMinMuleVersionWithArtifactDescriptorNotFound() {
        // Given
        when(mockExtensionModelServiceCache.loadExtensionInformation(any(BundleDependency.class), any(InternalExtensionModelService.class)))
                .thenReturn(Optional.empty());

        // When
        Optional<String> result = cachedExtensionModelService.getMinMuleVersion(mockArtifactDescriptor);

        // Then
        assertFalse("Min Mule version should not be present", result.isPresent());
    }

    /**
     * Same as the descriptor case, but the information comes from loadExtensionData on the
     * internal service.
     */
    @Test
    public void testGetMinMuleVersionWithFile() {
        // Given
        File mockFile = mock(File.class);
        when(mockInternalExtensionModelService.loadExtensionData(mockFile))
                .thenReturn(Optional.of(mockLoadedExtensionInformation));

        // When
        Optional<String> result = cachedExtensionModelService.getMinMuleVersion(mockFile);

        // Then
        assertTrue("Min Mule version should be present", result.isPresent());
        assertEquals("Should return the expected min Mule version", TEST_MIN_MULE_VERSION, result.get());
        verify(mockInternalExtensionModelService).loadExtensionData(mockFile);
    }

    /**
     * Empty loaded data gives an empty version, with no exception.
     */
    @Test
    public void testGetMinMuleVersionWithFileNotFound() {
        // Given
        File mockFile = mock(File.class);
        when(mockInternalExtensionModelService.loadExtensionData(mockFile))
                .thenReturn(Optional.empty());

        // When
        Optional<String> result = cachedExtensionModelService.getMinMuleVersion(mockFile);

        // Then
        assertFalse("Min Mule version should not be present", result.isPresent());
    }

    /**
     * The list is forwarded as is: the stub matches the same list by equals, and the returned set
     * must come back unchanged.
     */
    @Test
    public void testLoadExtensionModels() {
        // Given
        List<ArtifactClassLoader> classLoaders = Arrays.asList(mockArtifactClassLoader);
        Set<ExtensionModel> expectedModels = new HashSet<>(Arrays.asList(mockExtensionModel));
        when(mockExtensionModelServiceCache.loadExtensionModels(classLoaders, mockInternalExtensionModelService))
                .thenReturn(expectedModels);

        // When
        Set<ExtensionModel> result = cachedExtensionModelService.loadExtensionModels(classLoaders);

        // Then
        assertEquals("Should return the expected extension models", expectedModels, result);
        verify(mockExtensionModelServiceCache).loadExtensionModels(classLoaders, mockInternalExtensionModelService);
    }

    /**
     * An empty loader list is still forwarded to the cache; the empty set it returns must be
     * passed through.
     */
    @Test
    public void testLoadExtensionModelsEmpty() {
        // Given
        List<ArtifactClassLoader> classLoaders = Collections.emptyList();
        Set<ExtensionModel> expectedModels = Collections.emptySet();
        when(mockExtensionModelServiceCache.loadExtensionModels(classLoaders, mockInternalExtensionModelService))
                .thenReturn(expectedModels);

        // When
        Set<ExtensionModel> result = cachedExtensionModelService.loadExtensionModels(classLoaders);

        // Then
        assertEquals("Should return empty set", expectedModels, result);
    }

    /**
     * Takes no arguments. The cache receives only the internal service, and its list is returned
     * unchanged.
     */
    @Test
    public void testGetRuntimeExtensionModels() {
        // Given
        List<ExtensionModel> expectedModels = Arrays.asList(mockExtensionModel);
        when(mockExtensionModelServiceCache.loadRuntimeExtensionModels(mockInternalExtensionModelService))
                .thenReturn(expectedModels);

        // When
        List<ExtensionModel> result = cachedExtensionModelService.getRuntimeExtensionModels();

        // Then
        assertEquals("Should return the expected runtime extension models", expectedModels, result);
        verify(mockExtensionModelServiceCache).loadRuntimeExtensionModels(mockInternalExtensionModelService);
    }

    /**
     * The primary path succeeds, so never() confirms that the fallback through loadExtensionData
     * is skipped entirely.
     */
    @Test
    public void testGetExtensionSchemaWithFile() {
        // Given
        File mockFile = mock(File.class);
        when(mockInternalSchemaService.getSchema(mockFile))
                .thenReturn(Optional.of(TEST_SCHEMA));

        // When
        Optional<String> result = cachedExtensionModelService.getExtensionSchema(mockFile);

        // Then
        assertTrue("Schema should be present", result.isPresent());
        assertEquals("Should return the expected schema", TEST_SCHEMA, result.get());
        verify(mockInternalSchemaService).getSchema(mockFile);
        // When the first method succeeds, the second should not be called
        verify(mockInternalExtensionModelService, never()).loadExtensionData(mockFile);
    }

    /**
     * Fallback order: the schema service is asked first and returns empty, then the extension data
     * is loaded and its lazy schema is read.
     */
    @Test
    public void testGetExtensionSchemaWithFileFromExtensionService() {
        // Given
        File mockFile = mock(File.class);
        when(mockInternalSchemaService.getSchema(mockFile))
                .thenReturn(Optional.empty());
        when(mockInternalExtensionModelService.loadExtensionData(mockFile))
                .thenReturn(Optional.of(mockLoadedExtensionInformation));

        // When
        Optional<String> result = cachedExtensionModelService.getExtensionSchema(mockFile);

        // Then
        assertTrue("Schema should be present", result.isPresent());
        assertEquals("Should return the expected schema", TEST_SCHEMA, result.get());
        verify(mockInternalSchemaService).getSchema(mockFile);
        verify(mockInternalExtensionModelService).loadExtensionData(mockFile);
        verify(mockLazySchema).get();
    }

    /**
     * A RuntimeException from the schema service is swallowed and treated like an empty answer.
     * The test expects the fallback result, not a thrown exception.
     */
    @Test
    public void testGetExtensionSchemaWithFileException() {
        // Given
        File mockFile = mock(File.class);
        when(mockInternalSchemaService.getSchema(mockFile))
                .thenThrow(new RuntimeException("Schema extraction error"));
        when(mockInternalExtensionModelService.loadExtensionData(mockFile))
                .thenReturn(Optional.of(mockLoadedExtensionInformation));

        // When
        Optional<String> result = cachedExtensionModelService.getExtensionSchema(mockFile);

        // Then
        assertTrue("Schema should be present from fallback", result.isPresent());
        assertEquals("Should return the expected schema", TEST_SCHEMA, result.get());
        verify(mockInternalExtensionModelService).loadExtensionData(mockFile);
    }

    /**
     * When both sources are empty, the result is empty.
     */
    @Test
    public void testGetExtensionSchemaWithFileNotFound() {
        // Given
        File mockFile = mock(File.class);
        when(mockInternalSchemaService.getSchema(mockFile))
                .thenReturn(Optional.empty());
        when(mockInternalExtensionModelService.loadExtensionData(mockFile))
                .thenReturn(Optional.empty());

        // When
        Optional<String> result = cachedExtensionModelService.getExtensionSchema(mockFile);

        // Then
        assertFalse("Schema should not be present", result.isPresent());
    }

    /**
     * Static stubbing is active only inside this try-with-resources block; closing it restores the
     * real BundleUtils for other tests.
     */
    @Test
    public void testGetExtensionSchemaWithArtifactDescriptor() {
        // Given
        try (MockedStatic<BundleUtils> mockedBundleUtils = mockStatic(BundleUtils.class)) {
            File mockFile = mock(File.class);
            // Matches the exact dependency that the Maven stub returns, so the file the service
            // derives is this mock.
            mockedBundleUtils.when(() -> BundleUtils.getBundleDependencyFile(mockBundleDependency))
                    .thenReturn(mockFile);

            when(mockInternalSchemaService.getSchema(mockFile))
                    .thenReturn(Optional.of(TEST_SCHEMA));

            // When
            Optional<String> result = cachedExtensionModelService.getExtensionSchema(mockArtifactDescriptor);

            // Then
            assertTrue("Schema should be present", result.isPresent());
            assertEquals("Should return the expected schema", TEST_SCHEMA, result.get());
            // Primary success for a descriptor: the schema is read from the dependency's file, and
            // the cache is never consulted.
            verify(mockInternalSchemaService).getSchema(mockFile);
            // No need for cache fallback since primary succeeded
            verify(mockExtensionModelServiceCache, never()).loadExtensionInformation(any(BundleDependency.class), any(InternalExtensionModelService.class));
        }
    }

    /**
     * For descriptors, the fallback goes through the cache's loadExtensionInformation rather than
     * the internal service's loadExtensionData, as the verify lines show.
     */
    @Test
    public void testGetExtensionSchemaWithArtifactDescriptorFromCache() {
        // Given
        try (MockedStatic<BundleUtils> mockedBundleUtils = mockStatic(BundleUtils.class)) {
            File mockFile = mock(File.class);
            mockedBundleUtils.when(() -> BundleUtils.getBundleDependencyFile(mockBundleDependency))
                    .thenReturn(mockFile);

            when(mockInternalSchemaService.getSchema(mockFile))
                    .thenReturn(Optional.empty());

            // When
            Optional<String> result = cachedExtensionModelService.getExtensionSchema(mockArtifactDescriptor);

            // Then
            assertTrue("Schema should be present from cache", result.isPresent());
            assertEquals("Should return the expected schema", TEST_SCHEMA, result.get());
            verify(mockExtensionModelServiceCache).loadExtensionInformation(any(BundleDependency.class), eq(mockInternalExtensionModelService));
            verify(mockLazySchema).get();
        }
    }

    @Test
    public void testGetExtensionSchemaWithArtifactDescriptorException() {
        // Given
        try (MockedStatic<BundleUtils> mockedBundleUtils = mockStatic(BundleUtils.class)) {
            // A failure while locating the bundle file is expected to be caught, with the cache
            // fallback used instead.
            mockedBundleUtils.when(() -> BundleUtils.getBundleDependencyFile(mockBundleDependency))
                    .thenThrow(new RuntimeException("Bundle file error"));

            // When
            Optional<String> result = cachedExtensionModelService.getExtensionSchema(mockArtifactDescriptor);

            // Then
            assertTrue("Schema should be present from fallback", result.isPresent());
            assertEquals("Should return the expected schema", TEST_SCHEMA, result.get());
            verify(mockExtensionModelServiceCache).loadExtensionInformation(any(BundleDependency.class), eq(mockInternalExtensionModelService));
        }
    }

    /**
     * A request property with this key makes descriptor-based model lookup throw
     * UnsupportedOperationException, and the message must name the key. Only the value true is
     * exercised.
     */
    @Test
    public void testCheckArtifactDescriptorWithDisableSdkIgnoreComponent() {
        // Given
        Map<String, String> properties = new HashMap<>();
        // The key is compared exactly as written; other keys are accepted, as a later test shows.
        properties.put("mule.disableSdkComponentIgnore", "true");
        when(mockArtifactDescriptor.getProperties()).thenReturn(properties);

        // When & Then
        try {
            cachedExtensionModelService.getExtensionModel(mockArtifactDescriptor);
            fail("Should have thrown UnsupportedOperationException");
        } catch (UnsupportedOperationException e) {
            assertTrue("Should contain the expected message", e.getMessage().contains("mule.disableSdkComponentIgnore"));
            assertTrue("Should contain the expected message", e.getMessage().contains("cannot be set at request level"));
        }
    }

    /**
     * The second rejected key; its message is also expected to mention that the extension model
     * cache is enabled.
     */
    @Test
    public void testCheckArtifactDescriptorWithDisableComponentIgnore() {
        // Given
        Map<String, String> properties = new HashMap<>();
        properties.put("EXTENSION_LOADER_DISABLE_COMPONENT_IGNORE", "true");
        when(mockArtifactDescriptor.getProperties()).thenReturn(properties);

        // When & Then
        try {
            cachedExtensionModelService.getExtensionModel(mockArtifactDescriptor);
            fail("Should have thrown UnsupportedOperationException");
        } catch (UnsupportedOperationException e) {
            assertTrue("Should contain the expected message", e.getMessage().contains("EXTENSION_LOADER_DISABLE_COMPONENT_IGNORE"));
            assertTrue("Should contain the expected message", e.getMessage().contains("cannot be set at request level when extension model cache is enabled"));
        }
    }

    /**
     * An unrelated property leaves the lookup on the normal path, so the default model is
     * returned.
     */
    @Test
    public void testCheckArtifactDescriptorWithValidProperties() {
        // Given
        Map<String, String> properties = new HashMap<>();
        properties.put("valid.property", "value");
        when(mockArtifactDescriptor.getProperties()).thenReturn(properties);

        // When & Then
        // Should not throw an exception
        Optional<ExtensionModel> result = cachedExtensionModelService.getExtensionModel(mockArtifactDescriptor);
        assertTrue("Extension model should be present", result.isPresent());
    }

    /**
     * Replaces the default map with a new empty one to show explicitly that no properties means no
     * rejection.
     */
    @Test
    public void testCheckArtifactDescriptorWithEmptyProperties() {
        // Given
        when(mockArtifactDescriptor.getProperties()).thenReturn(new HashMap<>());

        // When & Then
        // Should not throw an exception
        Optional<ExtensionModel> result = cachedExtensionModelService.getExtensionModel(mockArtifactDescriptor);
        assertTrue("Extension model should be present", result.isPresent());
    }

    /**
     * getMinMuleVersion applies the same property check before any lookup.
     */
    @Test
    public void testGetMinMuleVersionValidatesArtifactDescriptor() {
        // Given
        Map<String, String> properties = new HashMap<>();
        properties.put("mule.disableSdkComponentIgnore", "true");
        when(mockArtifactDescriptor.getProperties()).thenReturn(properties);

        // When & Then
        try {
            cachedExtensionModelService.getMinMuleVersion(mockArtifactDescriptor);
            fail("Should have thrown UnsupportedOperationException");
        } catch (UnsupportedOperationException e) {
            assertTrue("Should contain the expected message", e.getMessage().contains("mule.disableSdkComponentIgnore"));
        }
    }

    /**
     * No BundleUtils stub here, and getSchema on the schema-service mock is unstubbed, so
     * Mockito's default answer for an Optional return type is Optional.empty(). That sends the
     * call to the cache fallback despite the rejected key.
     */
    @Test
    public void testGetExtensionSchemaDoesNotValidateArtifactDescriptor() {
        // This test verifies that getExtensionSchema does NOT validate ArtifactDescriptor

        // Given
        Map<String, String> properties = new HashMap<>();
        properties.put("EXTENSION_LOADER_DISABLE_COMPONENT_IGNORE", "true");
        when(mockArtifactDescriptor.getProperties()).thenReturn(properties);

        // When
        Optional<String> result = cachedExtensionModelService.getExtensionSchema(mockArtifactDescriptor);

        // Then
        // Should succeed via cache fallback since primary method returns nothing and validation is bypassed
        assertTrue("Schema should be present from cache fallback", result.isPresent());
        assertEquals("Should return the expected schema", TEST_SCHEMA, result.get());
    }

    /**
     * A null classifier on the artifact descriptor must not stop the bundle descriptor from being
     * built and resolved exactly once.
     */
    @Test
    public void testBundleDescriptorCreation() {
        // Given
        when(mockArtifactDescriptor.getClassifier()).thenReturn(null);

        // When
        Optional<ExtensionModel> result = cachedExtensionModelService.getExtensionModel(mockArtifactDescriptor);

        // Then
        assertTrue("Extension model should be present", result.isPresent());
        verify(mockMavenClient).resolveBundleDescriptor(any(BundleDescriptor.class));
    }

    /**
     * Two distinct descriptors. Because resolution is stubbed with any(), both resolve to the same
     * dependency mock, so only the call count of two shows that each request reached the cache.
     */
    @Test
    public void testCacheInteraction() {
        // Given - Use different artifact descriptors
        ArtifactDescriptor descriptor1 = mock(ArtifactDescriptor.class);
        ArtifactDescriptor descriptor2 = mock(ArtifactDescriptor.class);

        // Setup different artifact descriptors
        setupMockArtifactDescriptor(descriptor1, "group1", "artifact1", "1.0.0");
        setupMockArtifactDescriptor(descriptor2, "group2", "artifact2", "2.0.0");

        // When
        cachedExtensionModelService.getExtensionModel(descriptor1);
        cachedExtensionModelService.getExtensionModel(descriptor2);

        // Then
        // Each should call the cache service
        verify(mockExtensionModelServiceCache, times(2)).loadExtensionInformation(any(BundleDependency.class), eq(mockInternalExtensionModelService));
    }

    /**
     * Stubs only what the service reads from a descriptor: coordinates, a null classifier and an
     * empty property map, so the property check passes.
     */
    private void setupMockArtifactDescriptor(ArtifactDescriptor descriptor, String groupId, String artifactId, String version) {
        when(descriptor.getGroupId()).thenReturn(groupId);
        when(descriptor.getArtifactId()).thenReturn(artifactId);
        when(descriptor.getVersion()).thenReturn(version);
        when(descriptor.getExtension()).thenReturn("jar");
        when(descriptor.getClassifier()).thenReturn(null);
        when(descriptor.getProperties()).thenReturn(new HashMap<>());
    }

    /**
     * Both models in the set from the cache must come back; assertEquals widens size() to long for
     * comparison with 2L.
     */
    @Test
    public void testMultipleClassLoadersHandling() {
        // Given
        ArtifactClassLoader classLoader1 = mock(ArtifactClassLoader.class);
        ArtifactClassLoader classLoader2 = mock(ArtifactClassLoader.class);
        List<ArtifactClassLoader> classLoaders = Arrays.asList(classLoader1, classLoader2);

        ExtensionModel model1 = mock(ExtensionModel.class);
        ExtensionModel model2 = mock(ExtensionModel.class);
        Set<ExtensionModel> expectedModels = new HashSet<>(Arrays.asList(model1, model2));

        when(mockExtensionModelServiceCache.loadExtensionModels(classLoaders, mockInternalExtensionModelService))
                .thenReturn(expectedModels);

        // When
        Set<ExtensionModel> result = cachedExtensionModelService.loadExtensionModels(classLoaders);

        // Then
        assertEquals("Should return all extension models", 2L, result.size());
        assertTrue("Should contain first model", result.contains(model1));
        assertTrue("Should contain second model", result.contains(model2));
    }

    /**
     * Combines a throwing schema service with an empty cache answer: the result must be empty
     * rather than an exception, and the cache must still have been tried once.
     */
    @Test
    public void testSchemaExtractionErrorHandling() {
        // Given - Set up to test when both schema extraction methods fail
        try (MockedStatic<BundleUtils> mockedBundleUtils = mockStatic(BundleUtils.class)) {
            File mockFile = mock(File.class);
            mockedBundleUtils.when(() -> BundleUtils.getBundleDependencyFile(mockBundleDependency))
                    .thenReturn(mockFile);

            when(mockInternalSchemaService.getSchema(mockFile))
                    .thenThrow(new RuntimeException("Schema error"));
            // Here the second matcher is a plain any(), which also matches the internal service
            // instance, so this override replaces the default present answer.
            when(mockExtensionModelServiceCache.loadExtensionInformation(any(BundleDependency.class), any()))
                    .thenReturn(Optional.empty()); // This should cause the method to return empty

            // When
            Optional<String> result = cachedExtensionModelService.getExtensionSchema(mockArtifactDescriptor);

            // Then
            assertFalse("Schema should not be present when both methods fail", result.isPresent());
            // Verify that cache fallback was attempted after primary failure
            verify(mockExtensionModelServiceCache).loadExtensionInformation(any(BundleDependency.class), eq(mockInternalExtensionModelService));
        }
    }
}
