/*
 * Unit-tests DefaultToolingArtifact through two instances built in setUp around Mockito mocks: one
 * backed by an application, with a parent artifact and a parent metadata cache, and one backed by
 * a domain, with neither. The stub helpers wire a fixed chain from Application or Domain to the
 * shared ToolingApplicationModel and its ArtifactAst. setupAstMocks adds a one-component graph of
 * extension, configuration, operation, source, construct, provider and error types, and only the
 * tests that call it get these stubs. The private helpers resolveModel, toErrorTypeDTO,
 * toErrorTypeRepositoryDto and getAst are reached by reflection, which ties these tests to their
 * exact names and parameter types. The silent Mockito runner keeps unused stubs from failing a
 * test.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.TypedComponentIdentifier;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.el.ExpressionLanguageCapabilitiesService;
import org.mule.runtime.api.exception.ErrorTypeRepository;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.api.message.ErrorType;
import org.mule.runtime.api.meta.Category;
import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.XmlDslModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.api.meta.model.connection.ConnectionManagementType;
import org.mule.runtime.api.meta.model.connection.ConnectionProviderModel;
import org.mule.runtime.api.meta.model.construct.ConstructModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.apikit.metadata.api.MetadataService;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentGenerationInformation;
import org.mule.runtime.ast.api.ComponentMetadataAst;
import org.mule.runtime.ast.api.ComponentParameterAst;
import org.mule.runtime.deployment.model.internal.tooling.ToolingArtifactClassLoader;
import org.mule.runtime.metadata.api.locator.ComponentLocator;
import org.mule.tooling.client.api.artifact.ToolingArtifact;
import org.mule.tooling.client.api.artifact.resources.ResourceLoader;
import org.mule.tooling.client.api.component.location.ComponentLocationService;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingService;
import org.mule.tooling.client.api.datasense.DataSenseService;
import org.mule.tooling.client.api.dataweave.DataWeaveService;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.api.feature.Feature;
import org.mule.tooling.client.api.introspection.IntrospectionService;
import org.mule.tooling.client.api.sampledata.SampleDataService;
import org.mule.tooling.client.api.value.provider.ValueProviderService;
import org.mule.tooling.client.internal.application.Application;
import org.mule.tooling.client.internal.application.Domain;
import org.mule.tooling.client.internal.application.ToolingApplicationModel;
import org.mule.tooling.client.internal.metadata.MetadataCache;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.service.ServiceRegistry;
import org.mule.tooling.client.internal.values.ValueProviderCache;

/**
 * Unit tests for {@link DefaultToolingArtifact}.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class DefaultToolingArtifactTest {

    /**
     * Passed as the id to every constructor here. testInvokeMethodId verifies that this exact
     * value is what reaches the serializer.
     */
    private static final String TEST_ARTIFACT_ID = "test-artifact-id";
    /**
     * Returned only as the runtime extension model's name by setupAstMocks.
     */
    private static final String TEST_EXTENSION_NAME = "test-extension";
    /**
     * The configuration model's name, although getConfigurationModel(anyString()) returns the
     * configuration for any name, so lookups succeed whatever name is asked for.
     */
    private static final String TEST_CONFIG_NAME = "test-config";
    /**
     * Shared by the runtime OperationModel stub and the API operation DTO in
     * testResolveModelWithOperationModel, so the runtime model and the DTO list entry carry the
     * same name.
     */
    private static final String TEST_OPERATION_NAME = "test-operation";

    /**
     * Backs toolingArtifact. Its properties, model, extensions, domain and class loader are
     * stubbed in setupApplicationMocks, and dispose is verified on it.
     */
    @Mock
    private Application mockApplication;

    /**
     * Backs domainToolingArtifact. It is also what mockApplication.getDomain() returns, so both
     * artifacts see this same domain mock.
     */
    @Mock
    private Domain mockDomain;

    /**
     * Given as the parent of toolingArtifact. getParent and invokeMethod("getParent") are both
     * expected to return this exact instance.
     */
    @Mock
    private ToolingArtifact mockParentToolingArtifact;

    /**
     * Stubbed in setupBasicMocks to return "serialized-result" for any argument. A test can
     * therefore only recognise a serialized result by that fixed string, and by verifying what was
     * passed in.
     */
    @Mock
    private Serializer mockSerializer;

    /**
     * Only three of its getters are stubbed, each returning a new mock service. Every other getter
     * returns Mockito's default.
     */
    @Mock
    private ServiceRegistry mockServiceRegistry;

    /**
     * Each LazyValue mock here has get() stubbed to return one mock created at setup time, so no
     * real lazy computation runs in these tests.
     */
    @Mock
    private LazyValue<MetadataCache> mockMetadataCache;

    /**
     * Only the application constructor takes this parent cache; the domain constructor has no
     * parameter for it.
     */
    @Mock
    private LazyValue<MetadataCache> mockParentMetadataCache;

    @Mock
    private LazyValue<DslResolvingContext> mockDslResolvingContext;

    @Mock
    private LazyValue<ComponentLocator<ComponentAst>> mockComponentLocator;

    @Mock
    private LazyValue<ValueProviderCache> mockValueProvidersCache;

    /**
     * Shared by application and domain, and its getMuleApplicationModel returns mockArtifactAst
     * for both.
     */
    @Mock
    private ToolingApplicationModel mockApplicationModel;

    /**
     * Only getMuleApplicationModel links it to the artifacts. Its own methods return Mockito
     * defaults until setupAstMocks stubs them.
     */
    @Mock
    private ArtifactAst mockArtifactAst;

    /**
     * The single top-level component of the stubbed AST once setupAstMocks runs, with no children.
     */
    @Mock
    private ComponentAst mockComponentAst;

    /**
     * The component's only parameter, holding fixed raw, resolved and Either values.
     */
    @Mock
    private ComponentParameterAst mockComponentParameterAst;

    /**
     * Listed as the only extension of both the application and the domain, and as the AST's only
     * dependency after setupAstMocks.
     */
    @Mock
    private ExtensionModel mockExtensionModel;

    @Mock
    private ConfigurationModel mockConfigurationModel;

    @Mock
    private OperationModel mockOperationModel;

    @Mock
    private SourceModel mockSourceModel;

    @Mock
    private ConstructModel mockConstructModel;

    @Mock
    private ConnectionProviderModel mockConnectionProviderModel;

    /**
     * Returned for getModel(ParameterizedModel.class), with empty parameter and parameter-group
     * lists, so anything reading its parameter models gets nothing to iterate.
     */
    @Mock
    private ParameterizedModel mockParameterizedModel;

    /**
     * Holds mockErrorType as its only error type and its only internal error type, under the
     * single namespace "TEST".
     */
    @Mock
    private ErrorTypeRepository mockErrorTypeRepository;

    /**
     * Gets an identifier and namespace but a null parent in setupAstMocks. Tests that skip that
     * helper see null for all three.
     */
    @Mock
    private ErrorType mockErrorType;

    /**
     * Built in setUp with the application constructor, a parent artifact, both metadata caches and
     * a target runtime version.
     */
    private DefaultToolingArtifact toolingArtifact;

    /**
     * Built with the domain constructor, which takes no parent artifact and no parent metadata
     * cache, so its getParent is empty.
     */
    private DefaultToolingArtifact domainToolingArtifact;

    /**
     * Runs before every test, so each test gets fresh artifacts. The stubs are registered before
     * either constructor runs, so anything a constructor reads from the mocks already returns the
     * stubbed values.
     */
    @Before
    public void setUp() throws Exception {
        // Setup common mocks
        setupBasicMocks();

        // Setup application mocks
        setupApplicationMocks();

        // Setup domain mocks
        setupDomainMocks();

        // Create test instances
        toolingArtifact = new DefaultToolingArtifact(
                TEST_ARTIFACT_ID,
                mockApplication,
                mockParentToolingArtifact,
                mockSerializer,
                mockServiceRegistry,
                mockMetadataCache,
                mockParentMetadataCache,
                mockDslResolvingContext,
                mockComponentLocator,
                mockValueProvidersCache,
                Optional.of(new MuleVersion("4.5.0"))
        );

        // The domain constructor takes nine arguments: id, domain, serializer, registry, metadata
        // cache, DSL context, component locator, value provider cache and target version. It has
        // no parent artifact and no parent cache.
        domainToolingArtifact = new DefaultToolingArtifact(
                TEST_ARTIFACT_ID,
                mockDomain,
                mockSerializer,
                mockServiceRegistry,
                mockMetadataCache,
                mockDslResolvingContext,
                mockComponentLocator,
                mockValueProvidersCache,
                Optional.of(new MuleVersion("4.5.0"))
        );
    }

    /**
     * Stubs shared by both artifacts: the serializer, the lazy values and the service registry.
     */
    private void setupBasicMocks() {
        // any() matches every argument, null included, so every serialize call returns this string
        // regardless of input.
        when(mockSerializer.serialize(any())).thenReturn("serialized-result");
        // The MetadataCache mock is created once here and returned by every get() call, so
        // repeated reads see the same instance.
        when(mockMetadataCache.get()).thenReturn(mock(MetadataCache.class));
        when(mockParentMetadataCache.get()).thenReturn(mock(MetadataCache.class));
        when(mockDslResolvingContext.get()).thenReturn(mock(DslResolvingContext.class));
        when(mockComponentLocator.get()).thenReturn(mock(ComponentLocator.class));
        when(mockValueProvidersCache.get()).thenReturn(mock(ValueProviderCache.class));

        // Setup service registry
        when(mockServiceRegistry.getExpressionLanguageMetadataService())
                .thenReturn(mock(ExpressionLanguageMetadataService.class));
        when(mockServiceRegistry.getApikitMetadataService())
                .thenReturn(mock(MetadataService.class));
        when(mockServiceRegistry.getExpressionLanguageCapabilitiesService())
                .thenReturn(mock(ExpressionLanguageCapabilitiesService.class));
    }

    /**
     * Application-side stubs that the application constructor and the property, AST and dispose
     * tests rely on.
     */
    private void setupApplicationMocks() {
        // A one-entry map. The property tests compare the artifact's properties to this map with
        // assertEquals, so they check equality, not identity.
        Map<String, String> properties = new HashMap<>();
        properties.put("test.property", "test.value");
        when(mockApplication.getProperties()).thenReturn(properties);
        when(mockApplication.getApplicationModel()).thenReturn(mockApplicationModel);
        // singletonList gives an immutable one-element list, so any code adding to the returned
        // extensions would throw UnsupportedOperationException.
        when(mockApplication.getExtensionModels()).thenReturn(Collections.singletonList(mockExtensionModel));
        when(mockApplication.getMinMuleVersion()).thenReturn(new MuleVersion("4.5.0"));
        // A domain is present by default. testApplicationWithoutDomain overrides this to empty
        // before building its own artifact.
        when(mockApplication.getDomain()).thenReturn(Optional.of(mockDomain));
        when(mockApplication.getArtifactClassLoader()).thenReturn(mock(ToolingArtifactClassLoader.class));
        // This completes the chain Application to ToolingApplicationModel to ArtifactAst, which
        // testGetAstMethod checks end to end.
        when(mockApplicationModel.getMuleApplicationModel()).thenReturn(mockArtifactAst);
    }

    /**
     * These mirror the application stubs, with a separate property map and without a getDomain
     * stub.
     */
    private void setupDomainMocks() {
        Map<String, String> domainProperties = new HashMap<>();
        domainProperties.put("domain.property", "domain.value");
        when(mockDomain.getProperties()).thenReturn(domainProperties);
        // The same application model as the application, so both artifacts resolve to
        // mockArtifactAst.
        when(mockDomain.getApplicationModel()).thenReturn(mockApplicationModel);
        when(mockDomain.getExtensionModels()).thenReturn(Collections.singletonList(mockExtensionModel));
        when(mockDomain.getMinMuleVersion()).thenReturn(new MuleVersion("4.5.0"));
        when(mockDomain.getArtifactClassLoader()).thenReturn(mock(ToolingArtifactClassLoader.class));
    }

    /**
     * Not called from setUp. Tests that convert or walk the AST call it first, and any per-test
     * getModel override must come after it, because Mockito uses the latest matching stubbing.
     */
    private void setupAstMocks() {
        // Setup ArtifactAst
        when(mockArtifactAst.dependencies()).thenReturn(Collections.singleton(mockExtensionModel));
        // An empty parent makes this a root AST.
        when(mockArtifactAst.getParent()).thenReturn(Optional.empty());
        when(mockArtifactAst.getErrorTypeRepository()).thenReturn(mockErrorTypeRepository);
        // Stream.of gives a single-use stream and thenReturn hands back that same instance on
        // every call. Within one setupAstMocks call the stub therefore supports one traversal, and
        // a second terminal operation would throw IllegalStateException.
        when(mockArtifactAst.topLevelComponentsStream()).thenReturn(Stream.of(mockComponentAst));

        // Setup ExtensionModel
        when(mockExtensionModel.getName()).thenReturn(TEST_EXTENSION_NAME);
        // The category and version are fixed values for the extension DTO conversion to read.
        when(mockExtensionModel.getCategory()).thenReturn(Category.COMMUNITY);
        when(mockExtensionModel.getVersion()).thenReturn("1.0.0");

        // Setup XmlDslModel
        XmlDslModel mockXmlDslModel = mock(XmlDslModel.class);
        // The XML DSL model only provides an xsd file name; its other getters keep their defaults.
        when(mockXmlDslModel.getXsdFileName()).thenReturn("test-extension.xsd");
        when(mockExtensionModel.getXmlDslModel()).thenReturn(mockXmlDslModel);
        // Matches any configuration name, so every configuration lookup on the runtime extension
        // finds mockConfigurationModel.
        when(mockExtensionModel.getConfigurationModel(anyString())).thenReturn(Optional.of(mockConfigurationModel));
        // The extension lists one operation, configuration, connection provider and source. The
        // configuration model below lists the same operation, provider and source, so each is
        // reachable both from the extension and from the configuration.
        when(mockExtensionModel.getOperationModels()).thenReturn(Collections.singletonList(mockOperationModel));
        when(mockExtensionModel.getConfigurationModels()).thenReturn(Collections.singletonList(mockConfigurationModel));
        when(mockExtensionModel.getConnectionProviders()).thenReturn(Collections.singletonList(mockConnectionProviderModel));
        when(mockExtensionModel.getSourceModels()).thenReturn(Collections.singletonList(mockSourceModel));
        // Matches any construct name, so construct lookups on the runtime extension always find
        // mockConstructModel.
        when(mockExtensionModel.getConstructModel(anyString())).thenReturn(Optional.of(mockConstructModel));

        // Setup ConfigurationModel
        when(mockConfigurationModel.getName()).thenReturn(TEST_CONFIG_NAME);
        when(mockConfigurationModel.getOperationModels()).thenReturn(Collections.singletonList(mockOperationModel));
        when(mockConfigurationModel.getConnectionProviders()).thenReturn(Collections.singletonList(mockConnectionProviderModel));
        when(mockConfigurationModel.getSourceModels()).thenReturn(Collections.singletonList(mockSourceModel));

        // Setup OperationModel
        when(mockOperationModel.getName()).thenReturn(TEST_OPERATION_NAME);
        // One OutputModel, with a description and a MetadataType mock, serves as the output and
        // the output attributes of both the operation and the source.
        OutputModel mockOutputModel = mock(OutputModel.class);
        when(mockOutputModel.getDescription()).thenReturn("Test output description");
        when(mockOutputModel.getType()).thenReturn(mock(MetadataType.class));
        when(mockOperationModel.getOutput()).thenReturn(mockOutputModel);
        when(mockOperationModel.getOutputAttributes()).thenReturn(mockOutputModel);

        // Setup SourceModel
        when(mockSourceModel.getName()).thenReturn("test-source");

        when(mockSourceModel.getOutput()).thenReturn(mockOutputModel);
        when(mockSourceModel.getOutputAttributes()).thenReturn(mockOutputModel);

        // Setup ConstructModel
        when(mockConstructModel.getName()).thenReturn("test-construct");

        // Setup ConnectionProviderModel
        when(mockConnectionProviderModel.getName()).thenReturn("test-connection-provider");
        // The provider uses POOLING connection management, so code reading the management type
        // gets a non-null value.
        when(mockConnectionProviderModel.getConnectionManagementType()).thenReturn(ConnectionManagementType.POOLING);

        // Setup ComponentAst
        when(mockComponentAst.getExtensionModel()).thenReturn(mockExtensionModel);
        // The component has an id, unlike Mockito's default empty Optional.
        when(mockComponentAst.getComponentId()).thenReturn(Optional.of("test-component-id"));
        when(mockComponentAst.getParameters()).thenReturn(Collections.singletonList(mockComponentParameterAst));
        // No direct children, so the component tree is one level deep.
        when(mockComponentAst.directChildrenStream()).thenReturn(Stream.empty());
        // The component reports itself as an OPERATION.
        when(mockComponentAst.getComponentType()).thenReturn(TypedComponentIdentifier.ComponentType.OPERATION);

        // Setup ComponentIdentifier
        ComponentIdentifier mockIdentifier = mock(ComponentIdentifier.class);
        when(mockIdentifier.getName()).thenReturn("test-component");
        when(mockIdentifier.getNamespace()).thenReturn("test-namespace");
        when(mockComponentAst.getIdentifier()).thenReturn(mockIdentifier);

        // Setup ComponentLocation
        ComponentLocation mockLocation = mock(ComponentLocation.class);
        when(mockLocation.getLocation()).thenReturn("test-location");
        when(mockComponentAst.getLocation()).thenReturn(mockLocation);

        // Setup ComponentMetadataAst
        ComponentMetadataAst mockMetadata = mock(ComponentMetadataAst.class);
        when(mockMetadata.getFileName()).thenReturn(Optional.of("test-file.xml"));
        when(mockMetadata.getStartLine()).thenReturn(OptionalInt.of(10));
        when(mockMetadata.getEndLine()).thenReturn(OptionalInt.of(15));
        when(mockMetadata.getStartColumn()).thenReturn(OptionalInt.of(1));
        when(mockMetadata.getEndColumn()).thenReturn(OptionalInt.of(50));
        when(mockComponentAst.getMetadata()).thenReturn(mockMetadata);

        // Setup ComponentGenerationInformation
        ComponentGenerationInformation mockComponentGenerationInfo =
            mock(ComponentGenerationInformation.class);
        // Empty syntax for the component's generation information.
        when(mockComponentGenerationInfo.getSyntax()).thenReturn(Optional.empty());
        when(mockComponentAst.getGenerationInformation()).thenReturn(mockComponentGenerationInfo);

        // Setup component type
        when(mockComponentAst.getType()).thenReturn(null);
        // By default the ConfigurationModel lookup is present and the provider, construct,
        // operation and source lookups are empty. The resolveModel tests override these per test.
        when(mockComponentAst.getModel(ConfigurationModel.class)).thenReturn(Optional.of(mockConfigurationModel));

        // Setup ParameterizedModel for when other models are empty
        when(mockComponentAst.getModel(ConnectionProviderModel.class)).thenReturn(Optional.empty());
        when(mockComponentAst.getModel(ConstructModel.class)).thenReturn(Optional.empty());
        when(mockComponentAst.getModel(OperationModel.class)).thenReturn(Optional.empty());
        when(mockComponentAst.getModel(SourceModel.class)).thenReturn(Optional.empty());
        // This stays present even in testResolveModelWithNoModel, which still expects null, so
        // that test requires a null result while this lookup succeeds.
        when(mockComponentAst.getModel(ParameterizedModel.class)).thenReturn(Optional.of(mockParameterizedModel));

        // Setup ParameterizedModel mocks
        when(mockParameterizedModel.getAllParameterModels()).thenReturn(Collections.emptyList());
        when(mockParameterizedModel.getParameterGroupModels()).thenReturn(Collections.emptyList());

        // Setup ComponentParameterAst with proper Either type
        Either<String, Object> mockEither = Either.left("test-value");
        when(mockComponentParameterAst.getValue()).thenReturn(mockEither);
        // A ParameterModel mock whose own getters all return defaults.
        when(mockComponentParameterAst.getModel()).thenReturn(mock(ParameterModel.class));
        // The raw and resolved raw values differ, so a check can tell which of the two was read.
        when(mockComponentParameterAst.getRawValue()).thenReturn("test-raw-value");
        when(mockComponentParameterAst.getResolvedRawValue()).thenReturn("test-resolved-raw-value");
        // The parameter has no metadata, unlike the component.
        when(mockComponentParameterAst.getMetadata()).thenReturn(Optional.empty());

        // Setup ComponentParameterAst generation information
        ComponentGenerationInformation mockGenerationInfo =
            mock(ComponentGenerationInformation.class);
        // Empty syntax for the parameter's generation information, matching the component.
        when(mockGenerationInfo.getSyntax()).thenReturn(Optional.empty());
        when(mockComponentParameterAst.getGenerationInformation()).thenReturn(mockGenerationInfo);
        // The parameter value is marked as explicitly set rather than defaulted.
        when(mockComponentParameterAst.isDefaultValue()).thenReturn(false);

        // Setup ErrorTypeRepository
        when(mockErrorTypeRepository.getErrorTypes()).thenReturn(Collections.singleton(mockErrorType));
        when(mockErrorTypeRepository.getInternalErrorTypes()).thenReturn(Collections.singleton(mockErrorType));
        when(mockErrorTypeRepository.getErrorNamespaces()).thenReturn(Collections.singleton("TEST"));

        // Setup ErrorType
        when(mockErrorType.getIdentifier()).thenReturn("TEST_ERROR");
        when(mockErrorType.getNamespace()).thenReturn("TEST");
        // A null parent keeps the error hierarchy one level deep. testToErrorTypeDTOWithNull
        // requires that a null input maps to null.
        when(mockErrorType.getParentErrorType()).thenReturn(null);
    }

    // Constructor Tests

    @Test
    public void testApplicationConstructorWithValidParameters() {
        // Also covered by the separate getter tests below; this test checks everything the
        // application constructor sets up in one place.
        assertNotNull("ToolingArtifact should be created", toolingArtifact);
        assertEquals("ID should match", TEST_ARTIFACT_ID, toolingArtifact.getId());
        // The expected value comes from the same stubbed getter, so it is the map built in
        // setupApplicationMocks.
        assertEquals("Properties should match", mockApplication.getProperties(), toolingArtifact.getProperties());
        // The parent given to the constructor must come back as a present Optional.
        assertTrue("Parent should be present", toolingArtifact.getParent().isPresent());
        assertEquals("Parent should match", mockParentToolingArtifact, toolingArtifact.getParent().get());
    }

    @Test
    public void testDomainConstructorWithValidParameters() {
        // Domain counterpart of the application constructor test.
        assertNotNull("Domain ToolingArtifact should be created", domainToolingArtifact);
        assertEquals("ID should match", TEST_ARTIFACT_ID, domainToolingArtifact.getId());
        assertEquals("Properties should match", mockDomain.getProperties(), domainToolingArtifact.getProperties());
        // The domain constructor takes no parent, so the Optional must be empty.
        assertFalse("Domain should not have parent", domainToolingArtifact.getParent().isPresent());
    }

    @Test(expected = NullPointerException.class)
    public void testConstructorWithNullId() {
        new DefaultToolingArtifact(null, mockApplication, mockParentToolingArtifact, mockSerializer,
                mockServiceRegistry, mockMetadataCache, mockParentMetadataCache, mockDslResolvingContext,
                mockComponentLocator, mockValueProvidersCache, Optional.of(new MuleVersion("4.5.0")));
    }

    /**
     * The cast gives the null argument the Application type, so the call binds to the application
     * constructor.
     */
    @Test(expected = NullPointerException.class)
    public void testConstructorWithNullApplication() {
        new DefaultToolingArtifact(TEST_ARTIFACT_ID, (Application) null, mockParentToolingArtifact, mockSerializer,
                mockServiceRegistry, mockMetadataCache, mockParentMetadataCache, mockDslResolvingContext,
                mockComponentLocator, mockValueProvidersCache, Optional.of(new MuleVersion("4.5.0")));
    }

    /**
     * A null serializer must be rejected.
     */
    @Test(expected = NullPointerException.class)
    public void testConstructorWithNullSerializer() {
        new DefaultToolingArtifact(TEST_ARTIFACT_ID, mockApplication, mockParentToolingArtifact, null,
                mockServiceRegistry, mockMetadataCache, mockParentMetadataCache, mockDslResolvingContext,
                mockComponentLocator, mockValueProvidersCache, Optional.of(new MuleVersion("4.5.0")));
    }

    /**
     * A null service registry must be rejected.
     */
    @Test(expected = NullPointerException.class)
    public void testConstructorWithNullServiceRegistry() {
        new DefaultToolingArtifact(TEST_ARTIFACT_ID, mockApplication, mockParentToolingArtifact, mockSerializer,
                null, mockMetadataCache, mockParentMetadataCache, mockDslResolvingContext,
                mockComponentLocator, mockValueProvidersCache, Optional.of(new MuleVersion("4.5.0")));
    }

    /**
     * A null metadata cache must be rejected. The parent metadata cache is never passed as null in
     * these tests.
     */
    @Test(expected = NullPointerException.class)
    public void testConstructorWithNullMetadataCache() {
        new DefaultToolingArtifact(TEST_ARTIFACT_ID, mockApplication, mockParentToolingArtifact, mockSerializer,
                mockServiceRegistry, null, mockParentMetadataCache, mockDslResolvingContext,
                mockComponentLocator, mockValueProvidersCache, Optional.of(new MuleVersion("4.5.0")));
    }

    /**
     * A null DSL resolving context must be rejected.
     */
    @Test(expected = NullPointerException.class)
    public void testConstructorWithNullDslResolvingContext() {
        new DefaultToolingArtifact(TEST_ARTIFACT_ID, mockApplication, mockParentToolingArtifact, mockSerializer,
                mockServiceRegistry, mockMetadataCache, mockParentMetadataCache, null,
                mockComponentLocator, mockValueProvidersCache, Optional.of(new MuleVersion("4.5.0")));
    }

    /**
     * A null component locator must be rejected.
     */
    @Test(expected = NullPointerException.class)
    public void testConstructorWithNullComponentLocator() {
        new DefaultToolingArtifact(TEST_ARTIFACT_ID, mockApplication, mockParentToolingArtifact, mockSerializer,
                mockServiceRegistry, mockMetadataCache, mockParentMetadataCache, mockDslResolvingContext,
                null, mockValueProvidersCache, Optional.of(new MuleVersion("4.5.0")));
    }

    /**
     * This null check is exercised through the domain constructor.
     */
    @Test(expected = NullPointerException.class)
    public void testDomainConstructorWithNullValueProvidersCache() {
        new DefaultToolingArtifact(TEST_ARTIFACT_ID, mockDomain, mockSerializer,
                mockServiceRegistry, mockMetadataCache, mockDslResolvingContext, mockComponentLocator,
                null, Optional.of(new MuleVersion("4.5.0")));
    }

    // Basic Method Tests

    @Test
    public void testGetId() {
        // The id must be returned unchanged.
        assertEquals("ID should match", TEST_ARTIFACT_ID, toolingArtifact.getId());
    }

    @Test
    public void testGetParentWithParent() {
        // The application artifact returns the parent it was built with.
        Optional<ToolingArtifact> parent = toolingArtifact.getParent();
        assertTrue("Parent should be present", parent.isPresent());
        assertEquals("Parent should match", mockParentToolingArtifact, parent.get());
    }

    @Test
    public void testGetParentWithoutParent() {
        // The domain artifact has no parent.
        Optional<ToolingArtifact> parent = domainToolingArtifact.getParent();
        assertFalse("Parent should not be present", parent.isPresent());
    }

    @Test
    public void testGetProperties() {
        // Properties must be non-null and equal to the application's map.
        Map<String, String> properties = toolingArtifact.getProperties();
        assertNotNull("Properties should not be null", properties);
        assertEquals("Properties should match application properties",
                mockApplication.getProperties(), properties);
    }

    // Service Tests

    @Test
    public void testConnectivityTestingService() {
        // The service tests below only check for a non-null result, not its type or behaviour.
        ConnectivityTestingService service = toolingArtifact.connectivityTestingService();
        assertNotNull("ConnectivityTestingService should not be null", service);
    }

    @Test
    public void testMetadataService() {
        // Fully qualified because MetadataService is already imported from the apikit package.
        org.mule.tooling.client.api.metadata.MetadataService service = toolingArtifact.metadataService();
        assertNotNull("MetadataService should not be null", service);
    }

    @Test
    public void testDataSenseService() {
        DataSenseService service = toolingArtifact.dataSenseService();
        assertNotNull("DataSenseService should not be null", service);
    }

    @Test
    public void testDataWeaveService() {
        DataWeaveService service = toolingArtifact.dataWeaveService();
        assertNotNull("DataWeaveService should not be null", service);
    }

    @Test
    public void testValueProviderService() {
        ValueProviderService service = toolingArtifact.valueProviderService();
        assertNotNull("ValueProviderService should not be null", service);
    }

    @Test
    public void testSampleDataService() {
        // For applications, the sample data service is wrapped in a Feature that must report
        // itself enabled.
        Feature<SampleDataService> service = toolingArtifact.sampleDataService();
        assertNotNull("SampleDataService feature should not be null", service);
        assertTrue("SampleDataService should be enabled for applications", service.isEnabled());
    }

    @Test
    public void testSampleDataServiceForDomain() {
        // The same method on the domain artifact must return a Feature that is not null but
        // disabled.
        Feature<SampleDataService> service = domainToolingArtifact.sampleDataService();
        assertNotNull("SampleDataService feature should not be null", service);
        assertFalse("SampleDataService should be disabled for domains", service.isEnabled());
    }

    @Test
    public void testGetResourceLoader() {
        // The resource loader Feature must be present and enabled for the application artifact.
        Feature<ResourceLoader> resourceLoader = toolingArtifact.getResourceLoader();
        assertNotNull("ResourceLoader feature should not be null", resourceLoader);
        assertTrue("ResourceLoader should be enabled", resourceLoader.isEnabled());
    }

    @Test
    public void testComponentLocationService() {
        // Only a non-null result is required.
        ComponentLocationService service = toolingArtifact.componentLocationService();
        assertNotNull("ComponentLocationService should not be null", service);
    }

    @Test
    public void testIntrospectionService() {
        // Only a non-null result is required.
        IntrospectionService service = toolingArtifact.introspectionService();
        assertNotNull("IntrospectionService should not be null", service);
    }

    // ArtifactAst Tests

    @Test
    public void testGetArtifactAst() {
        // Without these stubs the AST mocks would only return Mockito defaults.
        setupAstMocks();

        // This is the API DTO, fully qualified because the runtime ArtifactAst is imported under
        // the same simple name.
        org.mule.tooling.client.api.artifact.ast.ArtifactAst artifactAst = toolingArtifact.getArtifactAst();
        assertNotNull("ArtifactAst should not be null", artifactAst);
        assertNotNull("Error type repository should not be null", artifactAst.getErrorTypeRepository());

        // Only non-null checks; the number of top-level components is not asserted.
        assertNotNull("Top level components should not be null", artifactAst.getTopLevelComponents());
    }

    @Test
    public void testGetArtifactAstWithException() {
        // Setup to throw exception during AST creation
        when(mockExtensionModel.getXmlDslModel()).thenThrow(new RuntimeException("Test exception"));

        // The test requires a ToolingException whose message contains "Error while creating a
        // DTO". The AssertionError from fail is an Error, not an Exception, so neither catch
        // swallows it.
        try {
            toolingArtifact.getArtifactAst();
            fail("Should throw ToolingException");
        } catch (ToolingException e) {
            // Any other exception type reaches the second catch and fails the test with its class
            // and message.
            assertTrue("Should contain error message", e.getMessage().contains("Error while creating a DTO"));
        } catch (Exception e) {
            // The exception might not be wrapped as ToolingException
            fail("Expected ToolingException but got: " + e.getClass().getSimpleName() + " with message: " + e.getMessage());
        }
    }

    // Model Resolution Tests

    @Test
    public void testResolveModelWithConfigurationModel() throws Exception {
        // Sets up the AST graph, whose default getModel stubs already favour the configuration
        // model.
        setupAstMocks();

        // Setup the component AST to return a ConfigurationModel
        when(mockComponentAst.getModel(ConfigurationModel.class)).thenReturn(Optional.of(mockConfigurationModel));

        // Use reflection to access the private method
        Method resolveModelMethod = DefaultToolingArtifact.class.getDeclaredMethod("resolveModel", ComponentAst.class, org.mule.tooling.client.api.extension.model.ExtensionModel.class);
        // setAccessible lifts the private access check so invoke can call the method.
        resolveModelMethod.setAccessible(true);

        // Create a proper mock of the API ExtensionModel
        org.mule.tooling.client.api.extension.model.ExtensionModel extensionModelDto = mock(org.mule.tooling.client.api.extension.model.ExtensionModel.class);
        // The DTO returns a configuration DTO mock for any name, so the lookup succeeds whatever
        // name is passed.
        when(extensionModelDto.getConfigurationModel(anyString())).thenReturn(Optional.of(mock(org.mule.tooling.client.api.extension.model.config.ConfigurationModel.class)));

        // invoke wraps any exception thrown by resolveModel in InvocationTargetException, which
        // makes this test error out.
        Object result = resolveModelMethod.invoke(toolingArtifact, mockComponentAst, extensionModelDto);

        // Should return the configuration model
        assertNotNull("Should return configuration model", result);
    }

    @Test
    public void testResolveModelWithOperationModel() throws Exception {
        setupAstMocks();

        // Setup other models to return empty and operation model to be found
        when(mockComponentAst.getModel(ConfigurationModel.class)).thenReturn(Optional.empty());
        when(mockComponentAst.getModel(ConnectionProviderModel.class)).thenReturn(Optional.empty());
        when(mockComponentAst.getModel(ConstructModel.class)).thenReturn(Optional.empty());
        when(mockComponentAst.getModel(OperationModel.class)).thenReturn(Optional.of(mockOperationModel));

        // Use reflection to access the private method
        Method resolveModelMethod = DefaultToolingArtifact.class.getDeclaredMethod("resolveModel", ComponentAst.class, org.mule.tooling.client.api.extension.model.ExtensionModel.class);
        resolveModelMethod.setAccessible(true);

        // Create a proper mock of the API ExtensionModel
        org.mule.tooling.client.api.extension.model.ExtensionModel extensionModelDto = mock(org.mule.tooling.client.api.extension.model.ExtensionModel.class);
        org.mule.tooling.client.api.extension.model.operation.OperationModel apiOperationModel = mock(org.mule.tooling.client.api.extension.model.operation.OperationModel.class);
        when(apiOperationModel.getName()).thenReturn(TEST_OPERATION_NAME);
        // The DTO extension lists one operation with the matching name and no configurations, so
        // only the extension-level operation list can supply a match.
        when(extensionModelDto.getOperationModels()).thenReturn(Collections.singletonList(apiOperationModel));
        when(extensionModelDto.getConfigurationModels()).thenReturn(Collections.emptyList());

        Object result = resolveModelMethod.invoke(toolingArtifact, mockComponentAst, extensionModelDto);

        // Should return the operation model
        assertNotNull("Should return operation model", result);
    }

    @Test
    public void testResolveModelWithSourceModel() throws Exception {
        setupAstMocks();

        // Setup other models to return empty and source model to be found
        when(mockComponentAst.getModel(ConfigurationModel.class)).thenReturn(Optional.empty());
        when(mockComponentAst.getModel(ConnectionProviderModel.class)).thenReturn(Optional.empty());
        when(mockComponentAst.getModel(ConstructModel.class)).thenReturn(Optional.empty());
        when(mockComponentAst.getModel(OperationModel.class)).thenReturn(Optional.empty());
        when(mockComponentAst.getModel(SourceModel.class)).thenReturn(Optional.of(mockSourceModel));

        // Use reflection to access the private method
        Method resolveModelMethod = DefaultToolingArtifact.class.getDeclaredMethod("resolveModel", ComponentAst.class, org.mule.tooling.client.api.extension.model.ExtensionModel.class);
        resolveModelMethod.setAccessible(true);

        // Create a proper mock of the API ExtensionModel
        org.mule.tooling.client.api.extension.model.ExtensionModel extensionModelDto = mock(org.mule.tooling.client.api.extension.model.ExtensionModel.class);
        org.mule.tooling.client.api.extension.model.source.SourceModel apiSourceModel = mock(org.mule.tooling.client.api.extension.model.source.SourceModel.class);
        when(apiSourceModel.getName()).thenReturn("test-source");
        // "test-source" matches mockSourceModel's name, and the configuration list is again empty.
        when(extensionModelDto.getSourceModels()).thenReturn(Collections.singletonList(apiSourceModel));
        when(extensionModelDto.getConfigurationModels()).thenReturn(Collections.emptyList());

        Object result = resolveModelMethod.invoke(toolingArtifact, mockComponentAst, extensionModelDto);

        // Should return the source model
        assertNotNull("Should return source model", result);
    }

    @Test
    public void testResolveModelWithConstructModel() throws Exception {
        setupAstMocks();

        // Setup other models to return empty and construct model to be found
        when(mockComponentAst.getModel(ConfigurationModel.class)).thenReturn(Optional.empty());
        when(mockComponentAst.getModel(ConnectionProviderModel.class)).thenReturn(Optional.empty());
        when(mockComponentAst.getModel(ConstructModel.class)).thenReturn(Optional.of(mockConstructModel));

        // Use reflection to access the private method
        Method resolveModelMethod = DefaultToolingArtifact.class.getDeclaredMethod("resolveModel", ComponentAst.class, org.mule.tooling.client.api.extension.model.ExtensionModel.class);
        resolveModelMethod.setAccessible(true);

        // Create a proper mock of the API ExtensionModel
        org.mule.tooling.client.api.extension.model.ExtensionModel extensionModelDto = mock(org.mule.tooling.client.api.extension.model.ExtensionModel.class);
        // The DTO returns a construct DTO mock for any name.
        when(extensionModelDto.getConstructModel(anyString())).thenReturn(Optional.of(mock(org.mule.tooling.client.api.extension.model.construct.ConstructModel.class)));

        Object result = resolveModelMethod.invoke(toolingArtifact, mockComponentAst, extensionModelDto);

        // Should return the construct model
        assertNotNull("Should return construct model", result);
    }

    @Test
    public void testResolveModelWithConnectionProviderModel() throws Exception {
        setupAstMocks();

        // Setup only connection provider model to be found
        when(mockComponentAst.getModel(ConfigurationModel.class)).thenReturn(Optional.empty());
        when(mockComponentAst.getModel(ConnectionProviderModel.class)).thenReturn(Optional.of(mockConnectionProviderModel));

        // Use reflection to access the private method
        Method resolveModelMethod = DefaultToolingArtifact.class.getDeclaredMethod("resolveModel", ComponentAst.class, org.mule.tooling.client.api.extension.model.ExtensionModel.class);
        resolveModelMethod.setAccessible(true);

        // Create a proper mock of the API ExtensionModel
        org.mule.tooling.client.api.extension.model.ExtensionModel extensionModelDto = mock(org.mule.tooling.client.api.extension.model.ExtensionModel.class);
        org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel apiConnectionProviderModel = mock(org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel.class);
        when(apiConnectionProviderModel.getName()).thenReturn("test-connection-provider");
        // The DTO provider shares the runtime provider's name, and the DTO has no configurations.
        when(extensionModelDto.getConnectionProviders()).thenReturn(Collections.singletonList(apiConnectionProviderModel));
        when(extensionModelDto.getConfigurationModels()).thenReturn(Collections.emptyList());

        Object result = resolveModelMethod.invoke(toolingArtifact, mockComponentAst, extensionModelDto);

        // Should return the connection provider model
        assertNotNull("Should return connection provider model", result);
    }

    @Test
    public void testResolveModelWithNoModel() throws Exception {
        setupAstMocks();

        // Setup all models to return empty
        when(mockComponentAst.getModel(ConfigurationModel.class)).thenReturn(Optional.empty());
        when(mockComponentAst.getModel(ConnectionProviderModel.class)).thenReturn(Optional.empty());
        when(mockComponentAst.getModel(ConstructModel.class)).thenReturn(Optional.empty());
        when(mockComponentAst.getModel(OperationModel.class)).thenReturn(Optional.empty());
        when(mockComponentAst.getModel(SourceModel.class)).thenReturn(Optional.empty());

        // Use reflection to access the private method
        Method resolveModelMethod = DefaultToolingArtifact.class.getDeclaredMethod("resolveModel", ComponentAst.class, org.mule.tooling.client.api.extension.model.ExtensionModel.class);
        resolveModelMethod.setAccessible(true);

        // Create a proper mock of the API ExtensionModel
        org.mule.tooling.client.api.extension.model.ExtensionModel extensionModelDto = mock(org.mule.tooling.client.api.extension.model.ExtensionModel.class);

        Object result = resolveModelMethod.invoke(toolingArtifact, mockComponentAst, extensionModelDto);

        // Should return null when no model is found
        assertNull("Should return null when no model matches", result);
    }

    // Lifecycle Tests

    @Test
    public void testDispose() {
        // verify with no mode means exactly one dispose call on the application.
        toolingArtifact.dispose();
        verify(mockApplication).dispose();
    }

    // Method Invocation Tests

    @Test
    public void testInvokeMethodId() {
        // invokeMethod takes a method name and two String arrays, both empty here.
        Object result = toolingArtifact.invokeMethod("id", new String[0], new String[0]);
        assertEquals("Should return serialized ID", "serialized-result", result);
        // The serializer must have received exactly the artifact id; the result is the stub's
        // fixed string.
        verify(mockSerializer).serialize(TEST_ARTIFACT_ID);
    }

    @Test
    public void testInvokeMethodGetParent() {
        Object result = toolingArtifact.invokeMethod("getParent", new String[0], new String[0]);
        // Unlike "id", getParent comes back as the Optional itself rather than the serializer's
        // string.
        assertTrue("Should return Optional", result instanceof Optional);
        Optional<?> optionalResult = (Optional<?>) result;
        assertTrue("Optional should be present", optionalResult.isPresent());
        assertEquals("Should return parent", mockParentToolingArtifact, optionalResult.get());
    }

    @Test
    public void testInvokeMethodConnectivityTestingService() {
        // Each service lookup through invokeMethod only has to return something non-null.
        Object result = toolingArtifact.invokeMethod("connectivityTestingService", new String[0], new String[0]);
        assertNotNull("Should return connectivity testing service", result);
    }

    @Test
    public void testInvokeMethodMetadataService() {
        Object result = toolingArtifact.invokeMethod("metadataService", new String[0], new String[0]);
        assertNotNull("Should return metadata service", result);
    }

    @Test
    public void testInvokeMethodDataSenseService() {
        Object result = toolingArtifact.invokeMethod("dataSenseService", new String[0], new String[0]);
        assertNotNull("Should return data sense service", result);
    }

    @Test
    public void testInvokeMethodDataWeaveService() {
        Object result = toolingArtifact.invokeMethod("dataWeaveService", new String[0], new String[0]);
        assertNotNull("Should return data weave service", result);
    }

    @Test
    public void testInvokeMethodValueProviderService() {
        Object result = toolingArtifact.invokeMethod("valueProviderService", new String[0], new String[0]);
        assertNotNull("Should return value provider service", result);
    }

    @Test
    public void testInvokeMethodSampleDataService() {
        Object result = toolingArtifact.invokeMethod("sampleDataService", new String[0], new String[0]);
        assertNotNull("Should return sample data service", result);
    }

    @Test
    public void testInvokeMethodGetResourceLoader() {
        Object result = toolingArtifact.invokeMethod("getResourceLoader", new String[0], new String[0]);
        assertNotNull("Should return resource loader", result);
    }

    @Test
    public void testInvokeMethodComponentLocationService() {
        Object result = toolingArtifact.invokeMethod("componentLocationService", new String[0], new String[0]);
        assertNotNull("Should return component location service", result);
    }

    @Test
    public void testInvokeMethodIntrospectionService() {
        Object result = toolingArtifact.invokeMethod("introspectionService", new String[0], new String[0]);
        assertNotNull("Should return introspection service", result);
    }

    @Test
    public void testInvokeMethodGetArtifactAst() {
        // AST stubs are needed because this path builds the DTO before serializing it.
        setupAstMocks();
        Object result = toolingArtifact.invokeMethod("getArtifactAst", new String[0], new String[0]);
        // The result equals the serializer stub's string, so the DTO from getArtifactAst goes
        // through the serializer on this path.
        assertEquals("Should return serialized artifact AST", "serialized-result", result);
    }

    @Test
    public void testInvokeMethodDispose() {
        // dispose through invokeMethod returns null and still disposes the application once.
        Object result = toolingArtifact.invokeMethod("dispose", new String[0], new String[0]);
        assertNull("Should return null", result);
        verify(mockApplication).dispose();
    }

    @Test
    public void testInvokeMethodInvalid() {
        try {
            // An unknown name must raise IllegalArgumentException whose message quotes the name;
            // if nothing is thrown, fail's AssertionError escapes the catch.
            toolingArtifact.invokeMethod("invalidMethod", new String[0], new String[0]);
            fail("Should throw exception for invalid method");
        } catch (IllegalArgumentException e) {
            assertTrue("Should throw method not found exception",
                    e.getMessage().contains("Method 'invalidMethod' not found on"));
        }
    }

    // Helper Method Tests

    @Test
    public void testToErrorTypeDTOWithNull() throws Exception {
        // Looked up by the runtime ErrorType parameter type.
        Method toErrorTypeDTOMethod = DefaultToolingArtifact.class.getDeclaredMethod("toErrorTypeDTO", ErrorType.class);
        toErrorTypeDTOMethod.setAccessible(true);

        // A null receiver is accepted only for static methods, so this test also requires
        // toErrorTypeDTO to be static. The cast passes null as one argument instead of as the
        // whole varargs array.
        Object result = toErrorTypeDTOMethod.invoke(null, (ErrorType) null);
        assertNull("Should return null for null input", result);
    }

    @Test
    public void testToErrorTypeDTOWithValidErrorType() throws Exception {
        Method toErrorTypeDTOMethod = DefaultToolingArtifact.class.getDeclaredMethod("toErrorTypeDTO", ErrorType.class);
        toErrorTypeDTOMethod.setAccessible(true);

        // setupAstMocks is not called, so mockErrorType's identifier, namespace and parent are all
        // null, yet a non-null DTO is still required.
        Object result = toErrorTypeDTOMethod.invoke(null, mockErrorType);
        assertNotNull("Should return error type DTO", result);
    }

    @Test
    public void testGetAstMethod() throws Exception {
        // getAst takes no parameters.
        Method getAstMethod = DefaultToolingArtifact.class.getDeclaredMethod("getAst");
        getAstMethod.setAccessible(true);

        // Compared by equals with mockArtifactAst, which only getMuleApplicationModel returns.
        ArtifactAst result = (ArtifactAst) getAstMethod.invoke(toolingArtifact);
        assertEquals("Should return artifact AST", mockArtifactAst, result);
    }

    // Additional Coverage Tests

    @Test
    public void testApplicationConstructorWithNullParent() {
        // A null parent is accepted here, unlike the null id, serializer and other arguments
        // above.
        DefaultToolingArtifact artifactWithNullParent = new DefaultToolingArtifact(
                TEST_ARTIFACT_ID,
                mockApplication,
                null,
                mockSerializer,
                mockServiceRegistry,
                mockMetadataCache,
                mockParentMetadataCache,
                mockDslResolvingContext,
                mockComponentLocator,
                mockValueProvidersCache,
                Optional.of(new MuleVersion("4.5.0"))
        );

        assertNotNull("ToolingArtifact should be created with null parent", artifactWithNullParent);
        // A null parent must give an empty Optional, not an exception.
        assertFalse("Parent should not be present", artifactWithNullParent.getParent().isPresent());
    }

    @Test
    public void testApplicationConstructorWithEmptyTargetRuntimeVersion() {
        // An empty target runtime version is accepted; only successful construction is checked.
        DefaultToolingArtifact artifactWithEmptyVersion = new DefaultToolingArtifact(
                TEST_ARTIFACT_ID,
                mockApplication,
                mockParentToolingArtifact,
                mockSerializer,
                mockServiceRegistry,
                mockMetadataCache,
                mockParentMetadataCache,
                mockDslResolvingContext,
                mockComponentLocator,
                mockValueProvidersCache,
                Optional.empty()
        );

        assertNotNull("ToolingArtifact should be created with empty target runtime version", artifactWithEmptyVersion);
    }

    @Test
    public void testApplicationWithoutDomain() {
        // Create application without domain
        when(mockApplication.getDomain()).thenReturn(Optional.empty());
        DefaultToolingArtifact artifactWithoutDomain = new DefaultToolingArtifact(
                TEST_ARTIFACT_ID,
                mockApplication,
                mockParentToolingArtifact,
                mockSerializer,
                mockServiceRegistry,
                mockMetadataCache,
                mockParentMetadataCache,
                mockDslResolvingContext,
                mockComponentLocator,
                mockValueProvidersCache,
                Optional.of(new MuleVersion("4.5.0"))
        );

        assertNotNull("ToolingArtifact should be created without domain", artifactWithoutDomain);
    }

    @Test
    public void testSampleDataServiceForApplication() {
        // Test that sample data service is available for applications
        Feature<SampleDataService> sampleDataService = toolingArtifact.sampleDataService();
        // An application artifact built in setUp must report the feature as enabled.
        assertTrue("Sample data service should be enabled for applications", sampleDataService.isEnabled());

        // get() on the enabled feature must yield a service.
        assertNotNull("Sample data service should not be null", sampleDataService.get());
    }

    @Test
    public void testToErrorTypeRepositoryDto() throws Exception {
        // Provides the repository's error types, internal error types and namespace stubs.
        setupAstMocks();

        Method toErrorTypeRepositoryDtoMethod = DefaultToolingArtifact.class.getDeclaredMethod("toErrorTypeRepositoryDto", ErrorTypeRepository.class);
        toErrorTypeRepositoryDtoMethod.setAccessible(true);

        // Invoked on the toolingArtifact instance, unlike the static toErrorTypeDTO.
        org.mule.tooling.client.api.error.ErrorTypeRepository result = (org.mule.tooling.client.api.error.ErrorTypeRepository) toErrorTypeRepositoryDtoMethod.invoke(toolingArtifact, mockErrorTypeRepository);

        assertNotNull("Result should not be null", result);
        // Only non-null is checked for the three collections, not their contents.
        assertNotNull("Error types should not be null", result.getErrorTypes());
        assertNotNull("Internal error types should not be null", result.getInternalErrorTypes());
        assertNotNull("Error namespaces should not be null", result.getErrorNamespaces());
    }

    @Test
    public void testResolveModelWithNullModel() throws Exception {
        setupAstMocks();

        // Setup all models to return empty
        when(mockComponentAst.getModel((Class) any())).thenReturn(Optional.empty());
        // Repeats the null type from setupAstMocks so the premise is stated in this test.
        when(mockComponentAst.getType()).thenReturn(null);

        Method resolveModelMethod = DefaultToolingArtifact.class.getDeclaredMethod("resolveModel", ComponentAst.class, org.mule.tooling.client.api.extension.model.ExtensionModel.class);
        resolveModelMethod.setAccessible(true);

        // Create a proper mock of the API ExtensionModel
        org.mule.tooling.client.api.extension.model.ExtensionModel apiExtensionModel = mock(org.mule.tooling.client.api.extension.model.ExtensionModel.class);

        // The DTO extension is unstubbed, so none of its lookups find anything.
        Object result = resolveModelMethod.invoke(toolingArtifact, mockComponentAst, apiExtensionModel);

        // With every getModel lookup empty, resolveModel must return null.
        assertNull("Result should be null for component with no model", result);
    }
}
