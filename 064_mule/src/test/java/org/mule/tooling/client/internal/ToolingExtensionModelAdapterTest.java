/*
 * Unit tests drive ToolingExtensionModelAdapter against Mockito mocks of the runtime extension
 * model provider and the serializer, so every result depends only on what each test stubs. The
 * typed API methods are checked for delegation to the provider, for empty results when the
 * provider finds nothing, and for NullPointerException messages on null input. The string-based
 * invokeMethod path is checked end to end: argument strings go through deserialize, the named
 * method runs against the provider, and the returned value is whatever serialize produced. A
 * shared setUp builds one adapter targeting runtime 4.5.0, a real temporary plugin file, and a
 * runtime model filled in by setupRuntimeExtensionModel so that conversion to the tooling model
 * has data to read.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.Category;
import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.XmlDslModel;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.api.extension.ExtensionModelService;
import org.mule.tooling.client.internal.serialization.Serializer;

/**
 * Unit tests for {@link ToolingExtensionModelAdapter}.
 * 
 * Tests all public methods and the invokeMethod functionality to ensure proper delegation to the underlying 
 * {@link MuleRuntimeExtensionModelProvider} and proper serialization/deserialization handling.
 */
@RunWith(MockitoJUnitRunner.class)
public class ToolingExtensionModelAdapterTest {

    /**
     * Minimum runtime version string returned by the provider stubs for both the descriptor and
     * the file lookups; tests check only that a model is produced, not how this value appears in
     * it.
     */
    private static final String TEST_MIN_MULE_VERSION = "4.0.0";
    /**
     * Fed to setupRuntimeExtensionModel for the shared runtime model; the helper also lower-cases
     * it into the XML DSL prefix, namespace and schema file name.
     */
    private static final String TEST_EXTENSION_NAME = "test-extension";
    /**
     * Version reported by the shared runtime model's getVersion stub.
     */
    private static final String TEST_EXTENSION_VERSION = "1.0.0";

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so the plugin file
     * is never shared between tests.
     */
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    /**
     * Source of every runtime model, schema and minimum version the adapter returns; each test
     * stubs only the calls it needs and uses verify to prove the adapter reached the provider.
     */
    @Mock
    private MuleRuntimeExtensionModelProvider mockMuleRuntimeExtensionModelProvider;

    /**
     * Converts invokeMethod arguments and results to and from strings; tests map chosen tokens to
     * objects with deserialize and make serialize return a fixed string, so equality on the result
     * proves serialize produced it.
     */
    @Mock
    private Serializer mockSerializer;

    /**
     * Passed directly to the typed methods and also returned by deserialize, so the same provider
     * stubs serve both the direct and the invokeMethod tests.
     */
    @Mock
    private ArtifactDescriptor mockArtifactDescriptor;

    /**
     * Runtime-side model that the adapter converts into the tooling-side type; setUp fills it in
     * through the helper so conversion has every getter answered.
     */
    @Mock
    private ExtensionModel mockRuntimeExtensionModel;

    @Mock
    private org.mule.tooling.client.api.extension.model.ExtensionModel mockToolingExtensionModel;

    /**
     * Result of the file-based provider lookup, bundling the runtime model with its minimum
     * version in one object.
     */
    @Mock
    private LoadedExtensionInformation mockLoadedExtensionInformation;

    /**
     * Target runtime given to the shared adapter; tests needing Optional.empty build their own
     * adapter instead of changing this one.
     */
    private Optional<MuleVersion> targetRuntimeVersion;
    /**
     * Built once per test in setUp from the mocks above, so stubs added inside a test are seen by
     * this instance.
     */
    private ToolingExtensionModelAdapter adapter;
    /**
     * Real file created under the temporary folder; the provider mock never reads it, it only
     * serves as a matching key for stubs.
     */
    private File testPluginFile;

    @Before
    public void setUp() throws Exception {
        // Non-empty target version for the shared adapter, above the stubbed minimum of 4.0.0.
        targetRuntimeVersion = Optional.of(new MuleVersion("4.5.0"));
        // newFile creates the file on disk, so the File argument names an existing path and
        // matches the stubs by equality.
        testPluginFile = temporaryFolder.newFile("test-plugin.jar");

        // Create adapter with all required dependencies
        adapter = new ToolingExtensionModelAdapter(
                mockMuleRuntimeExtensionModelProvider,
                mockSerializer,
                targetRuntimeVersion
        );

        // Setup mock extension models with proper XML DSL model
        setupRuntimeExtensionModel(mockRuntimeExtensionModel, TEST_EXTENSION_NAME, TEST_EXTENSION_VERSION);

        // Setup loaded extension information
        when(mockLoadedExtensionInformation.getExtensionModel()).thenReturn(mockRuntimeExtensionModel);
        // The file path returns model and minimum version together through this object, whereas
        // the descriptor path asks the provider for each value separately.
        when(mockLoadedExtensionInformation.getMinMuleVersion()).thenReturn(TEST_MIN_MULE_VERSION);
    }

    // ===== Constructor Tests =====

    /**
     * Test that the constructor properly creates an adapter instance with all dependencies.
     */
    @Test
    public void testConstructorWithAllParameters() {
        // Only confirms construction succeeded with all three dependencies.
        assertNotNull("Adapter should be created successfully", adapter);
        // The same instance serves both the typed ExtensionModelService API and the string-based
        // Command entry point used by invokeMethod.
        assertTrue("Adapter should implement ExtensionModelService", adapter instanceof ExtensionModelService);
        assertTrue("Adapter should implement Command", adapter instanceof Command);
    }

    /**
     * Test that the constructor handles empty target runtime version.
     */
    @Test
    public void testConstructorWithEmptyTargetRuntimeVersion() {
        // No target runtime version, to show the constructor accepts an empty Optional.
        Optional<MuleVersion> emptyVersion = Optional.empty();

        // A separate adapter so the shared one keeps its non-empty target version.
        ToolingExtensionModelAdapter adapterWithEmptyVersion = new ToolingExtensionModelAdapter(
                mockMuleRuntimeExtensionModelProvider,
                mockSerializer,
                emptyVersion
        );

        // Construction alone is checked here; loading with this setting is covered by
        // testAdapterWithNullTargetRuntimeVersion.
        assertNotNull("Adapter should be created with empty target runtime version", adapterWithEmptyVersion);
    }

    // ===== loadExtensionModel(ArtifactDescriptor) Tests =====

    /**
     * Test loadExtensionModel with ArtifactDescriptor when extension model exists.
     */
    @Test
    public void testLoadExtensionModelWithArtifactDescriptor() {
        // Both provider calls are stubbed because the descriptor path needs the runtime model and
        // its minimum version; the verify calls below require each to happen exactly once.
        when(mockMuleRuntimeExtensionModelProvider.getExtensionModel(mockArtifactDescriptor))
                .thenReturn(Optional.of(mockRuntimeExtensionModel));
        when(mockMuleRuntimeExtensionModelProvider.getMinMuleVersion(mockArtifactDescriptor))
                .thenReturn(Optional.of(TEST_MIN_MULE_VERSION));

        Optional<org.mule.tooling.client.api.extension.model.ExtensionModel> result =
                adapter.loadExtensionModel(mockArtifactDescriptor);

        // Presence shows the runtime model was converted into a tooling model rather than dropped.
        assertTrue("Should return extension model", result.isPresent());
        verify(mockMuleRuntimeExtensionModelProvider).getExtensionModel(mockArtifactDescriptor);
        verify(mockMuleRuntimeExtensionModelProvider).getMinMuleVersion(mockArtifactDescriptor);
    }

    /**
     * Test loadExtensionModel with ArtifactDescriptor when extension model does not exist.
     */
    @Test
    public void testLoadExtensionModelWithArtifactDescriptorNotFound() {
        // Only getExtensionModel is stubbed; verify checks just that call, so the test does not
        // constrain whether the minimum version is fetched when no model exists.
        when(mockMuleRuntimeExtensionModelProvider.getExtensionModel(mockArtifactDescriptor))
                .thenReturn(Optional.empty());

        Optional<org.mule.tooling.client.api.extension.model.ExtensionModel> result =
                adapter.loadExtensionModel(mockArtifactDescriptor);

        // An absent runtime model must give an empty Optional, not an exception or null.
        assertFalse("Should return empty optional when extension model not found", result.isPresent());
        verify(mockMuleRuntimeExtensionModelProvider).getExtensionModel(mockArtifactDescriptor);
    }

    /**
     * Test loadExtensionModel with ArtifactDescriptor rejects null parameter.
     */
    @Test
    public void testLoadExtensionModelWithArtifactDescriptorNullParameter() {
        // Test that null is handled properly
        try {
            // The cast selects the descriptor overload; a bare null literal would be ambiguous
            // between the ArtifactDescriptor and File overloads.
            adapter.loadExtensionModel((ArtifactDescriptor) null);
            fail("Should have thrown NullPointerException");
        } catch (NullPointerException e) {
            // Exact message match, so any change to the null-check text breaks this test.
            assertEquals("pluginDescriptor cannot be null", e.getMessage());
        }
    }

    // ===== loadExtensionModel(File) Tests =====

    /**
     * Test loadExtensionModel with File when extension model exists.
     */
    @Test
    public void testLoadExtensionModelWithFile() {
        // The file overload calls a different provider method returning
        // LoadedExtensionInformation, so no separate getMinMuleVersion stub is needed.
        when(mockMuleRuntimeExtensionModelProvider.getExtensionModel(testPluginFile))
                .thenReturn(Optional.of(mockLoadedExtensionInformation));

        Optional<org.mule.tooling.client.api.extension.model.ExtensionModel> result =
                adapter.loadExtensionModel(testPluginFile);

        assertTrue("Should return extension model", result.isPresent());
        // Confirms the lookup used the file, not a descriptor derived from it.
        verify(mockMuleRuntimeExtensionModelProvider).getExtensionModel(testPluginFile);
    }

    /**
     * Test loadExtensionModel with File when extension model does not exist.
     */
    @Test
    public void testLoadExtensionModelWithFileNotFound() {
        when(mockMuleRuntimeExtensionModelProvider.getExtensionModel(testPluginFile))
                .thenReturn(Optional.empty());

        Optional<org.mule.tooling.client.api.extension.model.ExtensionModel> result =
                adapter.loadExtensionModel(testPluginFile);

        // An empty provider result again maps to an empty Optional.
        assertFalse("Should return empty optional when extension model not found", result.isPresent());
        verify(mockMuleRuntimeExtensionModelProvider).getExtensionModel(testPluginFile);
    }

    /**
     * Test loadExtensionModel with File rejects null parameter.
     */
    @Test
    public void testLoadExtensionModelWithFileNullParameter() {
        // Test that null is handled properly
        try {
            // Cast selects the File overload of loadExtensionModel.
            adapter.loadExtensionModel((File) null);
            fail("Should have thrown NullPointerException");
        } catch (NullPointerException e) {
            // The message names the parameter, matching the File overload's null check.
            assertEquals("pluginFile cannot be null", e.getMessage());
        }
    }

    // ===== loadExtensionSchema(ArtifactDescriptor) Tests =====

    /**
     * Test loadExtensionSchema with ArtifactDescriptor when schema exists.
     */
    @Test
    public void testLoadExtensionSchemaWithArtifactDescriptor() {
        // Arbitrary schema text; the assertions only need it to come back unchanged.
        String expectedSchema = "<schema>test schema content</schema>";
        when(mockMuleRuntimeExtensionModelProvider.getExtensionSchema(mockArtifactDescriptor))
                .thenReturn(Optional.of(expectedSchema));

        Optional<String> result = adapter.loadExtensionSchema(mockArtifactDescriptor);

        assertTrue("Should return extension schema", result.isPresent());
        // Equality shows the schema string passes through from the provider without change.
        assertEquals("Should return correct schema", expectedSchema, result.get());
        verify(mockMuleRuntimeExtensionModelProvider).getExtensionSchema(mockArtifactDescriptor);
    }

    /**
     * Test loadExtensionSchema with ArtifactDescriptor when schema does not exist.
     */
    @Test
    public void testLoadExtensionSchemaWithArtifactDescriptorNotFound() {
        when(mockMuleRuntimeExtensionModelProvider.getExtensionSchema(mockArtifactDescriptor))
                .thenReturn(Optional.empty());

        // Schema lookup with an unstubbed outcome replaced by an explicit empty Optional.
        Optional<String> result = adapter.loadExtensionSchema(mockArtifactDescriptor);

        assertFalse("Should return empty optional when schema not found", result.isPresent());
        verify(mockMuleRuntimeExtensionModelProvider).getExtensionSchema(mockArtifactDescriptor);
    }

    /**
     * Test loadExtensionSchema with ArtifactDescriptor rejects null parameter.
     */
    @Test
    public void testLoadExtensionSchemaWithArtifactDescriptorNullParameter() {
        // Test that null is handled properly
        try {
            // Cast selects the descriptor overload of loadExtensionSchema.
            adapter.loadExtensionSchema((ArtifactDescriptor) null);
            fail("Should have thrown NullPointerException");
        } catch (NullPointerException e) {
            assertEquals("pluginDescriptor cannot be null", e.getMessage());
        }
    }

    // ===== loadExtensionSchema(File) Tests =====

    /**
     * Test loadExtensionSchema with File when schema exists.
     */
    @Test
    public void testLoadExtensionSchemaWithFile() {
        // Different text from the descriptor test so a mix-up between overloads would show in the
        // equality check.
        String expectedSchema = "<schema>file schema content</schema>";
        when(mockMuleRuntimeExtensionModelProvider.getExtensionSchema(testPluginFile))
                .thenReturn(Optional.of(expectedSchema));

        Optional<String> result = adapter.loadExtensionSchema(testPluginFile);

        assertTrue("Should return extension schema", result.isPresent());
        assertEquals("Should return correct schema", expectedSchema, result.get());
        // Confirms the file overload went to the file-keyed provider method.
        verify(mockMuleRuntimeExtensionModelProvider).getExtensionSchema(testPluginFile);
    }

    /**
     * Test loadExtensionSchema with File when schema does not exist.
     */
    @Test
    public void testLoadExtensionSchemaWithFileNotFound() {
        when(mockMuleRuntimeExtensionModelProvider.getExtensionSchema(testPluginFile))
                .thenReturn(Optional.empty());

        Optional<String> result = adapter.loadExtensionSchema(testPluginFile);

        assertFalse("Should return empty optional when schema not found", result.isPresent());
        verify(mockMuleRuntimeExtensionModelProvider).getExtensionSchema(testPluginFile);
    }

    /**
     * Test loadExtensionSchema with File rejects null parameter.
     */
    @Test
    public void testLoadExtensionSchemaWithFileNullParameter() {
        // Test that null is handled properly
        try {
            // Cast selects the File overload of loadExtensionSchema.
            adapter.loadExtensionSchema((File) null);
            fail("Should have thrown NullPointerException");
        } catch (NullPointerException e) {
            assertEquals("pluginDescriptor cannot be null", e.getMessage());
        }
    }

    // ===== loadMuleExtensionModels Tests =====

    /**
     * Test loadMuleExtensionModels returns converted models.
     */
    @Test
    public void testLoadMuleExtensionModels() {
        // Create additional mock models with proper XML DSL models
        ExtensionModel runtimeModel1 = mock(ExtensionModel.class);
        // Two runtime models with distinct names and versions so the conversion has to handle more
        // than one entry.
        ExtensionModel runtimeModel2 = mock(ExtensionModel.class);

        // Each model gets a full set of getter stubs, otherwise conversion would read unstubbed
        // values.
        setupRuntimeExtensionModel(runtimeModel1, "extension1", "1.0.0");
        setupRuntimeExtensionModel(runtimeModel2, "extension2", "2.0.0");

        List<ExtensionModel> runtimeModels = Arrays.asList(runtimeModel1, runtimeModel2);
        // Arrays.asList keeps the order, so the converted list is compared against a known
        // two-element input.
        when(mockMuleRuntimeExtensionModelProvider.getRuntimeExtensionModels()).thenReturn(runtimeModels);

        List<org.mule.tooling.client.api.extension.model.ExtensionModel> result = adapter.loadMuleExtensionModels();

        assertNotNull("Should return list of extension models", result);
        // Size 2 for two runtime models shows the conversion neither drops nor merges entries.
        assertEquals("Should return correct number of models", 2, result.size());
        verify(mockMuleRuntimeExtensionModelProvider).getRuntimeExtensionModels();
    }

    /**
     * Test loadMuleExtensionModels with empty list.
     */
    @Test
    public void testLoadMuleExtensionModelsEmpty() {
        // Empty runtime list to check the edge case of nothing to convert.
        when(mockMuleRuntimeExtensionModelProvider.getRuntimeExtensionModels())
                .thenReturn(Collections.emptyList());

        List<org.mule.tooling.client.api.extension.model.ExtensionModel> result = adapter.loadMuleExtensionModels();

        assertNotNull("Should return empty list", result);
        // An empty input yields a non-null empty list rather than null.
        assertTrue("Should return empty list", result.isEmpty());
        verify(mockMuleRuntimeExtensionModelProvider).getRuntimeExtensionModels();
    }

    // ===== invokeMethod Tests =====

    /**
     * Test invokeMethod for loadExtensionModel with ArtifactDescriptor.
     */
    @Test
    public void testInvokeMethodLoadExtensionModelWithArtifactDescriptor() {
        // Arbitrary tokens: deserialize maps the token to the descriptor, so the adapter must hand
        // the raw string to the serializer rather than use it directly.
        String serializedDescriptor = "serialized-descriptor";
        String serializedResult = "serialized-result";

        when(mockSerializer.deserialize(serializedDescriptor)).thenReturn(mockArtifactDescriptor);
        when(mockMuleRuntimeExtensionModelProvider.getExtensionModel(mockArtifactDescriptor))
                .thenReturn(Optional.of(mockRuntimeExtensionModel));
        when(mockMuleRuntimeExtensionModelProvider.getMinMuleVersion(mockArtifactDescriptor))
                .thenReturn(Optional.of(TEST_MIN_MULE_VERSION));
        // any() makes every serialize call return the same string, so the assertion proves the
        // value came from serialize but not which object was serialized.
        when(mockSerializer.serialize(any())).thenReturn(serializedResult);

        // Parameter types are given as fully qualified class names; this one selects the
        // ArtifactDescriptor overload of loadExtensionModel.
        Object result = adapter.invokeMethod(
                "loadExtensionModel",
                new String[]{ArtifactDescriptor.class.getName()},
                new String[]{serializedDescriptor}
        );

        // The returned Object is the serializer's string, not the tooling model itself.
        assertEquals("Should return serialized result", serializedResult, result);
        // Default verify means exactly one deserialize and one serialize, one per argument and one
        // for the result.
        verify(mockSerializer).deserialize(serializedDescriptor);
        verify(mockSerializer).serialize(any());
    }

    /**
     * Test invokeMethod for loadExtensionModel with File.
     */
    @Test
    public void testInvokeMethodLoadExtensionModelWithFile() {
        String serializedFile = "serialized-file";
        String serializedResult = "serialized-result";

        // The token resolves to the real temporary file, which then matches the file-keyed
        // provider stub.
        when(mockSerializer.deserialize(serializedFile)).thenReturn(testPluginFile);
        when(mockMuleRuntimeExtensionModelProvider.getExtensionModel(testPluginFile))
                .thenReturn(Optional.of(mockLoadedExtensionInformation));
        when(mockSerializer.serialize(any())).thenReturn(serializedResult);

        // File.class.getName gives the qualified name java.io.File, selecting the File overload.
        Object result = adapter.invokeMethod(
                "loadExtensionModel",
                new String[]{File.class.getName()},
                new String[]{serializedFile}
        );

        assertEquals("Should return serialized result", serializedResult, result);
        verify(mockSerializer).deserialize(serializedFile);
        verify(mockSerializer).serialize(any());
    }

    /**
     * Test invokeMethod for loadExtensionSchema with ArtifactDescriptor.
     */
    @Test
    public void testInvokeMethodLoadExtensionSchemaWithArtifactDescriptor() {
        String serializedDescriptor = "serialized-descriptor";
        String serializedResult = "serialized-result";
        String expectedSchema = "<schema>test</schema>";

        // Schema path through invokeMethod uses the same token-to-descriptor mapping as the model
        // path.
        when(mockSerializer.deserialize(serializedDescriptor)).thenReturn(mockArtifactDescriptor);
        when(mockMuleRuntimeExtensionModelProvider.getExtensionSchema(mockArtifactDescriptor))
                .thenReturn(Optional.of(expectedSchema));
        when(mockSerializer.serialize(any())).thenReturn(serializedResult);

        // Even a plain String result goes through serialize before being returned.
        Object result = adapter.invokeMethod(
                "loadExtensionSchema",
                new String[]{ArtifactDescriptor.class.getName()},
                new String[]{serializedDescriptor}
        );

        assertEquals("Should return serialized result", serializedResult, result);
        verify(mockSerializer).deserialize(serializedDescriptor);
        verify(mockSerializer).serialize(any());
    }

    /**
     * Test invokeMethod for loadExtensionSchema with File.
     */
    @Test
    public void testInvokeMethodLoadExtensionSchemaWithFile() {
        String serializedFile = "serialized-file";
        String serializedResult = "serialized-result";
        String expectedSchema = "<schema>file test</schema>";

        // Token resolves to the temporary file for the file-keyed schema stub.
        when(mockSerializer.deserialize(serializedFile)).thenReturn(testPluginFile);
        when(mockMuleRuntimeExtensionModelProvider.getExtensionSchema(testPluginFile))
                .thenReturn(Optional.of(expectedSchema));
        when(mockSerializer.serialize(any())).thenReturn(serializedResult);

        Object result = adapter.invokeMethod(
                "loadExtensionSchema",
                new String[]{File.class.getName()},
                new String[]{serializedFile}
        );

        assertEquals("Should return serialized result", serializedResult, result);
        verify(mockSerializer).deserialize(serializedFile);
        verify(mockSerializer).serialize(any());
    }

    /**
     * Test invokeMethod for loadMuleExtensionModels.
     */
    @Test
    public void testInvokeMethodLoadMuleExtensionModels() {
        // Serialized form of the model list; its content is irrelevant because serialize is
        // stubbed with any().
        String serializedResult = "serialized-models";

        when(mockMuleRuntimeExtensionModelProvider.getRuntimeExtensionModels())
                .thenReturn(Collections.emptyList());
        when(mockSerializer.serialize(any())).thenReturn(serializedResult);

        // Zero parameter types and zero arguments match the no-argument method, so deserialize is
        // never needed here.
        Object result = adapter.invokeMethod(
                "loadMuleExtensionModels",
                new String[]{},
                new String[]{}
        );

        assertEquals("Should return serialized result", serializedResult, result);
        // serialize still runs on an empty list, so invokeMethod always returns the serializer's
        // output for this method.
        verify(mockSerializer).serialize(any());
    }

    /**
     * Test invokeMethod with invalid method name.
     */
    @Test
    public void testInvokeMethodWithInvalidMethodName() {
        // An unknown name gives IllegalArgumentException, whereas known names with bad arguments
        // give IllegalStateException.
        try {
            adapter.invokeMethod(
                    "invalidMethod",
                    new String[]{},
                    new String[]{}
            );
            fail("Should have thrown IllegalArgumentException");
        } catch (IllegalArgumentException e) {
            // The message quotes the requested name and also carries the adapter class name.
            assertTrue("Should contain method not found message",
                    e.getMessage().contains("Method 'invalidMethod' not found"));
            assertTrue("Should contain class name",
                    e.getMessage().contains("ToolingExtensionModelAdapter"));
        }
    }

    /**
     * Test invokeMethod loadExtensionModel with wrong number of arguments.
     */
    @Test
    public void testInvokeMethodLoadExtensionModelWrongArgumentCount() {
        // The exception is captured instead of failing inside the try, so an unexpected success
        // shows up as the assertNotNull failure below.
        IllegalStateException thrownException = null;

        try {
            // One declared parameter type against two argument strings; the adapter must reject
            // the count mismatch with IllegalStateException.
            adapter.invokeMethod(
                    "loadExtensionModel",
                    new String[]{ArtifactDescriptor.class.getName()},
                    new String[]{"arg1", "arg2"}  // Wrong count - mismatch between paramTypes and args
            );
        } catch (IllegalStateException e) {
            thrownException = e;
        }

        assertNotNull("Should have thrown IllegalStateException", thrownException);
        String errorMessage = thrownException.getMessage();
        assertNotNull("Error message should not be null", errorMessage);
        // Message text distinguishes a count mismatch from a type mismatch.
        assertTrue("Should contain wrong number of arguments message",
                errorMessage.contains("Wrong number of arguments"));
        assertTrue("Should contain class name",
                errorMessage.contains("ToolingExtensionModelAdapter"));
    }

    /**
     * Test invokeMethod loadExtensionModel with wrong argument type.
     */
    @Test
    public void testInvokeMethodLoadExtensionModelWrongArgumentType() {
        try {
            // Correct count but an unknown type name; the test accepts only IllegalStateException,
            // so any other exception type fails it.
            adapter.invokeMethod(
                    "loadExtensionModel",
                    new String[]{"wrong.type.Class"},
                    new String[]{"arg1"}
            );
            fail("Should have thrown IllegalStateException");
        } catch (IllegalStateException e) {
            // Wrong type is reported in its own wording, separate from the count check.
            assertTrue("Should contain wrong type of arguments message",
                    e.getMessage().contains("Wrong type of arguments"));
            assertTrue("Should contain class name",
                    e.getMessage().contains("ToolingExtensionModelAdapter"));
        }
    }

    /**
     * Test invokeMethod loadExtensionSchema with wrong number of arguments.
     */
    @Test
    public void testInvokeMethodLoadExtensionSchemaWrongArgumentCount() {
        IllegalStateException thrownException = null;

        try {
            // One declared type but an empty argument array, the opposite mismatch from the
            // loadExtensionModel count test.
            adapter.invokeMethod(
                    "loadExtensionSchema",
                    new String[]{ArtifactDescriptor.class.getName()},  // Only expects 1 param
                    new String[]{}     // But args has 0 elements
            );
        } catch (IllegalStateException e) {
            thrownException = e;
        }

        assertNotNull("Should have thrown IllegalStateException", thrownException);
        assertTrue("Should contain wrong number of arguments message",
                thrownException.getMessage().contains("Wrong number of arguments"));
    }

    /**
     * Test invokeMethod loadExtensionSchema with wrong argument type.
     */
    @Test
    public void testInvokeMethodLoadExtensionSchemaWrongArgumentType() {
        try {
            // Unknown type name on the schema method gets the same type check as
            // loadExtensionModel.
            adapter.invokeMethod(
                    "loadExtensionSchema",
                    new String[]{"invalid.type"},
                    new String[]{"arg1"}
            );
            fail("Should have thrown IllegalStateException");
        } catch (IllegalStateException e) {
            assertTrue("Should contain wrong type of arguments message",
                    e.getMessage().contains("Wrong type of arguments"));
        }
    }

    /**
     * Test invokeMethod with method name validation.
     */
    @Test
    public void testInvokeMethodParameterValidation() {
        // Test that null method name is handled properly
        try {
            // A null name only has to throw; any Exception type satisfies this case.
            adapter.invokeMethod(null, new String[]{}, new String[]{});
            fail("Should have thrown exception for null method name");
        } catch (Exception e) {
            // Expected
            assertNotNull("Should throw exception for null method name", e);
        }

        // Test that empty method name is handled properly
        try {
            // An empty name is handled like any unknown name, shown as '' inside the quotes of the
            // message.
            adapter.invokeMethod("", new String[]{}, new String[]{});
            fail("Should have thrown IllegalArgumentException for empty method name");
        } catch (IllegalArgumentException e) {
            assertTrue("Should contain method not found message",
                    e.getMessage().contains("Method '' not found"));
        }
    }

    // ===== Integration Tests =====

    /**
     * Test that the adapter properly implements ExtensionModelService interface.
     */
    @Test
    public void testImplementsCorrectInterfaces() {
        // Repeats the constructor test's interface checks on the shared instance.
        assertTrue("Should implement ExtensionModelService",
                adapter instanceof ExtensionModelService);
        assertTrue("Should implement Command",
                adapter instanceof Command);
    }

    /**
     * Test comprehensive invokeMethod scenario covering all available methods.
     */
    @Test
    public void testAllInvokeMethodCalls() {
        // Setup common mocks with proper XML DSL
        ExtensionModel testModel = mock(ExtensionModel.class);
        // One fully stubbed model reused by both the descriptor and the file paths below.
        setupRuntimeExtensionModel(testModel, "test-extension", "1.0.0");

        // Distinct tokens route to the descriptor or the file, so deserializing the wrong argument
        // would hit the wrong provider stub.
        when(mockSerializer.deserialize("descriptor")).thenReturn(mockArtifactDescriptor);
        when(mockSerializer.deserialize("file")).thenReturn(testPluginFile);
        // Every provider path is stubbed up front so all five invokeMethod calls can run in
        // sequence on one adapter.
        when(mockMuleRuntimeExtensionModelProvider.getExtensionModel(mockArtifactDescriptor))
                .thenReturn(Optional.of(testModel));
        when(mockMuleRuntimeExtensionModelProvider.getMinMuleVersion(mockArtifactDescriptor))
                .thenReturn(Optional.of(TEST_MIN_MULE_VERSION));

        // Setup file-based mocks properly
        LoadedExtensionInformation testLoadedInfo = mock(LoadedExtensionInformation.class);
        // A separate LoadedExtensionInformation carrying testModel, so the file path converts the
        // same model as the descriptor path.
        when(testLoadedInfo.getExtensionModel()).thenReturn(testModel);
        when(testLoadedInfo.getMinMuleVersion()).thenReturn(TEST_MIN_MULE_VERSION);
        when(mockMuleRuntimeExtensionModelProvider.getExtensionModel(testPluginFile))
                .thenReturn(Optional.of(testLoadedInfo));

        when(mockMuleRuntimeExtensionModelProvider.getExtensionSchema(mockArtifactDescriptor))
                .thenReturn(Optional.of("schema"));
        when(mockMuleRuntimeExtensionModelProvider.getExtensionSchema(testPluginFile))
                .thenReturn(Optional.of("schema"));
        when(mockMuleRuntimeExtensionModelProvider.getRuntimeExtensionModels())
                .thenReturn(Collections.emptyList());
        // All five calls return this same string, so each assertion below checks that serialize
        // produced the result.
        when(mockSerializer.serialize(any())).thenReturn("serialized");

        // Test loadExtensionModel with ArtifactDescriptor
        Object result1 = adapter.invokeMethod(
                "loadExtensionModel",
                new String[]{ArtifactDescriptor.class.getName()},
                new String[]{"descriptor"}
        );
        // Descriptor route of loadExtensionModel through the string interface.
        assertEquals("Should return serialized result", "serialized", result1);

        // Test loadExtensionModel with File
        Object result2 = adapter.invokeMethod(
                "loadExtensionModel",
                new String[]{File.class.getName()},
                new String[]{"file"}
        );
        // File route of loadExtensionModel, dispatched purely by the type name.
        assertEquals("Should return serialized result", "serialized", result2);

        // Test loadExtensionSchema with ArtifactDescriptor
        Object result3 = adapter.invokeMethod(
                "loadExtensionSchema",
                new String[]{ArtifactDescriptor.class.getName()},
                new String[]{"descriptor"}
        );
        // Same method name as before with a descriptor type, so dispatch depends on name and types
        // together.
        assertEquals("Should return serialized result", "serialized", result3);

        // Test loadExtensionSchema with File
        Object result4 = adapter.invokeMethod(
                "loadExtensionSchema",
                new String[]{File.class.getName()},
                new String[]{"file"}
        );
        // File route of loadExtensionSchema.
        assertEquals("Should return serialized result", "serialized", result4);

        // Test loadMuleExtensionModels
        Object result5 = adapter.invokeMethod(
                "loadMuleExtensionModels",
                new String[]{},
                new String[]{}
        );
        // No-argument method after four one-argument calls on the same adapter.
        assertEquals("Should return serialized result", "serialized", result5);
    }

    /**
     * Test DTO conversion method through public interface.
     */
    @Test
    public void testToDTOMethodWithDifferentVersions() {
        // Test with different extension versions to ensure toDTO is working
        ExtensionModel runtimeModel1 = mock(ExtensionModel.class);
        // Two models differing in name and version format for the conversion to handle.
        ExtensionModel runtimeModel2 = mock(ExtensionModel.class);

        setupRuntimeExtensionModel(runtimeModel1, "extension1", "1.0.0");
        // 2.5.1 has non-zero minor and patch parts, unlike the other models' x.0.0 versions.
        setupRuntimeExtensionModel(runtimeModel2, "extension2", "2.5.1");

        when(mockMuleRuntimeExtensionModelProvider.getRuntimeExtensionModels())
                .thenReturn(Arrays.asList(runtimeModel1, runtimeModel2));

        List<org.mule.tooling.client.api.extension.model.ExtensionModel> result = adapter.loadMuleExtensionModels();

        assertNotNull("Should return models", result);
        // One tooling model per runtime model regardless of version string.
        assertEquals("Should handle different versions", 2, result.size());
    }

    /**
     * Test that an adapter without target runtime version still loads the runtime extension models.
     */
    @Test
    public void testAdapterWithNullTargetRuntimeVersion() {
        // Built with an empty target version, apart from the shared adapter.
        ToolingExtensionModelAdapter nullVersionAdapter = new ToolingExtensionModelAdapter(
                mockMuleRuntimeExtensionModelProvider,
                mockSerializer,
                Optional.empty()
        );

        when(mockMuleRuntimeExtensionModelProvider.getRuntimeExtensionModels())
                .thenReturn(Collections.emptyList());

        // Loading runtime models must still work when no target version is set.
        List<org.mule.tooling.client.api.extension.model.ExtensionModel> result =
                nullVersionAdapter.loadMuleExtensionModels();

        assertNotNull("Should work with null target runtime version", result);
        assertTrue("Should return empty list", result.isEmpty());
    }

    /**
     * Test edge cases with invoke method parameter validation.
     */
    @Test
    public void testComplexInvokeMethodScenarios() {
        // Test with null arrays
        try {
            // Null type and argument arrays only need to throw; any Exception type is accepted.
            adapter.invokeMethod("loadExtensionModel", null, null);
            fail("Should handle null arrays");
        } catch (Exception e) {
            // Expected
            assertNotNull("Should handle null arrays", e);
        }

        // Test with mismatched array lengths
        IllegalStateException thrownException = null;
        try {
            // One parameter type with no argument strings, checked on loadExtensionModel.
            adapter.invokeMethod(
                    "loadExtensionModel",
                    new String[]{ArtifactDescriptor.class.getName()},
                    new String[]{}  // Mismatch - paramTypes has 1, args has 0
            );
        } catch (IllegalStateException e) {
            thrownException = e;
        }

        // The exception should be thrown
        assertNotNull("Should have thrown exception for mismatched array lengths", thrownException);
        // The message must exist and name the count problem, not just the exception type.
        String errorMessage = thrownException.getMessage();
        assertNotNull("Error message should not be null", errorMessage);
        assertTrue("Should mention wrong number of arguments",
                errorMessage.contains("Wrong number of arguments"));
    }

    // ===== Error handling and edge case tests =====

    /**
     * Test error messages contain method name and class name.
     */
    @Test
    public void testErrorMessageFormats() {
        try {
            // Any unknown name must appear verbatim in the message with the class name.
            adapter.invokeMethod("nonExistentMethod", new String[]{}, new String[]{});
            fail("Should have thrown IllegalArgumentException");
        } catch (IllegalArgumentException e) {
            assertTrue("Error message should contain method name",
                    e.getMessage().contains("nonExistentMethod"));
            assertTrue("Error message should contain class name",
                    e.getMessage().contains("ToolingExtensionModelAdapter"));
        }
    }

    /**
     * Test that multiple method calls work in sequence.
     */
    @Test
    public void testMultipleMethodCallsWithSameAdapter() {
        // Stubs answer every call, so both invocations below see the same empty list and
        // serialized string.
        when(mockMuleRuntimeExtensionModelProvider.getRuntimeExtensionModels())
                .thenReturn(Collections.emptyList());
        when(mockSerializer.serialize(any())).thenReturn("result");

        // Multiple calls should work
        Object result1 = adapter.invokeMethod("loadMuleExtensionModels", new String[]{}, new String[]{});
        // A second call on the same adapter returns the same result, so the first call leaves no
        // state that blocks a repeat.
        Object result2 = adapter.invokeMethod("loadMuleExtensionModels", new String[]{}, new String[]{});

        assertEquals("First call should succeed", "result", result1);
        assertEquals("Second call should succeed", "result", result2);
    }

    /**
     * Helper method to setup runtime extension model with all required XML DSL and other properties
     */
    private void setupRuntimeExtensionModel(ExtensionModel model, String name, String version) {
        // Builds a real XmlDslModel rather than a mock, with prefix, namespace and schema location
        // all derived from the lower-cased name; for "extension1" the prefix is "extension1" and
        // the schema file is mule-extension1.xsd.
        XmlDslModel xmlDslModel = XmlDslModel.builder()
                .setPrefix(name.toLowerCase())
                .setNamespace("http://www.garletia.org/schema/mule/" + name.toLowerCase())
                .setSchemaVersion("1.0")
                .setSchemaLocation("http://www.garletia.org/schema/mule/" + name.toLowerCase() + "/current/mule-" + name.toLowerCase() + ".xsd")
                .build();

        // lenient() stops MockitoJUnitRunner from reporting unnecessary stubbing when a test never
        // converts this model.
        lenient().when(model.getName()).thenReturn(name);
        lenient().when(model.getVersion()).thenReturn(version);
        lenient().when(model.getDescription()).thenReturn("Test Extension");
        lenient().when(model.getVendor()).thenReturn("MuleSoft");
        lenient().when(model.getCategory()).thenReturn(Category.COMMUNITY);
        // Every collection getter returns an empty collection so the conversion walks empty
        // structures instead of getting null from an unstubbed mock.
        lenient().when(model.getConfigurationModels()).thenReturn(Collections.emptyList());
        lenient().when(model.getOperationModels()).thenReturn(Collections.emptyList());
        lenient().when(model.getConnectionProviders()).thenReturn(Collections.emptyList());
        lenient().when(model.getSourceModels()).thenReturn(Collections.emptyList());
        lenient().when(model.getFunctionModels()).thenReturn(Collections.emptyList());
        lenient().when(model.getConstructModels()).thenReturn(Collections.emptyList());
        // Optional getters return empty, meaning no display or deprecation data to convert.
        lenient().when(model.getDisplayModel()).thenReturn(Optional.empty());
        // The XML DSL model is the one non-empty structure supplied for conversion.
        lenient().when(model.getXmlDslModel()).thenReturn(xmlDslModel);
        lenient().when(model.getSubTypes()).thenReturn(Collections.emptySet());
        lenient().when(model.getTypes()).thenReturn(Collections.emptySet());
        lenient().when(model.getResources()).thenReturn(Collections.emptySet());
        lenient().when(model.getImportedTypes()).thenReturn(Collections.emptySet());
        lenient().when(model.getErrorModels()).thenReturn(Collections.emptySet());
        lenient().when(model.getExternalLibraryModels()).thenReturn(Collections.emptySet());
        lenient().when(model.getPrivilegedPackages()).thenReturn(Collections.emptySet());
        lenient().when(model.getPrivilegedArtifacts()).thenReturn(Collections.emptySet());
        // Model properties are empty too, so no extra property lookup has anything to find.
        lenient().when(model.getModelProperties()).thenReturn(Collections.emptySet());
        lenient().when(model.getNotificationModels()).thenReturn(Collections.emptySet());
        lenient().when(model.getDeprecationModel()).thenReturn(Optional.empty());
    }

    /**
     * Test that the constructor stores parameters correctly (indirectly through method behavior).
     */
    @Test
    public void testConstructorParameterStorage() {
        // This tests that the constructor properly stores dependencies by verifying they are used
        when(mockMuleRuntimeExtensionModelProvider.getRuntimeExtensionModels())
                .thenReturn(Collections.emptyList());

        // Goes through the shared adapter, so the result must come from the provider passed in
        // setUp.
        List<org.mule.tooling.client.api.extension.model.ExtensionModel> result =
                adapter.loadMuleExtensionModels();

        // The call on the injected provider shows the constructor kept that dependency.
        verify(mockMuleRuntimeExtensionModelProvider).getRuntimeExtensionModels();
        assertNotNull("Should use provided provider", result);
    }
}
