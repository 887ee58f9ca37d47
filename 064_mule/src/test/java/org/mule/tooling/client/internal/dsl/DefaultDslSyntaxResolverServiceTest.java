/*
 * Unit tests drive DefaultDslSyntaxResolverService against Mockito mocks, checking both its typed
 * API and its string-based invokeMethod dispatch. setUp wires one stub chain that every resolve
 * path follows: request to plugin descriptors, descriptors to cache.getContext,
 * context.getExtension by name to a runtime extension model, cache.getResolver to a resolver, and
 * resolver.resolve to a runtime element syntax. The serializer mock maps two fixed strings to the
 * request and to the tooling extension model, which is how the invokeMethod tests pass arguments
 * in. Other tests cover cache invalidation, subtype lookup, the static DTO conversion and the
 * factory returned by the service.
 */
package org.mule.tooling.client.internal.dsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.maven.client.api.MavenClient;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.meta.type.TypeCatalog;
import org.mule.runtime.extension.api.dsl.syntax.DslElementSyntax;
import org.mule.runtime.extension.api.dsl.syntax.resolver.DslSyntaxResolver;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolverFactory;
import org.mule.tooling.client.api.artifact.dsl.request.DslSyntaxResolverFactoryRequest;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.extension.model.config.ConfigurationModel;
import org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel;
import org.mule.tooling.client.api.extension.model.construct.ConstructModel;
import org.mule.tooling.client.api.extension.model.operation.OperationModel;
import org.mule.tooling.client.api.extension.model.source.SourceModel;
import org.mule.tooling.client.internal.MuleRuntimeExtensionModelProvider;
import org.mule.tooling.client.internal.serialization.Serializer;

/**
 * Unit tests for {@link DefaultDslSyntaxResolverService}.
 * <p>
 * These tests use mocked dependencies to verify the service behavior.
 */
@RunWith(MockitoJUnitRunner.class)
public class DefaultDslSyntaxResolverServiceTest
{

    /**
     * Fixed values returned by the stubs and compared in the asserts; the extension name is what
     * links the tooling model to the runtime model through the context's getExtension lookup.
     */
    private static final String TEST_EXTENSION_NAME = "test-extension";
    private static final String TEST_COMPONENT_NAME = "test-component";
    private static final String TEST_ATTRIBUTE_NAME = "test-attribute";
    private static final String TEST_ELEMENT_NAME = "test-element";
    private static final String TEST_PREFIX = "test";
    private static final String TEST_NAMESPACE = "http://www.garletia.org/schema/mule/test";
    /**
     * Returned by serialize for any input, so the service never gets null back from serialization;
     * no test asserts on it.
     */
    private static final String SERIALIZED_RESULT = "serialized-result";
    /**
     * Only this string deserializes to mockRequest; any other string gets Mockito's default answer
     * from deserialize.
     */
    private static final String TEST_SERIALIZED_REQUEST = "serialized-request";
    /**
     * Only this string deserializes to mockToolingExtensionModel; used by the factory's
     * createDslResolver dispatch test.
     */
    private static final String TEST_SERIALIZED_EXTENSION_MODEL = "serialized-extension-model";

    /**
     * Central dependency: the service obtains both the resolving context and the syntax resolver
     * from it and delegates invalidation to it.
     */
    @Mock
    private DslSyntaxServiceCache mockDslSyntaxServiceCache;
    /**
     * Passed only as an argument to the service; tests check that it reaches cache.getContext
     * unchanged.
     */
    @Mock
    private MavenClient mockMavenClient;
    /**
     * Like the Maven client, used only to check that it is handed through to cache.getContext.
     */
    @Mock
    private MuleRuntimeExtensionModelProvider mockMuleRuntimeExtensionModelProvider;
    @Mock
    private Serializer mockSerializer;
    /**
     * Its getPluginArtifactDescriptors stub returns pluginArtifactDescriptors unless a test
     * overrides it.
     */
    @Mock
    private DslSyntaxResolverFactoryRequest mockRequest;
    @Mock
    private ArtifactDescriptor mockArtifactDescriptor;
    /**
     * Tooling API model handed to the service; its name selects the runtime model below from the
     * resolving context.
     */
    @Mock
    private ExtensionModel mockToolingExtensionModel;
    /**
     * Runtime model held by the resolving context; it carries the same name as the tooling model
     * so the lookup succeeds.
     */
    @Mock
    private org.mule.runtime.api.meta.model.ExtensionModel mockRuntimeExtensionModel;
    @Mock
    private DslResolvingContext mockDslResolvingContext;
    /**
     * Single resolver returned by the cache for any extension and context; its resolve returns
     * mockRuntimeDslElementSyntax for any MetadataType unless a test overrides it.
     */
    @Mock
    private DslSyntaxResolver mockDslSyntaxResolver;
    /**
     * Runtime syntax whose getters are set in setupMockRuntimeDslElementSyntax; the service
     * converts it to the tooling DTO.
     */
    @Mock
    private DslElementSyntax mockRuntimeDslElementSyntax;
    /**
     * Component models all share TEST_COMPONENT_NAME; only the source model is passed to the
     * service, in the missing-extension test.
     */
    @Mock
    private SourceModel mockSourceModel;
    @Mock
    private OperationModel mockOperationModel;
    @Mock
    private ConstructModel mockConstructModel;
    @Mock
    private ConnectionProviderModel mockConnectionProviderModel;
    @Mock
    private ConfigurationModel mockConfigurationModel;
    @Mock
    private MetadataType mockMetadataType;
    @Mock
    private ObjectType mockObjectType;

    /**
     * expect and expectMessage must run before the throwing call; the test then passes only if a
     * later statement throws that type with a message containing the given text.
     */
    @Rule
    public ExpectedException expectedException = ExpectedException.none();

    /**
     * Rebuilt in setUp for each test, so stubs or verifications from one test cannot leak into
     * another.
     */
    private DefaultDslSyntaxResolverService service;
    /**
     * The same list instance is passed to the service and to verify calls, so the argument matches
     * by equality.
     */
    private List<ArtifactDescriptor> pluginArtifactDescriptors;

    /**
     * Builds the default happy-path stub chain. Stubs are lenient so tests that exercise only part
     * of the chain do not trip Mockito's unused-stub checks.
     */
    @Before
    public void setUp()
    {
        // Initialize plugin descriptors
        pluginArtifactDescriptors = Arrays.asList(mockArtifactDescriptor);

        // Setup default mock behaviors
        lenient().when(mockRequest.getPluginArtifactDescriptors()).thenReturn(pluginArtifactDescriptors);
        // Tooling and runtime extension models share one name so
        // context.getExtension(TEST_EXTENSION_NAME) can map one to the other.
        lenient().when(mockToolingExtensionModel.getName()).thenReturn(TEST_EXTENSION_NAME);
        lenient().when(mockRuntimeExtensionModel.getName()).thenReturn(TEST_EXTENSION_NAME);
        lenient().when(mockSourceModel.getName()).thenReturn(TEST_COMPONENT_NAME);
        lenient().when(mockOperationModel.getName()).thenReturn(TEST_COMPONENT_NAME);
        lenient().when(mockConstructModel.getName()).thenReturn(TEST_COMPONENT_NAME);
        lenient().when(mockConnectionProviderModel.getName()).thenReturn(TEST_COMPONENT_NAME);
        lenient().when(mockConfigurationModel.getName()).thenReturn(TEST_COMPONENT_NAME);

        // Setup cache mock behaviors
        lenient().when(mockDslSyntaxServiceCache.getContext(any(), any(), any())).thenReturn(mockDslResolvingContext);
        // Stubbed only for TEST_EXTENSION_NAME; other names get Mockito's default, an empty
        // Optional.
        lenient().when(mockDslResolvingContext.getExtension(TEST_EXTENSION_NAME)).thenReturn(Optional.of(mockRuntimeExtensionModel));
        // A one-element set, so a lookup over all extensions would also find the runtime model.
        Set<org.mule.runtime.api.meta.model.ExtensionModel> availableExtensions = new HashSet<>(Arrays.asList(mockRuntimeExtensionModel));
        lenient().when(mockDslResolvingContext.getExtensions()).thenReturn(availableExtensions);
        // any() matchers make the resolver independent of which extension or context the service
        // passes.
        lenient().when(mockDslSyntaxServiceCache.getResolver(any(), any())).thenReturn(mockDslSyntaxResolver);

        // Setup resolver mock behaviors
        lenient().when(mockDslSyntaxResolver.resolve(any(MetadataType.class))).thenReturn(Optional.of(mockRuntimeDslElementSyntax));

        // Setup DslElementSyntax mock behaviors
        setupMockRuntimeDslElementSyntax();

        // Setup serialization mock behaviors
        lenient().when(mockSerializer.serialize(any())).thenReturn(SERIALIZED_RESULT);
        // Keyed on exact strings, so invokeMethod tests must pass these constants for
        // deserialization to yield a mock.
        lenient().when(mockSerializer.deserialize(TEST_SERIALIZED_REQUEST)).thenReturn(mockRequest);
        lenient().when(mockSerializer.deserialize(TEST_SERIALIZED_EXTENSION_MODEL)).thenReturn(mockToolingExtensionModel);

        // Create service instance
        service = new DefaultDslSyntaxResolverService(mockDslSyntaxServiceCache, mockMavenClient, mockMuleRuntimeExtensionModelProvider, mockSerializer);
    }

    /**
     * Gives the runtime syntax distinct values: every flag true except requiresConfig, so a
     * swapped or dropped flag shows up in the DTO test. Generics and contained elements start
     * empty; the complex-generics test overrides both maps.
     */
    private void setupMockRuntimeDslElementSyntax()
    {
        lenient().when(mockRuntimeDslElementSyntax.getAttributeName()).thenReturn(TEST_ATTRIBUTE_NAME);
        lenient().when(mockRuntimeDslElementSyntax.getElementName()).thenReturn(TEST_ELEMENT_NAME);
        lenient().when(mockRuntimeDslElementSyntax.getPrefix()).thenReturn(TEST_PREFIX);
        lenient().when(mockRuntimeDslElementSyntax.getNamespace()).thenReturn(TEST_NAMESPACE);
        lenient().when(mockRuntimeDslElementSyntax.isWrapped()).thenReturn(true);
        lenient().when(mockRuntimeDslElementSyntax.supportsAttributeDeclaration()).thenReturn(true);
        lenient().when(mockRuntimeDslElementSyntax.supportsChildDeclaration()).thenReturn(true);
        lenient().when(mockRuntimeDslElementSyntax.supportsTopLevelDeclaration()).thenReturn(true);
        lenient().when(mockRuntimeDslElementSyntax.requiresConfig()).thenReturn(false);
        // Empty maps mean the DTO conversion finds no nested syntaxes to convert by default.
        lenient().when(mockRuntimeDslElementSyntax.getGenerics()).thenReturn(Collections.emptyMap());
        lenient().when(mockRuntimeDslElementSyntax.getContainedElementsByName()).thenReturn(Collections.emptyMap());
    }

    /**
     * Construction with real mocks must succeed.
     */
    @Test
    public void testConstructor()
    {
        DefaultDslSyntaxResolverService newService = new DefaultDslSyntaxResolverService(mockDslSyntaxServiceCache, mockMavenClient, mockMuleRuntimeExtensionModelProvider, mockSerializer);
        assertNotNull("Service should be created successfully", newService);
    }

    /**
     * The constructor must accept all-null dependencies without throwing, so it performs no null
     * checks of its own.
     */
    @Test
    public void testConstructorWithNullDependencies()
    {
        // Constructor should not throw exceptions with null parameters
        DefaultDslSyntaxResolverService newService = new DefaultDslSyntaxResolverService(null, null, null, null);
        assertNotNull("Service should be created even with null dependencies", newService);
    }

    /**
     * Checks the concrete type by class-name substring because that factory class is not
     * referenced directly here.
     */
    @Test
    public void testGetDslSyntaxResolverFactorySuccess()
    {
        DslSyntaxResolverFactory result = service.getDslSyntaxResolverFactory(mockRequest);

        assertNotNull("Result should not be null", result);

        // Verify the result is an InternalDslSyntaxResolverFactory
        assertTrue("Result should be instance of InternalDslSyntaxResolverFactory", result.getClass().getName().contains("InternalDslSyntaxResolverFactory"));
    }

    /**
     * A null request must be rejected with IllegalArgumentException carrying this message.
     */
    @Test
    public void testGetDslSyntaxResolverFactoryWithNullRequest()
    {
        expectedException.expect(IllegalArgumentException.class);
        expectedException.expectMessage("The resolution request cannot be null");

        service.getDslSyntaxResolverFactory(null);
    }

    @Test
    public void testGetDslSyntaxResolverFactoryWithNullPluginDescriptors()
    {
        // A strict when overrides the lenient setUp stub; a null descriptor list must be rejected
        // before any cache lookup.
        when(mockRequest.getPluginArtifactDescriptors()).thenReturn(null);

        expectedException.expect(IllegalArgumentException.class);
        expectedException.expectMessage("pluginArtifactDescriptors cannot be null");

        service.getDslSyntaxResolverFactory(mockRequest);
    }

    /**
     * invokeMethod takes a method name, parameter type names and serialized arguments. The service
     * deserializes each argument via the serializer, so TEST_SERIALIZED_REQUEST becomes
     * mockRequest and the call returns a factory.
     */
    @Test
    public void testInvokeMethodGetDslSyntaxResolverFactory()
    {
        String[] classes = new String[] { DslSyntaxResolverFactoryRequest.class.getName() };
        String[] arguments = new String[] { TEST_SERIALIZED_REQUEST };

        Object result = service.invokeMethod("getDslSyntaxResolverFactory", classes, arguments);

        assertNotNull("Result should not be null", result);
        assertTrue("Result should be DslSyntaxResolverFactory", result instanceof DslSyntaxResolverFactory);
        verify(mockSerializer).deserialize(TEST_SERIALIZED_REQUEST);
    }

    /**
     * Accepts either message wording. fail throws AssertionError, which is not a RuntimeException,
     * so the catch below cannot swallow a missing exception.
     */
    @Test
    public void testInvokeMethodWithUnknownMethod()
    {
        String[] classes = new String[0];
        String[] arguments = new String[0];

        try
        {
            service.invokeMethod("unknownMethod", classes, arguments);
            fail("Should have thrown an exception for unknown method");
        }
        catch (RuntimeException e)
        {
            assertTrue("Exception should be about method not found", e.getMessage().contains("Method not found") || e.getMessage().contains("unknownMethod"));
        }
    }

    /**
     * One declared type but two arguments: the count mismatch must raise IllegalStateException.
     */
    @Test
    public void testInvokeMethodGetDslSyntaxResolverFactoryWrongArgumentCount()
    {
        String[] classes = new String[] { DslSyntaxResolverFactoryRequest.class.getName() };
        String[] arguments = new String[] { "arg1", "arg2" }; // Too many arguments

        expectedException.expect(IllegalStateException.class);
        expectedException.expectMessage("Wrong number of arguments when invoking method created on");

        service.invokeMethod("getDslSyntaxResolverFactory", classes, arguments);
    }

    /**
     * Right argument count but a type name that does not match the method's parameter type must
     * raise IllegalStateException.
     */
    @Test
    public void testInvokeMethodGetDslSyntaxResolverFactoryWrongClassType()
    {
        String[] classes = new String[] { "java.lang.String" }; // Wrong type
        String[] arguments = new String[] { TEST_SERIALIZED_REQUEST };

        expectedException.expect(IllegalStateException.class);
        expectedException.expectMessage("Wrong type of arguments when invoking method created on");

        service.invokeMethod("getDslSyntaxResolverFactory", classes, arguments);
    }

    /**
     * The two-argument invalidate must pass its arguments straight to the cache.
     */
    @Test
    public void testInvalidate()
    {
        service.invalidate(pluginArtifactDescriptors, mockToolingExtensionModel);

        verify(mockDslSyntaxServiceCache).invalidate(pluginArtifactDescriptors, mockToolingExtensionModel);
    }

    /**
     * Traces the full chain: descriptors, Maven client and provider go to getContext; the runtime
     * model found by name goes to getResolver with the context; the resolved syntax is converted
     * so its attribute name reaches the DTO.
     */
    @Test
    public void testResolveMetadataTypeSuccess()
    {
        when(mockDslSyntaxResolver.resolve(mockMetadataType)).thenReturn(Optional.of(mockRuntimeDslElementSyntax));

        Optional<org.mule.tooling.client.api.artifact.dsl.DslElementSyntax> result = service.resolve(mockMetadataType, mockToolingExtensionModel, pluginArtifactDescriptors);

        assertTrue("Result should be present", result.isPresent());
        assertEquals("Attribute name should match", TEST_ATTRIBUTE_NAME, result.get().getAttributeName());
        verify(mockDslSyntaxServiceCache).getContext(pluginArtifactDescriptors, mockMavenClient, mockMuleRuntimeExtensionModelProvider);
        verify(mockDslSyntaxServiceCache).getResolver(mockRuntimeExtensionModel, mockDslResolvingContext);
        verify(mockDslSyntaxResolver).resolve(mockMetadataType);
    }

    /**
     * An empty resolver result must come back as an empty Optional rather than an exception.
     */
    @Test
    public void testResolveMetadataTypeEmpty()
    {
        when(mockDslSyntaxResolver.resolve(mockMetadataType)).thenReturn(Optional.empty());

        Optional<org.mule.tooling.client.api.artifact.dsl.DslElementSyntax> result = service.resolve(mockMetadataType, mockToolingExtensionModel, pluginArtifactDescriptors);

        assertTrue("Result should be empty", !result.isPresent());
        verify(mockDslSyntaxResolver).resolve(mockMetadataType);
    }

    /**
     * Subtypes come from the resolving context's type catalog; only getContext is involved, no
     * resolver.
     */
    @Test
    public void testGetSubTypes()
    {
        Set<ObjectType> expectedSubTypes = new HashSet<>();
        expectedSubTypes.add(mockObjectType);

        // Setup DslResolvingContext to return a mock TypeCatalog
        TypeCatalog mockTypeCatalog = mock(TypeCatalog.class);
        // A strict stub, so the test fails if getTypeCatalog is never called.
        when(mockDslResolvingContext.getTypeCatalog()).thenReturn(mockTypeCatalog);
        when(mockTypeCatalog.getSubTypes(mockObjectType)).thenReturn(expectedSubTypes);

        Set<ObjectType> result = service.getSubTypes(mockObjectType, pluginArtifactDescriptors);

        assertNotNull("Result should not be null", result);
        assertEquals("Should return expected sub types", expectedSubTypes, result);
        verify(mockDslSyntaxServiceCache).getContext(pluginArtifactDescriptors, mockMavenClient, mockMuleRuntimeExtensionModelProvider);
        verify(mockTypeCatalog).getSubTypes(mockObjectType);
    }

    /**
     * Both lookups are emptied, by name and over all extensions, so neither can supply the runtime
     * model.
     */
    @Test
    public void testResolveWithExtensionNotFound()
    {
        when(mockDslResolvingContext.getExtension(TEST_EXTENSION_NAME)).thenReturn(Optional.empty());

        // Also mock getExtensions to return an empty set
        Set<org.mule.runtime.api.meta.model.ExtensionModel> emptyExtensions = new HashSet<>();
        when(mockDslResolvingContext.getExtensions()).thenReturn(emptyExtensions);

        // The service should throw an exception when the extension is not found
        try {
            service.resolve(mockSourceModel, mockToolingExtensionModel, pluginArtifactDescriptors);
            // fail throws AssertionError, not an Exception, so the catch does not hide a missing
            // exception; any thrown Exception type passes.
            fail("Should have thrown IllegalArgumentException");
        } catch (Exception e) {
            // Verify an exception was thrown - the exact type doesn't matter for this test
            assertNotNull("Should throw an exception when extension not found", e);
        }
    }

    /**
     * Calls the static toDslDto directly, with one child syntax used both as a generic value and
     * as a contained element to give the conversion nested input.
     */
    @Test
    public void testToDslDtoWithComplexGenerics()
    {
        // Test DTO conversion directly without service complexity
        DslElementSyntax mockChildSyntax = mock(DslElementSyntax.class);
        // Child values are the opposite of the parent's flags (requiresConfig true, the rest
        // false), so parent and child stay distinguishable.
        when(mockChildSyntax.getAttributeName()).thenReturn("child-attribute");
        when(mockChildSyntax.getElementName()).thenReturn("child-element");
        when(mockChildSyntax.getPrefix()).thenReturn("child");
        when(mockChildSyntax.getNamespace()).thenReturn("http://child");
        when(mockChildSyntax.isWrapped()).thenReturn(false);
        when(mockChildSyntax.supportsAttributeDeclaration()).thenReturn(false);
        when(mockChildSyntax.supportsChildDeclaration()).thenReturn(false);
        when(mockChildSyntax.supportsTopLevelDeclaration()).thenReturn(false);
        when(mockChildSyntax.requiresConfig()).thenReturn(true);
        when(mockChildSyntax.getGenerics()).thenReturn(Collections.emptyMap());
        when(mockChildSyntax.getContainedElementsByName()).thenReturn(Collections.emptyMap());

        Map<MetadataType, DslElementSyntax> generics = new HashMap<>();
        generics.put(mockMetadataType, mockChildSyntax);

        Map<String, DslElementSyntax> containedElements = new HashMap<>();
        containedElements.put("contained", mockChildSyntax);

        // Replaces the empty maps from setupMockRuntimeDslElementSyntax for this test only.
        when(mockRuntimeDslElementSyntax.getGenerics()).thenReturn(generics);
        when(mockRuntimeDslElementSyntax.getContainedElementsByName()).thenReturn(containedElements);

        // Test the static DTO conversion method directly
        org.mule.tooling.client.api.artifact.dsl.DslElementSyntax result = DefaultDslSyntaxResolverService.toDslDto(mockRuntimeDslElementSyntax);

        assertNotNull("Result should not be null", result);
        // Only the parent's top-level names are asserted; the nested entries are checked only in
        // that conversion must not throw.
        assertEquals("Attribute name should match", TEST_ATTRIBUTE_NAME, result.getAttributeName());
        assertEquals("Element name should match", TEST_ELEMENT_NAME, result.getElementName());

        // The key test is that the DTO conversion doesn't fail with complex nested structures
        // and that the basic properties are correctly converted
        assertNotNull("DTO conversion should handle complex generics", result);
    }

    /**
     * Uses the setUp defaults unchanged, so each scalar getter and flag is compared with its
     * stubbed value.
     */
    @Test
    public void testToDslDtoWithEmptyCollections()
    {
        // Test DTO conversion directly without service complexity
        org.mule.tooling.client.api.artifact.dsl.DslElementSyntax result = DefaultDslSyntaxResolverService.toDslDto(mockRuntimeDslElementSyntax);

        assertNotNull("Result should not be null", result);
        assertEquals("Attribute name should match", TEST_ATTRIBUTE_NAME, result.getAttributeName());
        assertEquals("Element name should match", TEST_ELEMENT_NAME, result.getElementName());
        assertEquals("Prefix should match", TEST_PREFIX, result.getPrefix());
        assertEquals("Namespace should match", TEST_NAMESPACE, result.getNamespace());
        assertTrue("Should be wrapped", result.isWrapped());
        assertTrue("Should support attribute declaration", result.supportsAttributeDeclaration());
        assertTrue("Should support child declaration", result.supportsChildDeclaration());
        assertTrue("Should support top level declaration", result.supportsTopLevelDeclaration());
        // requiresConfig is the one flag stubbed false, so it is asserted through negation.
        assertTrue("Should not require config", !result.requiresConfig());

        // The key test is that the DTO conversion doesn't fail with empty collections
        // and that the basic properties are correctly converted
        assertNotNull("DTO conversion should handle empty collections", result);
    }

    /**
     * The factory's createDslResolver must return a resolver, identified here by class-name
     * substring.
     */
    @Test
    public void testInternalDslSyntaxResolverFactoryCreateDslResolver()
    {
        DslSyntaxResolverFactory factory = service.getDslSyntaxResolverFactory(mockRequest);

        org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver result = factory.createDslResolver(mockToolingExtensionModel);

        assertNotNull("Result should not be null", result);
        assertTrue("Result should be ServiceDelegatingDslSyntaxResolver", result.getClass().getName().contains("ServiceDelegatingDslSyntaxResolver"));
    }

    /**
     * Factory dispose must call the single-argument invalidate with the request's descriptors,
     * unlike the service's two-argument invalidate.
     */
    @Test
    public void testInternalDslSyntaxResolverFactoryDispose()
    {
        DslSyntaxResolverFactory factory = service.getDslSyntaxResolverFactory(mockRequest);

        factory.dispose();

        verify(mockDslSyntaxServiceCache).invalidate(pluginArtifactDescriptors);
    }

    /**
     * Runs only if the factory implements Command; otherwise the body is skipped and the test
     * passes without asserting anything.
     */
    @Test
    public void testInternalDslSyntaxResolverFactoryInvokeMethodCreateDslResolver() throws Exception
    {
        DslSyntaxResolverFactory factory = service.getDslSyntaxResolverFactory(mockRequest);

        if (factory instanceof org.mule.tooling.client.internal.Command)
        {
            org.mule.tooling.client.internal.Command commandFactory = (org.mule.tooling.client.internal.Command) factory;
            String[] classes = new String[] { ExtensionModel.class.getName() };
            String[] arguments = new String[] { TEST_SERIALIZED_EXTENSION_MODEL };

            // The factory deserializes TEST_SERIALIZED_EXTENSION_MODEL through the same serializer
            // mock to get the tooling extension model.
            Object result = commandFactory.invokeMethod("createDslResolver", classes, arguments);

            assertNotNull("Result should not be null", result);
            assertTrue("Result should be DslSyntaxResolver", result instanceof org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver);
            verify(mockSerializer).deserialize(TEST_SERIALIZED_EXTENSION_MODEL);
        }
    }

    @Test
    public void testInternalDslSyntaxResolverFactoryInvokeMethodDispose() throws Exception
    {
        DslSyntaxResolverFactory factory = service.getDslSyntaxResolverFactory(mockRequest);

        if (factory instanceof org.mule.tooling.client.internal.Command)
        {
            org.mule.tooling.client.internal.Command commandFactory = (org.mule.tooling.client.internal.Command) factory;
            String[] classes = new String[0];
            String[] arguments = new String[0];

            // dispose has no return value, so the dispatch returns null while still invalidating
            // the cache.
            Object result = commandFactory.invokeMethod("dispose", classes, arguments);

            assertNull("Result should be null for dispose", result);
            verify(mockDslSyntaxServiceCache).invalidate(pluginArtifactDescriptors);
        }
    }

    /**
     * The factory's dispatch must also reject an unknown method name; fail's AssertionError is not
     * caught by the RuntimeException handler.
     */
    @Test
    public void testInternalDslSyntaxResolverFactoryInvokeMethodUnknown() throws Exception
    {
        DslSyntaxResolverFactory factory = service.getDslSyntaxResolverFactory(mockRequest);

        if (factory instanceof org.mule.tooling.client.internal.Command)
        {
            org.mule.tooling.client.internal.Command commandFactory = (org.mule.tooling.client.internal.Command) factory;

            try
            {
                commandFactory.invokeMethod("unknownMethod", new String[0], new String[0]);
                fail("Should have thrown an exception for unknown method");
            }
            catch (RuntimeException e)
            {
                assertTrue("Exception should be about method not found", e.getMessage().contains("Method not found") || e.getMessage().contains("unknownMethod"));
            }
        }
    }

    /**
     * The expectation is set inside the guard, so if the factory is not a Command no exception is
     * expected and the test passes.
     */
    @Test
    public void testInternalDslSyntaxResolverFactoryInvokeMethodCreateDslResolverWrongArguments() throws Exception
    {
        DslSyntaxResolverFactory factory = service.getDslSyntaxResolverFactory(mockRequest);

        if (factory instanceof org.mule.tooling.client.internal.Command)
        {
            org.mule.tooling.client.internal.Command commandFactory = (org.mule.tooling.client.internal.Command) factory;
            String[] classes = new String[] { "java.lang.String" }; // Wrong type
            String[] arguments = new String[] { TEST_SERIALIZED_EXTENSION_MODEL };

            expectedException.expect(IllegalStateException.class);
            expectedException.expectMessage("Wrong type of arguments when invoking method created on");

            commandFactory.invokeMethod("createDslResolver", classes, arguments);
        }
    }

}
