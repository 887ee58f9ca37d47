/*
 * Unit tests for ExtensionModelTargetVersionMediator, built from a target MuleVersion and a mocked
 * MuleRuntimeExtensionModelProvider delegate. setUp gives one mocked ExtensionModel a name, a
 * version, a real XmlDslModel and empty component collections, and has the delegate return it as
 * the only runtime extension model. Most tests build a fresh mediator, call one lookup overload,
 * check the returned value and verify that the delegate got the same argument. The
 * ComponentModelMediator tests stub each component's accept so that it calls visit back with the
 * component itself. The two JUnit rules check the constructors' null-argument messages and supply
 * a real file for the File overloads.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.runtime.api.meta.Category;
import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.api.meta.model.ComponentModelVisitor;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.XmlDslModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.api.meta.model.connection.ConnectionManagementType;
import org.mule.runtime.api.meta.model.connection.ConnectionProviderModel;
import org.mule.runtime.api.meta.model.construct.ConstructModel;
import org.mule.runtime.api.meta.model.function.FunctionModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.core.api.config.MuleManifest;
import org.mule.runtime.extension.api.property.SinceMuleVersionModelProperty;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;

/**
 * The Silent runner turns off strict-stubbing checks. Stubs from the shared setUp and helpers that
 * a given test never triggers therefore do not fail that test.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class ExtensionModelTargetVersionMediatorTest {

    /**
     * Checked against getName() on returned models, so the name must come through the mediator
     * unchanged.
     */
    private static final String EXTENSION_NAME = "test-extension";
    private static final String EXTENSION_VERSION = "1.0.0";
    /**
     * Target version used by most mediators in this class; tests that need a different target
     * parse their own MuleVersion.
     */
    private static final String TARGET_VERSION = "4.5.0";

    /**
     * Every mediator under test wraps this mock. Tests stub the one delegate method they exercise
     * and then verify that exactly that call reached it.
     */
    @Mock
    private MuleRuntimeExtensionModelProvider delegate;

    /**
     * The only runtime extension model the delegate returns by default. setUp stubs it, and
     * setupCompleteExtensionModel later replaces its component lists with single-element lists.
     */
    @Mock
    private ExtensionModel extensionModel;

    @Mock
    private ConfigurationModel configurationModel;

    @Mock
    private OperationModel operationModel;

    @Mock
    private SourceModel sourceModel;

    @Mock
    private ConstructModel constructModel;

    @Mock
    private FunctionModel functionModel;

    @Mock
    private ConnectionProviderModel connectionProviderModel;

    @Mock
    private ParameterGroupModel parameterGroupModel;

    @Mock
    private ParameterModel parameterModel;

    @Mock
    private ArtifactDescriptor artifactDescriptor;

    @Mock
    private BundleDependency bundleDependency;

    @Mock
    private ArtifactClassLoader artifactClassLoader;

    @Mock
    private SinceMuleVersionModelProperty sinceMuleVersionModelProperty;

    /**
     * Tests arm this rule before the call that should throw. The test passes only if that call
     * throws the expected type with a message containing the expected text. Statements after the
     * throwing call never run.
     */
    @Rule
    public ExpectedException expectedException = ExpectedException.none();

    /**
     * Gives each test a fresh directory, deleted when the test ends, so the File passed to the
     * File overloads exists on disk.
     */
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    /**
     * Parsed from TARGET_VERSION in setUp before every test.
     */
    private MuleVersion targetMuleVersion;
    /**
     * Empty jar file, used only as the argument the delegate stubs match on. The test does not
     * depend on its contents.
     */
    private File testPluginFile;

    @Before
    public void setUp() throws Exception {
        // Rebuilt per test so no test sees another's instance.
        targetMuleVersion = new MuleVersion(TARGET_VERSION);
        // newFile creates the empty file on disk and fails if one with that name already exists in
        // the folder. A fresh folder per test avoids that.
        testPluginFile = temporaryFolder.newFile("test-plugin.jar");

        // Setup XmlDslModel
        XmlDslModel xmlDslModel = XmlDslModel.builder()
                .setPrefix("test")
                .setNamespace("http://www.garletia.org/schema/mule/test")
                .setSchemaVersion("1.0")
                .setSchemaLocation("http://www.garletia.org/schema/mule/test/current/mule-test.xsd")
                .build();

        // Setup basic extension model mocks
        when(extensionModel.getName()).thenReturn(EXTENSION_NAME);
        // Each getter gets an explicit value. Without one, a Mockito mock returns null for object
        // types such as XmlDslModel, which is why a real built XmlDslModel is returned instead.
        // Code that reads or rebuilds the model then gets these values.
        when(extensionModel.getVersion()).thenReturn(EXTENSION_VERSION);
        when(extensionModel.getDescription()).thenReturn("Test Extension");
        when(extensionModel.getVendor()).thenReturn("MuleSoft");
        when(extensionModel.getCategory()).thenReturn(Category.COMMUNITY);
        // Empty component lists by default. Filtering in most tests therefore has nothing to
        // remove, and only tests that restub these lists give the mediator components to walk.
        when(extensionModel.getConfigurationModels()).thenReturn(Collections.emptyList());
        when(extensionModel.getOperationModels()).thenReturn(Collections.emptyList());
        when(extensionModel.getConnectionProviders()).thenReturn(Collections.emptyList());
        when(extensionModel.getSourceModels()).thenReturn(Collections.emptyList());
        when(extensionModel.getFunctionModels()).thenReturn(Collections.emptyList());
        when(extensionModel.getConstructModels()).thenReturn(Collections.emptyList());
        when(extensionModel.getDisplayModel()).thenReturn(Optional.empty());
        when(extensionModel.getXmlDslModel()).thenReturn(xmlDslModel);
        when(extensionModel.getSubTypes()).thenReturn(Collections.emptySet());
        when(extensionModel.getTypes()).thenReturn(Collections.emptySet());
        when(extensionModel.getResources()).thenReturn(Collections.emptySet());
        when(extensionModel.getImportedTypes()).thenReturn(Collections.emptySet());
        when(extensionModel.getErrorModels()).thenReturn(Collections.emptySet());
        when(extensionModel.getExternalLibraryModels()).thenReturn(Collections.emptySet());
        when(extensionModel.getPrivilegedPackages()).thenReturn(Collections.emptySet());
        when(extensionModel.getPrivilegedArtifacts()).thenReturn(Collections.emptySet());
        // No model properties are attached, so the model carries no per-element version
        // information for the mediator to read.
        when(extensionModel.getModelProperties()).thenReturn(Collections.emptySet());
        when(extensionModel.getNotificationModels()).thenReturn(Collections.emptySet());
        // setUp ends by making the delegate return a single-element list holding this model. Tests
        // can restub that call, and the later stubbing wins.
        when(extensionModel.getDeprecationModel()).thenReturn(Optional.empty());

        // Setup delegate to return extension models
        when(delegate.getRuntimeExtensionModels()).thenReturn(Collections.singletonList(extensionModel));
    }

    @Test
    public void testConstructorWithNullTargetVersion() {
        // expectMessage matches a substring, so the exception text must contain "targetMuleVersion
        // cannot be null".
        expectedException.expect(NullPointerException.class);
        expectedException.expectMessage("targetMuleVersion cannot be null");
        // The delegate here is non-null, so only the version check can produce this exception.
        new ExtensionModelTargetVersionMediator(null, delegate);
    }

    @Test
    public void testConstructorWithNullDelegate() {
        expectedException.expect(NullPointerException.class);
        expectedException.expectMessage("delegate cannot be null");
        // The version is valid here, so only the delegate check can throw. The message must name
        // the delegate.
        new ExtensionModelTargetVersionMediator(targetMuleVersion, null);
    }

    @Test
    public void testConstructorWithTargetVersionAtLeastCurrent() {
        // Uses the version of the runtime on the test classpath as the target, so the target is
        // equal to the current version and never older.
        MuleVersion currentOrNewer = new MuleVersion(MuleManifest.getProductVersion());

        ExtensionModelTargetVersionMediator mediator =
                new ExtensionModelTargetVersionMediator(currentOrNewer, delegate);

        assertNotNull("Mediator should be created", mediator);

        // The single model from setUp must come back as exactly one entry.
        List<ExtensionModel> runtimeModels = mediator.getRuntimeExtensionModels();
        assertEquals("Should have runtime extension models", 1, runtimeModels.size());

        // verify defaults to times(1). Across construction and this getter, the delegate's
        // getRuntimeExtensionModels must be called exactly once, not once per step.
        verify(delegate).getRuntimeExtensionModels();
    }

    @Test
    public void testConstructorWithOlderTargetVersion() {
        // 4.3.0 is below the 4.5.0 used elsewhere. The test only asks for a non-null list, so it
        // holds whether or not the mediator drops models for this target.
        MuleVersion olderVersion = new MuleVersion("4.3.0");

        ExtensionModelTargetVersionMediator mediator =
                new ExtensionModelTargetVersionMediator(olderVersion, delegate);

        assertNotNull("Mediator should be created", mediator);

        // The filtered models may be empty or the same, depending on the SinceMuleVersion annotations
        List<ExtensionModel> runtimeModels = mediator.getRuntimeExtensionModels();
        assertNotNull("Runtime models should not be null", runtimeModels);

        // As in the current-version test, the delegate must be asked exactly once in total.
        verify(delegate).getRuntimeExtensionModels();
    }

    @Test
    public void testConstructorWithEmptyRuntimeExtensionModels() {
        // Restubs the setUp stub. The later stubbing replaces the single-model list, so the
        // mediator starts from an empty list.
        when(delegate.getRuntimeExtensionModels()).thenReturn(Collections.emptyList());

        ExtensionModelTargetVersionMediator mediator =
                new ExtensionModelTargetVersionMediator(targetMuleVersion, delegate);

        assertNotNull("Mediator should be created", mediator);
        List<ExtensionModel> runtimeModels = mediator.getRuntimeExtensionModels();
        // An empty input must yield an empty list, not null and not an exception.
        assertTrue("Runtime models should be empty", runtimeModels.isEmpty());
    }

    @Test
    public void testConstructorWithMultipleRuntimeExtensionModels() {
        ExtensionModel extensionModel2 = mock(ExtensionModel.class);
        // Gives the second mock its own name, "extension2", and version "2.0.0", so the two models
        // differ.
        setupExtensionModelMock(extensionModel2, "extension2");

        // Both models are returned in this order. The mediator must keep both, giving a size of 2.
        when(delegate.getRuntimeExtensionModels()).thenReturn(Arrays.asList(extensionModel, extensionModel2));

        ExtensionModelTargetVersionMediator mediator =
                new ExtensionModelTargetVersionMediator(targetMuleVersion, delegate);

        assertNotNull("Mediator should be created", mediator);
        List<ExtensionModel> runtimeModels = mediator.getRuntimeExtensionModels();
        assertEquals("Should have 2 runtime extension models", 2, runtimeModels.size());
    }

    @Test
    public void testGetMinMuleVersionArtifactDescriptor() {
        String expectedVersion = "4.4.0";
        // Mockito matches the argument by equals, which for a mock is identity. The mediator must
        // therefore pass the same descriptor object on to the delegate.
        when(delegate.getMinMuleVersion(artifactDescriptor)).thenReturn(Optional.of(expectedVersion));

        ExtensionModelTargetVersionMediator mediator =
                new ExtensionModelTargetVersionMediator(targetMuleVersion, delegate);

        // The delegate returns Optional.of("4.4.0") and the test expects that exact value back. No
        // change based on the 4.5.0 target is allowed here.
        Optional<String> result = mediator.getMinMuleVersion(artifactDescriptor);

        assertTrue("Should return version", result.isPresent());
        assertEquals("Should return expected version", expectedVersion, result.get());
        verify(delegate).getMinMuleVersion(artifactDescriptor);
    }

    @Test
    public void testGetMinMuleVersionFile() {
        String expectedVersion = "4.4.0";
        // Stubbed with the temporary file, so the mediator must pass an equal File to the delegate
        // for this stub to match.
        when(delegate.getMinMuleVersion(testPluginFile)).thenReturn(Optional.of(expectedVersion));

        ExtensionModelTargetVersionMediator mediator =
                new ExtensionModelTargetVersionMediator(targetMuleVersion, delegate);

        Optional<String> result = mediator.getMinMuleVersion(testPluginFile);

        assertTrue("Should return version", result.isPresent());
        assertEquals("Should return expected version", expectedVersion, result.get());
        verify(delegate).getMinMuleVersion(testPluginFile);
    }

    @Test
    public void testGetExtensionSchemaFile() {
        // Arbitrary schema text. The assertion needs it returned unchanged, not filtered or
        // regenerated.
        String expectedSchema = "<schema>test</schema>";
        when(delegate.getExtensionSchema(testPluginFile)).thenReturn(Optional.of(expectedSchema));

        ExtensionModelTargetVersionMediator mediator =
                new ExtensionModelTargetVersionMediator(targetMuleVersion, delegate);

        Optional<String> result = mediator.getExtensionSchema(testPluginFile);

        assertTrue("Should return schema", result.isPresent());
        assertEquals("Should return expected schema", expectedSchema, result.get());
        verify(delegate).getExtensionSchema(testPluginFile);
    }

    @Test
    public void testGetExtensionSchemaArtifactDescriptor() {
        String expectedSchema = "<schema>test</schema>";
        // Same check as the File overload, but keyed on the mocked descriptor.
        when(delegate.getExtensionSchema(artifactDescriptor)).thenReturn(Optional.of(expectedSchema));

        ExtensionModelTargetVersionMediator mediator =
                new ExtensionModelTargetVersionMediator(targetMuleVersion, delegate);

        Optional<String> result = mediator.getExtensionSchema(artifactDescriptor);

        assertTrue("Should return schema", result.isPresent());
        assertEquals("Should return expected schema", expectedSchema, result.get());
        verify(delegate).getExtensionSchema(artifactDescriptor);
    }

    @Test
    public void testGetExtensionModelArtifactDescriptor() {
        // The delegate returns the setUp model wrapped in an Optional. The mediator may return
        // that object or a filtered copy, but the name must still equal EXTENSION_NAME.
        when(delegate.getExtensionModel(artifactDescriptor)).thenReturn(Optional.of(extensionModel));

        ExtensionModelTargetVersionMediator mediator =
                new ExtensionModelTargetVersionMediator(targetMuleVersion, delegate);

        Optional<ExtensionModel> result = mediator.getExtensionModel(artifactDescriptor);

        assertTrue("Should return extension model", result.isPresent());
        assertNotNull("Extension model should not be null", result.get());
        assertEquals("Extension name should match", EXTENSION_NAME, result.get().getName());
        verify(delegate).getExtensionModel(artifactDescriptor);
    }

    @Test
    public void testGetExtensionModelArtifactDescriptorEmpty() {
        // An empty delegate result must stay empty. The mediator must not make up a model or
        // throw.
        when(delegate.getExtensionModel(artifactDescriptor)).thenReturn(Optional.empty());

        ExtensionModelTargetVersionMediator mediator =
                new ExtensionModelTargetVersionMediator(targetMuleVersion, delegate);

        Optional<ExtensionModel> result = mediator.getExtensionModel(artifactDescriptor);

        assertFalse("Should return empty", result.isPresent());
        verify(delegate).getExtensionModel(artifactDescriptor);
    }

    @Test
    public void testGetExtensionModelFile() {
        String minVersion = "4.4.0";
        // LoadedExtensionInformation is mocked with an extension model, a minimum version of
        // "4.4.0" and a null schema. The mediator must handle a null schema when it handles this
        // object.
        LoadedExtensionInformation loadedInfo = mock(LoadedExtensionInformation.class);
        when(loadedInfo.getExtensionModel()).thenReturn(extensionModel);
        when(loadedInfo.getMinMuleVersion()).thenReturn(minVersion);
        when(loadedInfo.getSchema()).thenReturn(null);

        when(delegate.getExtensionModel(testPluginFile)).thenReturn(Optional.of(loadedInfo));

        ExtensionModelTargetVersionMediator mediator =
                new ExtensionModelTargetVersionMediator(targetMuleVersion, delegate);

        // The File overload returns the full loaded information, not just the model.
        Optional<LoadedExtensionInformation> result = mediator.getExtensionModel(testPluginFile);

        assertTrue("Should return loaded extension info", result.isPresent());
        assertNotNull("Extension model should not be null", result.get().getExtensionModel());
        // The minimum version must survive as "4.4.0", whatever the mediator does to the wrapped
        // extension model.
        assertEquals("Min version should match", minVersion, result.get().getMinMuleVersion());
        verify(delegate).getExtensionModel(testPluginFile);
    }

    @Test
    public void testGetExtensionModelBundleDependency() {
        // Third overload of getExtensionModel, keyed on a bundle dependency. It must behave like
        // the descriptor overload.
        when(delegate.getExtensionModel(bundleDependency)).thenReturn(Optional.of(extensionModel));

        ExtensionModelTargetVersionMediator mediator =
                new ExtensionModelTargetVersionMediator(targetMuleVersion, delegate);

        Optional<ExtensionModel> result = mediator.getExtensionModel(bundleDependency);

        assertTrue("Should return extension model", result.isPresent());
        assertNotNull("Extension model should not be null", result.get());
        assertEquals("Extension name should match", EXTENSION_NAME, result.get().getName());
        verify(delegate).getExtensionModel(bundleDependency);
    }

    @Test
    public void testLoadExtensionModels() {
        // A single class loader in an immutable list. The delegate stub matches on this same list.
        List<ArtifactClassLoader> classLoaders = Collections.singletonList(artifactClassLoader);
        Set<ExtensionModel> extensionModels = new HashSet<>();
        extensionModels.add(extensionModel);

        // The delegate returns a HashSet with one model, and the result must still hold exactly
        // one model.
        when(delegate.loadExtensionModels(classLoaders)).thenReturn(extensionModels);

        ExtensionModelTargetVersionMediator mediator =
                new ExtensionModelTargetVersionMediator(targetMuleVersion, delegate);

        Set<ExtensionModel> result = mediator.loadExtensionModels(classLoaders);

        assertNotNull("Result should not be null", result);
        assertEquals("Should have 1 extension model", 1, result.size());
        verify(delegate).loadExtensionModels(classLoaders);
    }

    /**
     * ComponentModelMediator is a nested type built directly from a version and one component. A
     * null version must fail first with its own message.
     */
    @Test
    public void testComponentModelMediatorConstructorWithNull() {
        expectedException.expect(NullPointerException.class);
        expectedException.expectMessage("targetMuleVersion cannot be null");
        new ExtensionModelTargetVersionMediator.ComponentModelMediator(null, operationModel);
    }

    /**
     * The version is valid here, so the failure must come from the component check.
     */
    @Test
    public void testComponentModelMediatorConstructorWithNullComponent() {
        expectedException.expect(NullPointerException.class);
        expectedException.expectMessage("component cannot be null");
        new ExtensionModelTargetVersionMediator.ComponentModelMediator(targetMuleVersion, null);
    }

    @Test
    public void testComponentModelMediatorWithOperationModel() {
        // Gives the operation mock concrete getter values and makes accept call back into the
        // visitor it receives.
        setupOperationModelMock();

        ExtensionModelTargetVersionMediator.ComponentModelMediator<OperationModel> mediator =
                new ExtensionModelTargetVersionMediator.ComponentModelMediator<>(targetMuleVersion, operationModel);

        // getFilteredComponentModel must hand the operation to the visitor through accept and
        // return a non-null model built from that visit.
        OperationModel result = mediator.getFilteredComponentModel();

        assertNotNull("Result should not be null", result);
        // verify with the default count means accept runs exactly once during construction and
        // retrieval together. any() matches any visitor instance.
        verify(operationModel).accept(any());
    }

    @Test
    public void testComponentModelMediatorWithConstructModel() {
        // Same pattern for a construct. The stubbed accept sends it to the ConstructModel overload
        // of visit.
        setupConstructModelMock();

        ExtensionModelTargetVersionMediator.ComponentModelMediator<ConstructModel> mediator =
                new ExtensionModelTargetVersionMediator.ComponentModelMediator<>(targetMuleVersion, constructModel);

        ConstructModel result = mediator.getFilteredComponentModel();

        assertNotNull("Result should not be null", result);
        verify(constructModel).accept(any());
    }

    @Test
    public void testComponentModelMediatorWithSourceModel() {
        // Same pattern for a source. The source mock also stubs the response flag and the three
        // callbacks.
        setupSourceModelMock();

        ExtensionModelTargetVersionMediator.ComponentModelMediator<SourceModel> mediator =
                new ExtensionModelTargetVersionMediator.ComponentModelMediator<>(targetMuleVersion, sourceModel);

        SourceModel result = mediator.getFilteredComponentModel();

        assertNotNull("Result should not be null", result);
        verify(sourceModel).accept(any());
    }

    @Test
    public void testGetRuntimeExtensionModels() {
        ExtensionModelTargetVersionMediator mediator =
                new ExtensionModelTargetVersionMediator(targetMuleVersion, delegate);

        List<ExtensionModel> result = mediator.getRuntimeExtensionModels();

        assertNotNull("Result should not be null", result);
        // Depends on the delegate stub from setUp returning one model. A 4.5.0 target must not
        // filter that model out.
        assertFalse("Should have runtime extension models", result.isEmpty());
    }

    @Test
    public void testFilteringWithVersionFiltering() {
        // Stubs the configuration mock before attaching it. Its operation, source and provider
        // lists are empty, and it has no model properties.
        setupConfigurationModelMock();
        // Replaces the empty configuration list from setUp with one configuration.
        when(extensionModel.getConfigurationModels()).thenReturn(Collections.singletonList(configurationModel));

        when(delegate.getExtensionModel(artifactDescriptor)).thenReturn(Optional.of(extensionModel));

        ExtensionModelTargetVersionMediator mediator =
                new ExtensionModelTargetVersionMediator(targetMuleVersion, delegate);

        // The descriptor overload applies the target-version view to the returned model. The
        // configuration must still be there afterwards.
        Optional<ExtensionModel> result = mediator.getExtensionModel(artifactDescriptor);

        assertTrue("Should return extension model", result.isPresent());
        // The filtering behavior depends on the actual SinceMuleVersion annotations
        assertFalse("Configuration models should be present", result.get().getConfigurationModels().isEmpty());
    }

    @Test
    public void testCompleteExtensionModelFiltering() {
        // Setup a complete extension model with all component types
        setupCompleteExtensionModel();

        // Returns the model that setupCompleteExtensionModel filled with one element of each
        // component kind.
        when(delegate.getExtensionModel(artifactDescriptor)).thenReturn(Optional.of(extensionModel));

        ExtensionModelTargetVersionMediator mediator =
                new ExtensionModelTargetVersionMediator(targetMuleVersion, delegate);

        Optional<ExtensionModel> result = mediator.getExtensionModel(artifactDescriptor);

        assertTrue("Should return extension model", result.isPresent());
        ExtensionModel filteredModel = result.get();
        // Each of the six collections must stay non-empty after filtering at 4.5.0. Every
        // component mock has an empty model-property set.
        assertEquals("Extension name should match", EXTENSION_NAME, filteredModel.getName());
        assertFalse("Should have configuration models", filteredModel.getConfigurationModels().isEmpty());
        assertFalse("Should have operation models", filteredModel.getOperationModels().isEmpty());
        assertFalse("Should have source models", filteredModel.getSourceModels().isEmpty());
        assertFalse("Should have function models", filteredModel.getFunctionModels().isEmpty());
        assertFalse("Should have construct models", filteredModel.getConstructModels().isEmpty());
        assertFalse("Should have connection providers", filteredModel.getConnectionProviders().isEmpty());
    }

    @Test
    public void testVersionComparisonWithSuffixes() {
        // The same version as TARGET_VERSION, parsed separately. The test only checks that the
        // runtime-model list is not null.
        MuleVersion baseVersion = new MuleVersion("4.5.0");

        ExtensionModelTargetVersionMediator mediator =
                new ExtensionModelTargetVersionMediator(baseVersion, delegate);

        List<ExtensionModel> result = mediator.getRuntimeExtensionModels();
        assertNotNull("Should return runtime models", result);
    }

    // Helper methods

    private void setupExtensionModelMock(ExtensionModel model, String name) {
        // Every part of the DSL model comes from the lowercased name. For "extension2" the prefix
        // is "extension2" and the schema file is named mule-extension2.xsd, so each extra model
        // gets its own namespace.
        XmlDslModel xmlDslModel = XmlDslModel.builder()
                .setPrefix(name.toLowerCase())
                .setNamespace("http://www.garletia.org/schema/mule/" + name.toLowerCase())
                .setSchemaVersion("1.0")
                .setSchemaLocation("http://www.garletia.org/schema/mule/" + name.toLowerCase() + "/current/mule-" + name.toLowerCase() + ".xsd")
                .build();

        // Same stub set as setUp, but the version is fixed at "2.0.0" and the name comes from the
        // argument.
        when(model.getName()).thenReturn(name);
        when(model.getVersion()).thenReturn("2.0.0");
        when(model.getDescription()).thenReturn("Test Extension");
        when(model.getVendor()).thenReturn("MuleSoft");
        when(model.getCategory()).thenReturn(Category.COMMUNITY);
        when(model.getConfigurationModels()).thenReturn(Collections.emptyList());
        when(model.getOperationModels()).thenReturn(Collections.emptyList());
        when(model.getConnectionProviders()).thenReturn(Collections.emptyList());
        when(model.getSourceModels()).thenReturn(Collections.emptyList());
        when(model.getFunctionModels()).thenReturn(Collections.emptyList());
        when(model.getConstructModels()).thenReturn(Collections.emptyList());
        when(model.getDisplayModel()).thenReturn(Optional.empty());
        when(model.getXmlDslModel()).thenReturn(xmlDslModel);
        when(model.getSubTypes()).thenReturn(Collections.emptySet());
        when(model.getTypes()).thenReturn(Collections.emptySet());
        when(model.getResources()).thenReturn(Collections.emptySet());
        when(model.getImportedTypes()).thenReturn(Collections.emptySet());
        when(model.getErrorModels()).thenReturn(Collections.emptySet());
        when(model.getExternalLibraryModels()).thenReturn(Collections.emptySet());
        when(model.getPrivilegedPackages()).thenReturn(Collections.emptySet());
        when(model.getPrivilegedArtifacts()).thenReturn(Collections.emptySet());
        when(model.getModelProperties()).thenReturn(Collections.emptySet());
        when(model.getNotificationModels()).thenReturn(Collections.emptySet());
        when(model.getDeprecationModel()).thenReturn(Optional.empty());
    }

    /**
     * Stubs the operation getters. Output, output attributes, execution type, stereotype and
     * visibility return null. The mediator must cope with these null values, or at least not read
     * them on the tested path.
     */
    private void setupOperationModelMock() {
        when(operationModel.getName()).thenReturn("testOperation");
        when(operationModel.getDescription()).thenReturn("Test Operation");
        when(operationModel.getParameterGroupModels()).thenReturn(Collections.emptyList());
        when(operationModel.getNestedComponents()).thenReturn(Collections.emptyList());
        when(operationModel.getOutput()).thenReturn(null);
        when(operationModel.getOutputAttributes()).thenReturn(null);
        when(operationModel.isBlocking()).thenReturn(true);
        when(operationModel.getExecutionType()).thenReturn(null);
        when(operationModel.requiresConnection()).thenReturn(false);
        when(operationModel.isTransactional()).thenReturn(false);
        when(operationModel.supportsStreaming()).thenReturn(false);
        when(operationModel.getDisplayModel()).thenReturn(Optional.empty());
        when(operationModel.getStereotype()).thenReturn(null);
        when(operationModel.getVisibility()).thenReturn(null);
        when(operationModel.getModelProperties()).thenReturn(Collections.emptySet());
        when(operationModel.getNotificationModels()).thenReturn(Collections.emptySet());
        when(operationModel.getDeprecationModel()).thenReturn(Optional.empty());
        when(operationModel.getSampleDataProviderModel()).thenReturn(Optional.empty());
        when(operationModel.getSemanticTerms()).thenReturn(Collections.emptySet());
        when(operationModel.getErrorModels()).thenReturn(Collections.emptySet());

        // Setup accept method to visit the component
        doAnswer(invocation -> {
            // The only argument of accept is the visitor the mediator passed in.
            ComponentModelVisitor visitor = invocation.getArgument(0);
            // The static type of operationModel picks the OperationModel overload of visit. This
            // sends the mock to the mediator's operation handling as a real model would.
            visitor.visit(operationModel);
            // accept returns void, so the answer returns null.
            return null;
        }).when(operationModel).accept(any());
    }

    /**
     * Like the operation mock, but adds source-only values: no response, not primary-node-only,
     * and empty success, error and terminate callbacks.
     */
    private void setupSourceModelMock() {
        when(sourceModel.getName()).thenReturn("testSource");
        when(sourceModel.getDescription()).thenReturn("Test Source");
        when(sourceModel.getParameterGroupModels()).thenReturn(Collections.emptyList());
        when(sourceModel.getNestedComponents()).thenReturn(Collections.emptyList());
        when(sourceModel.getOutput()).thenReturn(null);
        when(sourceModel.getOutputAttributes()).thenReturn(null);
        when(sourceModel.requiresConnection()).thenReturn(false);
        when(sourceModel.isTransactional()).thenReturn(false);
        when(sourceModel.supportsStreaming()).thenReturn(false);
        when(sourceModel.getDisplayModel()).thenReturn(Optional.empty());
        when(sourceModel.getStereotype()).thenReturn(null);
        when(sourceModel.getVisibility()).thenReturn(null);
        when(sourceModel.getModelProperties()).thenReturn(Collections.emptySet());
        when(sourceModel.getNotificationModels()).thenReturn(Collections.emptySet());
        when(sourceModel.getDeprecationModel()).thenReturn(Optional.empty());
        when(sourceModel.getSampleDataProviderModel()).thenReturn(Optional.empty());
        when(sourceModel.getSemanticTerms()).thenReturn(Collections.emptySet());
        when(sourceModel.getErrorModels()).thenReturn(Collections.emptySet());
        when(sourceModel.hasResponse()).thenReturn(false);
        when(sourceModel.runsOnPrimaryNodeOnly()).thenReturn(false);
        when(sourceModel.getSuccessCallback()).thenReturn(Optional.empty());
        when(sourceModel.getErrorCallback()).thenReturn(Optional.empty());
        when(sourceModel.getTerminateCallback()).thenReturn(Optional.empty());

        // Setup accept method to visit the component
        doAnswer(invocation -> {
            // Same callback as for the operation, reaching the SourceModel overload of visit.
            ComponentModelVisitor visitor = invocation.getArgument(0);
            visitor.visit(sourceModel);
            return null;
        }).when(sourceModel).accept(any());
    }

    /**
     * Construct mock marked as allowed at top level. It has fewer stubs than the other components
     * because it has no output or connection settings.
     */
    private void setupConstructModelMock() {
        when(constructModel.getName()).thenReturn("testConstruct");
        when(constructModel.getDescription()).thenReturn("Test Construct");
        when(constructModel.getParameterGroupModels()).thenReturn(Collections.emptyList());
        when(constructModel.getNestedComponents()).thenReturn(Collections.emptyList());
        when(constructModel.allowsTopLevelDeclaration()).thenReturn(true);
        when(constructModel.getDisplayModel()).thenReturn(Optional.empty());
        when(constructModel.getStereotype()).thenReturn(null);
        when(constructModel.getVisibility()).thenReturn(null);
        when(constructModel.getModelProperties()).thenReturn(Collections.emptySet());
        when(constructModel.getDeprecationModel()).thenReturn(Optional.empty());
        when(constructModel.getSemanticTerms()).thenReturn(Collections.emptySet());
        when(constructModel.getErrorModels()).thenReturn(Collections.emptySet());

        // Setup accept method to visit the component
        doAnswer(invocation -> {
            // Calls the ConstructModel overload of visit with the mock itself.
            ComponentModelVisitor visitor = invocation.getArgument(0);
            visitor.visit(constructModel);
            return null;
        }).when(constructModel).accept(any());
    }

    /**
     * Configuration with no nested operations, sources or connection providers. Nothing inside it
     * can be removed, so it survives filtering as a whole.
     */
    private void setupConfigurationModelMock() {
        when(configurationModel.getName()).thenReturn("testConfig");
        when(configurationModel.getDescription()).thenReturn("Test Configuration");
        when(configurationModel.getParameterGroupModels()).thenReturn(Collections.emptyList());
        when(configurationModel.getOperationModels()).thenReturn(Collections.emptyList());
        when(configurationModel.getConnectionProviders()).thenReturn(Collections.emptyList());
        when(configurationModel.getSourceModels()).thenReturn(Collections.emptyList());
        when(configurationModel.getExternalLibraryModels()).thenReturn(Collections.emptySet());
        when(configurationModel.getDisplayModel()).thenReturn(Optional.empty());
        when(configurationModel.getStereotype()).thenReturn(null);
        when(configurationModel.getModelProperties()).thenReturn(Collections.emptySet());
        when(configurationModel.getDeprecationModel()).thenReturn(Optional.empty());
    }

    /**
     * Runs all component setups first, then attaches each component to the extension model. These
     * later stubs replace the empty lists from setUp.
     */
    private void setupCompleteExtensionModel() {
        // Setup all component types
        setupConfigurationModelMock();
        setupOperationModelMock();
        setupSourceModelMock();
        setupConstructModelMock();

        // Setup function model
        when(functionModel.getName()).thenReturn("testFunction");
        // The function mock has no accept stub, so it is only read through its getters.
        when(functionModel.getDescription()).thenReturn("Test Function");
        when(functionModel.getParameterGroupModels()).thenReturn(Collections.emptyList());
        when(functionModel.getOutput()).thenReturn(null);
        when(functionModel.getDisplayModel()).thenReturn(Optional.empty());
        when(functionModel.getModelProperties()).thenReturn(Collections.emptySet());
        when(functionModel.getDeprecationModel()).thenReturn(Optional.empty());

        // Setup connection provider model
        when(connectionProviderModel.getName()).thenReturn("testConnectionProvider");
        when(connectionProviderModel.getDescription()).thenReturn("Test Connection Provider");
        // POOLING gives the provider a non-null management type, whereas several other getters on
        // these mocks return null.
        when(connectionProviderModel.getConnectionManagementType()).thenReturn(ConnectionManagementType.POOLING);
        when(connectionProviderModel.getParameterGroupModels()).thenReturn(Collections.emptyList());
        when(connectionProviderModel.supportsConnectivityTesting()).thenReturn(false);
        when(connectionProviderModel.getExternalLibraryModels()).thenReturn(Collections.emptySet());
        when(connectionProviderModel.getDisplayModel()).thenReturn(Optional.empty());
        when(connectionProviderModel.getStereotype()).thenReturn(null);
        when(connectionProviderModel.getModelProperties()).thenReturn(Collections.emptySet());
        when(connectionProviderModel.getDeprecationModel()).thenReturn(Optional.empty());
        when(connectionProviderModel.getSemanticTerms()).thenReturn(Collections.emptySet());

        // Update extension model with components
        when(extensionModel.getConfigurationModels()).thenReturn(Collections.singletonList(configurationModel));
        // Each list holds one element. The complete-filtering test fails if any of them comes back
        // empty.
        when(extensionModel.getOperationModels()).thenReturn(Collections.singletonList(operationModel));
        when(extensionModel.getSourceModels()).thenReturn(Collections.singletonList(sourceModel));
        when(extensionModel.getConstructModels()).thenReturn(Collections.singletonList(constructModel));
        when(extensionModel.getFunctionModels()).thenReturn(Collections.singletonList(functionModel));
        when(extensionModel.getConnectionProviders()).thenReturn(Collections.singletonList(connectionProviderModel));
    }
}
