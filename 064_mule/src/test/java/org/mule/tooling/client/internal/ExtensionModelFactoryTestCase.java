/*
 * Exercises ExtensionModelFactory, which turns a runtime extension model into the tooling API's
 * DTO model. It feeds the factory Mockito mocks and immutable runtime models, then checks the
 * converted result field by field or through custom Hamcrest matchers. Before each test,
 * mockExtensionModelBase builds one mocked extension with name, vendor, category, XML DSL, display
 * data, one function and one parameter group. Each test then stubs only the part it needs
 * (configurations, constructs, operations, sources, connection providers or errors) on that shared
 * mock, converts with an empty Optional and MIN_MULE_VERSION, and walks the DTO by name or
 * position. Many tests cover how values resolvers are derived from value providers, metadata key
 * parts and field value providers, where the expected acting parameters grow with each earlier
 * part order.
 */
package org.mule.tooling.client.internal;

import static java.lang.Integer.valueOf;
import static java.lang.Thread.currentThread;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptyMap;
import static java.util.Collections.emptySet;
import static java.util.Collections.singleton;
import static java.util.Collections.singletonList;
import static java.util.Optional.empty;
import static java.util.Optional.of;
import static java.util.stream.Collectors.toList;
import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;
import static org.mule.metadata.api.builder.BaseTypeBuilder.create;
import static org.mule.runtime.api.meta.Category.CERTIFIED;
import static org.mule.runtime.api.meta.ExternalLibraryType.JAR;
import static org.mule.runtime.api.meta.model.ComponentVisibility.PUBLIC;
import static org.mule.runtime.api.meta.model.operation.ExecutionType.BLOCKING;
import static org.mule.runtime.api.meta.model.parameter.ParameterRole.BEHAVIOUR;
import static org.mule.runtime.api.meta.model.stereotype.StereotypeModelBuilder.newStereotype;
import static org.mule.runtime.extension.api.stereotype.MuleStereotypes.CONFIG;
import static org.mule.runtime.extension.api.stereotype.MuleStereotypes.FLOW;
import static org.mule.runtime.extension.api.stereotype.MuleStereotypes.OBJECT_STORE;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import io.qameta.allure.Feature;
import io.qameta.allure.Story;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.xml.namespace.QName;

import org.hamcrest.Matchers;
import org.hamcrest.collection.IsCollectionWithSize;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.java.api.JavaTypeLoader;
import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.ExternalLibraryModel;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.ParameterDslConfiguration;
import org.mule.runtime.api.meta.model.XmlDslModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.api.meta.model.connection.ConnectionManagementType;
import org.mule.runtime.api.meta.model.connection.ConnectionProviderModel;
import org.mule.runtime.api.meta.model.data.sample.SampleDataProviderModel;
import org.mule.runtime.api.meta.model.display.DisplayModel;
import org.mule.runtime.api.meta.model.display.LayoutModel;
import org.mule.runtime.api.meta.model.display.PathModel;
import org.mule.runtime.api.meta.model.error.ErrorModel;
import org.mule.runtime.api.meta.model.error.ImmutableErrorModel;
import org.mule.runtime.api.meta.model.function.FunctionModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.parameter.ActingParameterModel;
import org.mule.runtime.api.meta.model.parameter.FieldValueProviderModel;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterRole;
import org.mule.runtime.api.meta.model.parameter.ValueProviderModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.meta.model.stereotype.StereotypeModel;
import org.mule.runtime.extension.api.model.ImmutableOutputModel;
import org.mule.runtime.extension.api.model.connection.ImmutableConnectionProviderModel;
import org.mule.runtime.extension.api.model.construct.ImmutableConstructModel;
import org.mule.runtime.extension.api.model.deprecated.ImmutableDeprecationModel;
import org.mule.runtime.extension.api.model.nested.ImmutableNestedChainModel;
import org.mule.runtime.extension.api.model.nested.ImmutableNestedComponentModel;
import org.mule.runtime.extension.api.model.nested.ImmutableNestedRouteModel;
import org.mule.runtime.extension.api.model.operation.ImmutableOperationModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableActingParameterModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterModel;
import org.mule.runtime.extension.api.model.source.ImmutableSourceModel;
import org.mule.runtime.extension.api.property.MetadataKeyIdModelProperty;
import org.mule.runtime.extension.api.property.MetadataKeyPartModelProperty;
import org.mule.runtime.extension.api.property.NoWrapperModelProperty;
import org.mule.runtime.extension.api.property.QNameModelProperty;
import org.mule.runtime.extension.api.property.TypeResolversInformationModelProperty;
import org.mule.tooling.client.api.extension.model.construct.ConstructModel;
import org.mule.tooling.client.api.extension.model.nested.NestableElementModel;
import org.mule.tooling.client.api.extension.model.nested.NestedChainModel;
import org.mule.tooling.client.api.extension.model.nested.NestedComponentModel;
import org.mule.tooling.client.api.extension.model.nested.NestedRouteModel;
import org.mule.tooling.client.api.extension.model.value.FieldValuesResolverModel;
import org.mule.tooling.client.api.extension.model.value.ValuesResolverModel;
import org.mule.tooling.client.internal.hamcrest.ActingParameterMatcher;
import org.mule.tooling.client.internal.hamcrest.ConnectionProviderMatcher;
import org.mule.tooling.client.internal.hamcrest.ConstructModelMatcher;
import org.mule.tooling.client.internal.hamcrest.NestableElementMatcher;
import org.mule.tooling.client.internal.hamcrest.NestedChainMatcher;
import org.mule.tooling.client.internal.hamcrest.NestedComponentMatcher;
import org.mule.tooling.client.internal.hamcrest.NestedRouteMatcher;
import org.mule.tooling.client.internal.hamcrest.OperationModelMatcher;
import org.mule.tooling.client.internal.hamcrest.ParameterModelMatcher;
import org.mule.tooling.client.internal.hamcrest.SourceModelMatcher;

@Feature("DTOs")
@Story("Extension Model for Tooling API")
@RunWith(MockitoJUnitRunner.class)
public class ExtensionModelFactoryTestCase {

  /**
   * Fixed values that are stubbed into the shared mocks and later expected back from the DTO. The
   * assertions compare by equality against these same constants, so changing a value here changes
   * both sides of a check at once and needs no edit in the tests.
   */
  private static final String EXTENSION_NAME = "name";
  private static final String EXTENSION_DESCRIPTION = "description";
  private static final String EXTENSION_VERSION = "1.0";
  private static final String EXTENSION_VENDOR = "MuleSoft";
  private static final String DISPLAY_NAME = "displayName";
  private static final String DISPLAY_EXAMPLE = "displayExample";
  private static final String DISPLAY_SUMMARY = "displaySummary";
  /**
   * Used twice: converted to an array for the PathModel in initialiseExtensionModel, and read back
   * by assertDisplayModel, which only checks that the first entry ("java") is among the DTO's file
   * extensions.
   */
  private static final List<String> FILE_EXTENSIONS = Lists.newArrayList("java");
  private static final String PREFIX = "prefix";
  private static final String NAMESPACE = "namespace";
  private static final String SCHEMA_VERSION = "schemaVersion";
  private static final String SCHEMA_LOCATION = "schemaLocation";
  private static final String CONFIGURATION_NAME = "configName";
  private static final String CONFIGURATION_DESCRIPTION = "configDescription";
  private static final String CONNECTION_PROVIDER_NAME = "connectionProviderName";
  private static final String CONNECTION_PROVIDER_DESCRIPTION = "connectionProviderDescription";
  private static final String EXTERNAL_LIB_MODEL_NAME = "externalLibModelName";
  private static final String EXTERNAL_LIB_MODEL_DESCRIPTION = "externalLibModelDescription";
  /**
   * Passed to the external library builder in testConfigModel and expected back unchanged from
   * getRegexMatcher. It is never applied as a pattern anywhere in these tests.
   */
  private static final String EXTERNAL_LIB_MODEL_REGEXP_MATCHER = "a-z";
  private static final String FUNCTION_NAME = "functionName";
  private static final String SIMPLE_PARAMETER_NAME = "parameter";
  private static final String PARAMETER_WITH_REFERENCES_NAME = "withRefs";
  private static final String SIMPLE_PARAMETER_GROUP_NAME = "parameterGroup";
  /**
   * These error constants are only used by the error and construct tests. The parent pair lets
   * testErrorModel tell the child apart from its parent after conversion.
   */
  private static final String ERROR_MODEL_TYPE = "type";
  private static final String PARENT_ERROR_MODEL_TYPE = "parent-type";
  private static final String ERROR_MODEL_NAMESPACE = "namespace";
  private static final String PARENT_ERROR_MODEL_NAMESPACE = "parent-namespace";
  private static final String CONSTRUCT_NAME = "constructName";
  private static final String CONSTRUCT_DESCRIPTION = "constructDescription";

  /**
   * Rebuilt by initialiseExtensionModel before every test, so stubs added by one test do not leak
   * into another. Collection getters that no test stubs fall back to Mockito's default empty
   * collections, so the factory sees no operations, sources, constructs or configurations unless a
   * test supplies them.
   */
  private ExtensionModel runtimeExtensionModel;
  private XmlDslModel xmlDslModel;
  /**
   * One display model shared by the extension, the function, configurations, connection providers
   * and several nested models. Because it is one instance with fixed constants, assertDisplayModel
   * can check every converted copy against the same expected values.
   */
  private DisplayModel displayModel;
  /**
   * Only assigned and read in testConfigModel. It is kept as a field so the builder result can be
   * reused for the connection provider stub in the same test.
   */
  private ExternalLibraryModel externalLibraryModel;


  /**
   * The Java String type loaded through the thread context class loader. It serves as the
   * function's output type and as the metadata key id type. testFunctionModel expects the
   * converted output type to equal this value.
   */
  private MetadataType stringType;
  /**
   * Immutable String-typed output, built in initialiseExtensionModel, that the immutable operation
   * and source models use for both their output and their output attributes.
   */
  private OutputModel outputModel;

  /**
   * Order matters here. stringType must exist before initialiseFunction stubs the function output
   * with it. simpleRuntimeParameterModel must exist before initialiseSimpleParameterGroup puts it
   * in the group's list. initialiseExtensionModel must run before initialiseFunction because it
   * creates the displayModel that the function returns.
   */
  @Before
  public void mockExtensionModelBase() {
    stringType = new JavaTypeLoader(currentThread().getContextClassLoader()).load(String.class);
    // Built with the mockedParameterModel defaults. If it were created after
    // initialiseSimpleParameterGroup, the group would be stubbed to return a list holding null,
    // because the field would not yet be set.
    simpleRuntimeParameterModel = mockedParameterModel(SIMPLE_PARAMETER_NAME);

    initialiseExtensionModel();
    initialiseSimpleParameterGroup();
    // Receives the runner-created @Mock field, so the function stubs land on the same mock that
    // the extension returns on the next line.
    initialiseFunction(runtimeFunctionModel);
    // Only the function list is registered on the extension here. The configurations, operations
    // and other collections stay at their empty defaults until a test stubs them.
    when(runtimeExtensionModel.getFunctionModels()).thenReturn(singletonList(runtimeFunctionModel));
  }

  @Test
  public void testExtensionModel() {
    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);
    assertExtensionModelBasicAttributes(dto);
  }

  @Test
  public void testParameterWithConfigReferences() {
    assertParameterAllowedStereotype(CONFIG);
  }

  /**
   * The runtime group offers two parameters: one named "name" that is also flagged as a component
   * id, and one named "notFiltered". The assertion expects a single parameter left in the
   * configuration's first DTO group. Only the count is asserted, not which parameter remains.
   */
  @Test
  public void testParametersFiltering() {
    ParameterModel parameterModel = mockedParameterModel("name");
    when(parameterModel.isComponentId()).thenReturn(true);
    ParameterModel second = mockedParameterModel("notFiltered");
    // Replaces the @Before stub on the shared group mock, so the configuration below sees these
    // two parameters instead of the default single one.
    when(simpleRuntimeParameterGroupModel.getParameterModels()).thenReturn(Arrays.asList(parameterModel, second));

    // The configuration mock stubs name, description, display, groups and deprecation so the
    // factory reads complete data. Three tests build the same configuration this way, with only
    // the parameters differing.
    ConfigurationModel configurationModel = mock(ConfigurationModel.class);
    when(configurationModel.getName()).thenReturn(CONFIGURATION_NAME);
    when(configurationModel.getDescription()).thenReturn(CONFIGURATION_DESCRIPTION);
    when(configurationModel.getDisplayModel()).thenReturn(of(displayModel));
    when(configurationModel.getParameterGroupModels()).thenReturn(singletonList(simpleRuntimeParameterGroupModel));
    when(configurationModel.getDeprecationModel())
        .thenReturn(of(new ImmutableDeprecationModel("This config is deprecated", "2.2.0", null)));

    when(runtimeExtensionModel.getConfigurationModels())
        .thenReturn(Lists.newArrayList(configurationModel));

    // Walks to the first parameter group of the first configuration. The stubbed lists hold
    // exactly one configuration and one group, so index 0 is the only possible position.
    org.mule.tooling.client.api.extension.model.ExtensionModel extensionModel =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);
    List<org.mule.tooling.client.api.extension.model.parameter.ParameterModel> parameterModels =
        extensionModel.getConfigurationModels().get(0)
            .getParameterGroupModels()
            .get(0)
            .getParameterModels();

    assertThat(parameterModels, hasSize(1));

  }

  /**
   * Same setup as testParametersFiltering, except the reserved-names filter property is set to
   * "false" and the "name" parameter is not stubbed as a component id, so Mockito's default of
   * false applies. Under those conditions the test expects both parameters to remain.
   */
  @Test
  public void testParametersNotFiltering() {
    // The previous value is saved first, because a system property is shared by every test in the
    // JVM. Leaving it set would change how later tests filter parameters.
    String previousValue = System.getProperty("tooling.client.configuration.filter.parameters.reserved.names");
    // Disables the filtering of parameters with reserved names
    System.setProperty("tooling.client.configuration.filter.parameters.reserved.names", "false");
    try {
      ParameterModel parameterModel = mockedParameterModel("name");
      ParameterModel second = mockedParameterModel("notFiltered");
      when(simpleRuntimeParameterGroupModel.getParameterModels()).thenReturn(Arrays.asList(parameterModel, second));

      ConfigurationModel configurationModel = mock(ConfigurationModel.class);
      when(configurationModel.getName()).thenReturn(CONFIGURATION_NAME);
      when(configurationModel.getDescription()).thenReturn(CONFIGURATION_DESCRIPTION);
      when(configurationModel.getDisplayModel()).thenReturn(of(displayModel));
      when(configurationModel.getParameterGroupModels()).thenReturn(singletonList(simpleRuntimeParameterGroupModel));
      when(configurationModel.getDeprecationModel())
          .thenReturn(of(new ImmutableDeprecationModel("This config is deprecated", "2.2.0", null)));

      when(runtimeExtensionModel.getConfigurationModels())
          .thenReturn(Lists.newArrayList(configurationModel));

      org.mule.tooling.client.api.extension.model.ExtensionModel extensionModel =
          new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);
      List<org.mule.tooling.client.api.extension.model.parameter.ParameterModel> parameterModels =
          extensionModel.getConfigurationModels().get(0)
              .getParameterGroupModels()
              .get(0)
              .getParameterModels();

      assertThat(parameterModels, hasSize(2));
    } finally {
      // When there was no earlier value, the property is cleared instead of restored, because
      // System.setProperty rejects a null value with a NullPointerException.
      if (previousValue != null) {
        System.setProperty("tooling.client.configuration.filter.parameters.reserved.names", previousValue);
      } else {
        System.clearProperty("tooling.client.configuration.filter.parameters.reserved.names");
      }
    }

  }

  @Test
  public void testParameterWithFlowReferences() {
    assertParameterAllowedStereotype(FLOW);
  }

  @Test
  public void testParameterWithObjectStoreReferences() {
    assertParameterAllowedStereotype(OBJECT_STORE);
  }

  /**
   * Shared check for stereotype references. A parameter's allowed stereotype "config" in namespace
   * "test" is given the supplied parent, and the DTO is expected to report type "CONFIG" and
   * namespace "TEST", both upper case. Exactly one of the isModuleConfig, isFlow and isObjectStore
   * flags must be true, matching the parent passed in.
   */
  private void assertParameterAllowedStereotype(StereotypeModel parent) {
    ParameterModel paramWithReferences = mockedParameterModel(PARAMETER_WITH_REFERENCES_NAME);
    // The parent comes from the MuleStereotypes constants, so its identity drives the flag
    // expectations further down.
    when(paramWithReferences.getAllowedStereotypes())
        .thenReturn(singletonList(newStereotype("config", "test").withParent(parent).build()));
    // Overrides the default group contents, so the configuration holds only the parameter with
    // references.
    when(simpleRuntimeParameterGroupModel.getParameterModels())
        .thenReturn(singletonList(paramWithReferences));

    ConfigurationModel configurationModel = mock(ConfigurationModel.class);
    when(configurationModel.getName()).thenReturn(CONFIGURATION_NAME);
    when(configurationModel.getDescription()).thenReturn(CONFIGURATION_DESCRIPTION);
    when(configurationModel.getDisplayModel()).thenReturn(of(displayModel));
    when(configurationModel.getParameterGroupModels()).thenReturn(singletonList(simpleRuntimeParameterGroupModel));
    when(configurationModel.getDeprecationModel())
        .thenReturn(of(new ImmutableDeprecationModel("This config is deprecated", "2.2.0", null)));

    when(runtimeExtensionModel.getConfigurationModels())
        .thenReturn(Lists.newArrayList(configurationModel));

    org.mule.tooling.client.api.extension.model.ExtensionModel extensionModel =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);
    List<org.mule.tooling.client.api.extension.model.parameter.ParameterModel> parameterModels =
        extensionModel.getConfigurationModels().get(0)
            .getParameterGroupModels()
            .get(0)
            .getParameterModels();

    assertThat(parameterModels, hasSize(1));

    org.mule.tooling.client.api.extension.model.StereotypeModel ref =
        parameterModels.get(0).getAllowedStereotypes().get(0);

    // The parent's type must be carried over as-is, unlike the child's own type and namespace,
    // whose expected values are the upper-cased forms of the given names.
    assertThat(ref.getParent().get().getType(), is(parent.getType()));
    assertThat(ref.getNamespace(), is("TEST"));
    assertThat(ref.getType(), is("CONFIG"));

    // Reference comparison against the constants. Each helper call passes exactly one of CONFIG,
    // FLOW or OBJECT_STORE, so exactly one expected flag is true; for example, FLOW gives false,
    // true, false.
    boolean isConfig = parent == CONFIG;
    boolean isFlow = parent == FLOW;
    boolean isObjectStore = parent == OBJECT_STORE;
    assertThat(ref.isModuleConfig(), is(isConfig));
    assertThat(ref.isFlow(), is(isFlow));
    assertThat(ref.isObjectStore(), is(isObjectStore));

  }

  /**
   * Builds a real immutable nested component carrying one semantic term, wraps it in a construct,
   * and compares the converted child with NestableElementMatcher built from the same runtime
   * model. Which fields count toward a match is decided by that matcher.
   */
  @Test
  public void semanticTermsInNestedComponentModels() {
    ImmutableNestedComponentModel nestedComponentModel = new ImmutableNestedComponentModel("name",
                                                                                           "description",
                                                                                           emptyList(),
                                                                                           10, 99,
                                                                                           emptySet(),
                                                                                           emptyList(),
                                                                                           displayModel,
                                                                                           emptySet(),
                                                                                           null,
                                                                                           PUBLIC,
                                                                                           emptySet(),
                                                                                           null,
                                                                                           singleton("someSemanticTerm"));

    // The construct's only nested element is the component above. That is why index 0 of
    // getNestedComponents is the element under test.
    final ImmutableConstructModel constructModel =
        new ImmutableConstructModel(CONSTRUCT_NAME, CONSTRUCT_DESCRIPTION,
                                    Collections.emptyList(), ImmutableList.of(nestedComponentModel), true, displayModel,
                                    Collections.emptySet(), null, PUBLIC, emptySet(), null);
    when(runtimeExtensionModel.getConstructModels()).thenReturn(Collections.singletonList(constructModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    final List<ConstructModel> constructModelsDTO = dto.getConstructModels();
    assertThat(constructModelsDTO, hasSize(1));

    final ConstructModel constructModelDTO = constructModelsDTO.get(0);

    final NestableElementModel nestedComponentModelDTO = constructModelDTO.getNestedComponents().get(0);
    assertThat(nestedComponentModelDTO, is(NestableElementMatcher.from(nestedComponentModel)));
  }

  /**
   * Same pattern as the nested component case, but for a nested chain. This chain has a null
   * display model where the component had the shared one.
   */
  @Test
  public void semanticTermsInNestedChainModels() {
    ImmutableNestedChainModel nestedChainModel = new ImmutableNestedChainModel("name",
                                                                               "description",
                                                                               emptyList(),
                                                                               true,
                                                                               emptySet(),
                                                                               emptyList(),
                                                                               null,
                                                                               emptySet(),
                                                                               null,
                                                                               PUBLIC,
                                                                               emptySet(),
                                                                               null,
                                                                               singleton("someSemanticTerm"));

    final ImmutableConstructModel constructModel =
        new ImmutableConstructModel(CONSTRUCT_NAME, CONSTRUCT_DESCRIPTION,
                                    Collections.emptyList(), ImmutableList.of(nestedChainModel), true, null, Collections.emptySet(),
                                    null, PUBLIC, emptySet(), null);
    when(runtimeExtensionModel.getConstructModels()).thenReturn(Collections.singletonList(constructModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    final List<ConstructModel> constructModelsDTO = dto.getConstructModels();
    assertThat(constructModelsDTO, hasSize(1));

    final ConstructModel constructModelDTO = constructModelsDTO.get(0);

    final NestableElementModel nestedComponentModelDTO = constructModelDTO.getNestedComponents().get(0);
    assertThat(nestedComponentModelDTO, is(NestableElementMatcher.from(nestedChainModel)));
  }

  /**
   * The route is given Integer.MIN_VALUE and Integer.MAX_VALUE as its two integer bounds.
   * testConstructModels checks that getMinOccurs and getMaxOccurs are copied unchanged, so these
   * extreme values must survive conversion without clamping.
   */
  @Test
  public void semanticTermsInNestedRouteModels() {
    ImmutableNestedRouteModel nestedRouteModel = new ImmutableNestedRouteModel("name",
                                                                               "description",
                                                                               emptyList(),
                                                                               displayModel,
                                                                               Integer.MIN_VALUE,
                                                                               Integer.MAX_VALUE,
                                                                               emptyList(), null, PUBLIC, emptySet(), null,
                                                                               singleton("semanticTerm"));

    final ImmutableConstructModel constructModel =
        new ImmutableConstructModel(CONSTRUCT_NAME, CONSTRUCT_DESCRIPTION,
                                    Collections.emptyList(), ImmutableList.of(nestedRouteModel), true, null, Collections.emptySet(),
                                    null, PUBLIC, emptySet(), null);
    when(runtimeExtensionModel.getConstructModels()).thenReturn(Collections.singletonList(constructModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    final List<ConstructModel> constructModelsDTO = dto.getConstructModels();
    assertThat(constructModelsDTO, hasSize(1));

    final ConstructModel constructModelDTO = constructModelsDTO.get(0);

    final NestableElementModel nestedRouteModelDTO = constructModelDTO.getNestedComponents().get(0);
    assertThat(nestedRouteModelDTO, is(NestableElementMatcher.from(nestedRouteModel)));
  }

  /**
   * A fully built immutable parameter carrying a semantic term is placed in a mocked group of a
   * mocked operation. It is then read back through getAllParameterModels on the operation DTO,
   * which expects the parameter to be gathered from the group.
   */
  @Test
  public void semanticTermsInParameterModel() {
    ParameterModel parameterModel = new ImmutableParameterModel("name", "description",
                                                                BaseTypeBuilder.create(MetadataFormat.JAVA).stringType().build(),
                                                                false, true, false, false,
                                                                ExpressionSupport.SUPPORTED, "defaultValue", BEHAVIOUR,
                                                                ParameterDslConfiguration.getDefaultInstance(), displayModel,
                                                                LayoutModel.builder().build(), null,
                                                                emptyList(), emptySet(), null,
                                                                singleton("semanticTerm"), emptyList());

    // mockedParameterGroupModel stubs only the name, so the group's contents must be stubbed
    // separately on the next line.
    final ParameterGroupModel parameterGroupModel = mockedParameterGroupModel("group");
    when(parameterGroupModel.getParameterModels()).thenReturn(singletonList(parameterModel));

    List<ParameterGroupModel> parameterGroupModels = singletonList(parameterGroupModel);

    // mockedOperationModel already provides output and output-attribute mocks, so only the groups
    // need stubbing here.
    final OperationModel operationModel = mockedOperationModel("operation");
    when(operationModel.getParameterGroupModels()).thenReturn(parameterGroupModels);
    when(runtimeExtensionModel.getOperationModels()).thenReturn(Collections.singletonList(operationModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    final List<org.mule.tooling.client.api.extension.model.operation.OperationModel> operationModelsDTO =
        dto.getOperationModels();
    assertThat(operationModelsDTO, hasSize(1));

    final org.mule.tooling.client.api.extension.model.parameter.ParameterModel parameterModelDTO =
        operationModelsDTO.get(0).getAllParameterModels().get(0);
    assertThat(parameterModelDTO, is(ParameterModelMatcher.from(parameterModel)));
  }

  /**
   * The provider uses connection management type NONE and one semantic term. The result is
   * compared with ConnectionProviderMatcher built from the same runtime instance.
   */
  @Test
  public void semanticTermsInConnectionProvider() {
    ConnectionProviderModel connectionProviderModel = new ImmutableConnectionProviderModel("name", "description",
                                                                                           emptyList(),
                                                                                           ConnectionManagementType.NONE, true,
                                                                                           emptySet(), displayModel, null,
                                                                                           emptySet(), null,
                                                                                           singleton("semanticTerm"));

    when(runtimeExtensionModel.getConnectionProviders()).thenReturn(Collections.singletonList(connectionProviderModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    final List<org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel> connectionProviderModelsDTO =
        dto.getConnectionProviders();
    assertThat(connectionProviderModelsDTO, hasSize(1));

    final org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel connectionProviderDTO =
        connectionProviderModelsDTO.get(0);
    assertThat(connectionProviderDTO, is(ConnectionProviderMatcher.from(connectionProviderModel)));
  }

  /**
   * The same String output model is used as both output and output attributes. The check is
   * delegated to OperationModelMatcher built from the runtime operation.
   */
  @Test
  public void semanticTermsInOperationModel() {
    OperationModel operationModel = new ImmutableOperationModel("name", "description",
                                                                emptyList(), emptyList(),
                                                                outputModel,
                                                                outputModel,
                                                                false, BLOCKING, false, false, false, displayModel, emptySet(),
                                                                null, PUBLIC, emptySet(), emptySet(),
                                                                null,
                                                                null,
                                                                singleton("semanticTerm"));

    when(runtimeExtensionModel.getOperationModels()).thenReturn(Collections.singletonList(operationModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    final List<org.mule.tooling.client.api.extension.model.operation.OperationModel> operationModelsDTO =
        dto.getOperationModels();
    assertThat(operationModelsDTO, hasSize(1));

    final org.mule.tooling.client.api.extension.model.operation.OperationModel operationModelDTO = operationModelsDTO.get(0);
    assertThat(operationModelDTO, is(OperationModelMatcher.from(operationModel)));
  }

  /**
   * The source model has no callbacks (the three empty Optionals) and a single semantic term. The
   * comparison is delegated to SourceModelMatcher.
   */
  @Test
  public void semanticTermsInSourceModel() {
    SourceModel sourceModel = new ImmutableSourceModel("name", "description",
                                                       false, false,
                                                       emptyList(), emptyList(),
                                                       outputModel, outputModel,
                                                       empty(), empty(), empty(),
                                                       false, false, false, displayModel, null, emptySet(),
                                                       PUBLIC, emptySet(), emptySet(), null,
                                                       null,
                                                       singleton("semanticTerm"));

    when(runtimeExtensionModel.getSourceModels()).thenReturn(Collections.singletonList(sourceModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    final List<org.mule.tooling.client.api.extension.model.source.SourceModel> sourceModelsDTO =
        dto.getSourceModels();
    assertThat(sourceModelsDTO, hasSize(1));

    final org.mule.tooling.client.api.extension.model.source.SourceModel sourceModelDTO = sourceModelsDTO.get(0);
    assertThat(sourceModelDTO, is(SourceModelMatcher.from(sourceModel)));
  }

  /**
   * A construct with no parameters or nested elements but one semantic term, compared through
   * ConstructModelMatcher.
   */
  @Test
  public void semanticTermsInConstructModel() {
    org.mule.runtime.api.meta.model.construct.ConstructModel constructModel =
        new ImmutableConstructModel(CONSTRUCT_NAME, CONSTRUCT_DESCRIPTION,
                                    Collections.emptyList(), Collections.emptyList(), true, displayModel,
                                    Collections.emptySet(), null, PUBLIC, emptySet(), null,
                                    singleton("semanticTerm"));

    when(runtimeExtensionModel.getConstructModels()).thenReturn(Collections.singletonList(constructModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    final List<ConstructModel> constructModelsDTO = dto.getConstructModels();
    assertThat(constructModelsDTO, hasSize(1));

    final ConstructModel constructModelDTO = constructModelsDTO.get(0);
    assertThat(constructModelDTO, is(ConstructModelMatcher.from(constructModel)));
  }

  /**
   * Builds a two-level error chain: a non-handleable parent with no parent of its own, and a
   * handleable child. The DTO must keep the chain, with the parent's Optional parent empty and
   * each level keeping its own handleable flag.
   */
  @Test
  public void testErrorModel() {
    final ErrorModel parentErrorModel =
        new ImmutableErrorModel(PARENT_ERROR_MODEL_TYPE, PARENT_ERROR_MODEL_NAMESPACE, false, null);
    final ErrorModel errorModel = new ImmutableErrorModel(ERROR_MODEL_TYPE, ERROR_MODEL_NAMESPACE, true, parentErrorModel);
    // A singleton set, so the DTO set is expected to have exactly one element. That is why
    // iterator().next() below reliably reaches the child error.
    when(runtimeExtensionModel.getErrorModels()).thenReturn(singleton(errorModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    final Set<org.mule.tooling.client.api.extension.model.ErrorModel> errorModelsDTO = dto.getErrorModels();
    assertThat(errorModelsDTO, hasSize(1));

    final org.mule.tooling.client.api.extension.model.ErrorModel errorModelDTO = errorModelsDTO.iterator().next();
    assertThat(errorModelDTO.getType(), is(ERROR_MODEL_TYPE));
    assertThat(errorModelDTO.getNamespace(), is(ERROR_MODEL_NAMESPACE));
    assertThat(errorModelDTO.getHandleable().get(), is(true));
    assertThat(errorModelDTO.getParent(), is(not(Optional.empty())));

    assertThat(errorModelDTO.getParent().get().getType(), is(PARENT_ERROR_MODEL_TYPE));
    assertThat(errorModelDTO.getParent().get().getNamespace(), is(PARENT_ERROR_MODEL_NAMESPACE));
    assertThat(errorModelDTO.getParent().get().getParent(), is(Optional.empty()));
    assertThat(errorModelDTO.getParent().get().getHandleable().get(), is(false));
  }

  /**
   * Covers a construct with all three nested kinds, a stereotype, one error and a deprecation. It
   * checks the construct fields directly and then each nested element by position and through its
   * dedicated matcher.
   */
  @Test
  public void testConstructModels() {

    // Has no parent, which is why the converted construct stereotype is expected to report an
    // empty parent.
    StereotypeModel stereotypeModel = newStereotype("config", "test").build();
    ErrorModel errorModel = new ImmutableErrorModel(ERROR_MODEL_TYPE, ERROR_MODEL_NAMESPACE, true, null);

    ImmutableNestedComponentModel nestedComponentModel = new ImmutableNestedComponentModel("name",
                                                                                           "description",
                                                                                           null,
                                                                                           true,
                                                                                           newHashSet(stereotypeModel),
                                                                                           PUBLIC,
                                                                                           emptySet());
    ImmutableNestedChainModel nestedChainModel = new ImmutableNestedChainModel("name",
                                                                               "description",
                                                                               null,
                                                                               true,
                                                                               newHashSet(stereotypeModel),
                                                                               PUBLIC,
                                                                               emptySet());
    // The route's children are the same component and chain instances that the construct lists
    // directly. This lets the test expect the route's converted children to equal the top-level
    // converted ones.
    ImmutableNestedRouteModel nestedRouteModel = new ImmutableNestedRouteModel("name",
                                                                               "description",
                                                                               emptyList(),
                                                                               null,
                                                                               Integer.MIN_VALUE,
                                                                               Integer.MAX_VALUE,
                                                                               ImmutableList.of(nestedComponentModel,
                                                                                                nestedChainModel),
                                                                               PUBLIC, emptySet());

    // Order of nested elements is component, chain, route. The casts at indices 0, 1 and 2 below
    // depend on the conversion keeping this order.
    final ImmutableConstructModel constructModel = new ImmutableConstructModel(CONSTRUCT_NAME, CONSTRUCT_DESCRIPTION,
                                                                              emptyList(),
                                                                              ImmutableList.of(nestedComponentModel,
                                                                                               nestedChainModel,
                                                                                               nestedRouteModel),
                                                                              true,
                                                                              null,
                                                                              newHashSet(errorModel),
                                                                              stereotypeModel, PUBLIC, emptySet(),
                                                                              new ImmutableDeprecationModel("Deprecated construct",
                                                                                                            "1.4.0",
                                                                                                            null));
    when(runtimeExtensionModel.getConstructModels()).thenReturn(Collections.singletonList(constructModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    final List<ConstructModel> constructModelsDTO = dto.getConstructModels();
    assertThat(constructModelsDTO, hasSize(1));

    final ConstructModel constructModelDTO = constructModelsDTO.get(0);
    assertThat(constructModelDTO.getName(), is(CONSTRUCT_NAME));
    assertThat(constructModelDTO.getDescription(), is(CONSTRUCT_DESCRIPTION));
    // The construct was given a null display model. At construct level this is expected to become
    // an empty Optional, while the nested DTOs below are expected to return null from
    // getDisplayModel.
    assertThat(constructModelDTO.getDisplayModel(), is(Optional.empty()));

    assertThat(constructModelDTO.getNestedComponents(), IsCollectionWithSize.hasSize(3));
    assertThat(constructModelDTO.getStereotype().getType(), is(stereotypeModel.getType()));
    assertThat(constructModelDTO.getStereotype().getNamespace(), is(stereotypeModel.getNamespace()));
    assertThat(constructModelDTO.getStereotype().getParent(), is(empty()));

    assertTrue(constructModelDTO.getDeprecationModel().isEnabled());
    assertThat(constructModelDTO.getDeprecationModel().get().getMessage(), is("Deprecated construct"));
    assertThat(constructModelDTO.getDeprecationModel().get().getDeprecatedSince(), is("1.4.0"));
    // The deprecation was built with a null remove-in version, which the DTO is expected to expose
    // as an absent Optional rather than an empty string.
    assertFalse(constructModelDTO.getDeprecationModel().get().getToRemoveIn().isPresent());

    assertThat(constructModelDTO.getErrorModels(), hasSize(1));
    final org.mule.tooling.client.api.extension.model.ErrorModel errorModelDTO = constructModelDTO.getErrorModels().iterator().next();
    assertThat(errorModelDTO.getType(), is(ERROR_MODEL_TYPE));
    assertThat(errorModelDTO.getNamespace(), is(ERROR_MODEL_NAMESPACE));
    // The runtime error was created without a parent, so the converted error's parent must be
    // empty.
    assertThat(errorModelDTO.getParent(), is(empty()));

    assertThat(constructModelDTO.getNestedComponents(), IsCollectionWithSize.hasSize(3));

    final NestedComponentModel nestedComponentModelDTO = (NestedComponentModel) constructModelDTO.getNestedComponents().get(0);
    assertThat(nestedComponentModelDTO.getName(), is(nestedComponentModel.getName()));
    assertThat(nestedComponentModelDTO.getDescription(), is(nestedComponentModel.getDescription()));
    assertThat(nestedComponentModelDTO.getDisplayModel(), is(nullValue()));
    assertThat(nestedComponentModelDTO.isRequired(), is(true));
    assertThat(nestedComponentModelDTO.getAllowedStereotypes(), IsCollectionWithSize.hasSize(1));
    assertThat(nestedComponentModelDTO, is(NestedComponentMatcher.from(nestedComponentModel)));

    final NestedChainModel nestedChainModelDTO = (NestedChainModel) constructModelDTO.getNestedComponents().get(1);
    // All three nested models are named "name" with description "description", so comparing
    // against nestedComponentModel's values is valid for the chain and the route as well.
    assertThat(nestedChainModelDTO.getName(), is(nestedComponentModel.getName()));
    assertThat(nestedChainModelDTO.getDescription(), is(nestedComponentModel.getDescription()));
    assertThat(nestedChainModelDTO.getDisplayModel(), is(nullValue()));
    assertThat(nestedChainModelDTO.isRequired(), is(true));
    assertThat(nestedChainModelDTO.getAllowedStereotypes(), IsCollectionWithSize.hasSize(1));

    assertThat(nestedChainModelDTO, is(NestedChainMatcher.from(nestedChainModel)));

    final NestedRouteModel nestedRouteModelDTO = (NestedRouteModel) constructModelDTO.getNestedComponents().get(2);
    assertThat(nestedRouteModelDTO.getName(), is(nestedComponentModel.getName()));
    assertThat(nestedRouteModelDTO.getDescription(), is(nestedComponentModel.getDescription()));
    assertThat(nestedRouteModelDTO.getDisplayModel(), is(nullValue()));
    // Only the route is expected to report not required. The component and chain above were built
    // with required set to true.
    assertThat(nestedRouteModelDTO.isRequired(), is(false));
    assertThat(nestedRouteModelDTO.getMinOccurs(), is(nestedRouteModel.getMinOccurs()));
    assertThat(nestedRouteModelDTO.getMaxOccurs(), is(nestedRouteModel.getMaxOccurs()));
    assertThat(nestedRouteModelDTO.getChildComponents(), IsCollectionWithSize.hasSize(2));
    // Equality between DTOs produced in separate places means the converted route children must
    // match the directly converted component and chain.
    assertThat(nestedRouteModelDTO.getChildComponents().get(0), is(nestedComponentModelDTO));
    assertThat(nestedRouteModelDTO.getChildComponents().get(1), is(nestedChainModelDTO));

    assertThat(nestedRouteModelDTO, is(NestedRouteMatcher.from(nestedRouteModel)));
  }

  /**
   * Gives each nested kind explicit bounds (10 and 20 for the component and the route) and relies
   * on ConstructModelMatcher to compare the whole construct, including those bounds.
   */
  @Test
  public void testMinAndMaxOccurs() {
    ImmutableNestedComponentModel nestedComponentModel = new ImmutableNestedComponentModel("name",
                                                                                           "description",
                                                                                           emptyList(),
                                                                                           10, 20,
                                                                                           emptySet(), emptyList(),
                                                                                           displayModel, emptySet(),
                                                                                           null, PUBLIC, emptySet(), null,
                                                                                           emptySet());
    ImmutableNestedChainModel nestedChainModel = new ImmutableNestedChainModel("name",
                                                                               "description",
                                                                               emptyList(),
                                                                               true,
                                                                               emptySet(),
                                                                               emptyList(),
                                                                               displayModel, emptySet(),
                                                                               null, PUBLIC, emptySet(), null,
                                                                               emptySet());
    ImmutableNestedRouteModel nestedRouteModel = new ImmutableNestedRouteModel("name",
                                                                               "description",
                                                                               emptyList(),
                                                                               displayModel,
                                                                               10,
                                                                               20,
                                                                               emptyList(), PUBLIC, emptySet());

    final ImmutableConstructModel constructModel =
        new ImmutableConstructModel(CONSTRUCT_NAME, CONSTRUCT_DESCRIPTION,
                                    emptyList(),
                                    ImmutableList.of(nestedComponentModel, nestedChainModel, nestedRouteModel),
                                    true,
                                    displayModel,
                                    emptySet(),
                                    null, PUBLIC, emptySet(), null);

    when(runtimeExtensionModel.getConstructModels()).thenReturn(Collections.singletonList(constructModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    final List<ConstructModel> constructModelsDTO = dto.getConstructModels();
    assertThat(constructModelsDTO, hasSize(1));

    final ConstructModel constructModelDTO = constructModelsDTO.get(0);
    assertThat(constructModelDTO, is(ConstructModelMatcher.from(constructModel)));
  }

  /**
   * Exercises a nested component with every optional part filled: parameters with a value
   * provider, allowed stereotypes, child chains, errors, a stereotype, a QName model property, a
   * deprecation with a remove-in version, and a semantic term. The converted result is compared
   * with NestableElementMatcher.
   */
  @Test
  public void testNestedComponentModel() {
    StereotypeModel stereotypeModel = newStereotype("config", "test").build();

    ErrorModel errorModel = new ImmutableErrorModel(ERROR_MODEL_TYPE, ERROR_MODEL_NAMESPACE, true, null);

    org.mule.runtime.api.meta.model.deprecated.DeprecationModel deprecationModel =
        new ImmutableDeprecationModel("message", "0.0.0", "99.99.99");
    QNameModelProperty qNameModelProperty = new QNameModelProperty(new QName("ns", "v"));
    ValueProviderModel valueProviderModel =
        new ValueProviderModel(Collections.emptyList(), false, false, false, 1, "providerName", "providerId");

    ParameterModel parameterModel = mockedParameterModel(SIMPLE_PARAMETER_NAME);
    // Replaces the empty value provider stub set by mockedParameterModel, so the nested
    // component's parameter converts with a values resolver.
    when(parameterModel.getValueProviderModel()).thenReturn(Optional.of(valueProviderModel));
    ParameterGroupModel parameterGroupModel = mockedParameterGroupModel("group");
    when(parameterGroupModel.getParameterModels()).thenReturn(singletonList(parameterModel));
    List<ParameterGroupModel> parameterGroupModels = singletonList(parameterGroupModel);

    final ImmutableNestedChainModel nestedChainModel = new ImmutableNestedChainModel("name",
                                                                                     "description",
                                                                                     null,
                                                                                     true,
                                                                                     newHashSet(stereotypeModel),
                                                                                     PUBLIC,
                                                                                     emptySet());

    // The child list holds the same chain instance twice, so the conversion is exercised with
    // duplicate children.
    ImmutableNestedComponentModel nestedComponentModel = new ImmutableNestedComponentModel("name",
                                                                                           "description",
                                                                                           parameterGroupModels,
                                                                                           10, 99,
                                                                                           singleton(stereotypeModel),
                                                                                           ImmutableList.of(nestedChainModel,
                                                                                                            nestedChainModel),
                                                                                           null,
                                                                                           singleton(errorModel), stereotypeModel,
                                                                                           PUBLIC,
                                                                                           singleton(qNameModelProperty),
                                                                                           deprecationModel,
                                                                                           singleton("someSemanticTerm"));

    final ImmutableConstructModel constructModel =
        new ImmutableConstructModel(CONSTRUCT_NAME, CONSTRUCT_DESCRIPTION,
                                    emptyList(), ImmutableList.of(nestedComponentModel), true, null, newHashSet(errorModel),
                                    stereotypeModel,
                                    PUBLIC, emptySet(), null);
    when(runtimeExtensionModel.getConstructModels()).thenReturn(Collections.singletonList(constructModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    final List<ConstructModel> constructModelsDTO = dto.getConstructModels();
    assertThat(constructModelsDTO, hasSize(1));

    final ConstructModel constructModelDTO = constructModelsDTO.get(0);

    final NestableElementModel nestedComponentModelDTO = constructModelDTO.getNestedComponents().get(0);
    assertThat(nestedComponentModelDTO, is(NestableElementMatcher.from(nestedComponentModel)));
  }

  /**
   * Mirrors the nested component test for a chain. Here the chain itself wraps a fully populated
   * nested component and carries the parameter groups, display model, errors, stereotype, QName
   * property and deprecation.
   */
  @Test
  public void testNestedChainModel() {
    StereotypeModel stereotypeModel = newStereotype("config", "test").build();

    ErrorModel errorModel = new ImmutableErrorModel(ERROR_MODEL_TYPE, ERROR_MODEL_NAMESPACE, true, null);

    org.mule.runtime.api.meta.model.deprecated.DeprecationModel deprecationModel =
        new ImmutableDeprecationModel("message", "0.0.0", "99.99.99");
    QNameModelProperty qNameModelProperty = new QNameModelProperty(new QName("ns", "v"));
    ValueProviderModel valueProviderModel =
        new ValueProviderModel(Collections.emptyList(), false, false, false, 1, "providerName", "providerId");

    ParameterModel parameterModel = mockedParameterModel(SIMPLE_PARAMETER_NAME);
    when(parameterModel.getValueProviderModel()).thenReturn(Optional.of(valueProviderModel));
    ParameterGroupModel parameterGroupModel = mockedParameterGroupModel("group");
    when(parameterGroupModel.getParameterModels()).thenReturn(singletonList(parameterModel));
    List<ParameterGroupModel> parameterGroupModels = singletonList(parameterGroupModel);

    final ImmutableNestedComponentModel nestedComponentModel = new ImmutableNestedComponentModel("name",
                                                                                                 "description",
                                                                                                 parameterGroupModels,
                                                                                                 10, 99,
                                                                                                 singleton(stereotypeModel),
                                                                                                 emptyList(),
                                                                                                 null,
                                                                                                 singleton(errorModel),
                                                                                                 stereotypeModel,
                                                                                                 PUBLIC,
                                                                                                 singleton(qNameModelProperty),
                                                                                                 deprecationModel,
                                                                                                 singleton("someSemanticTerm"));

    // The last argument is null, so this chain has no semantic terms while its inner component has
    // one.
    final ImmutableNestedChainModel nestedChainModel = new ImmutableNestedChainModel("name",
                                                                                     "description",
                                                                                     parameterGroupModels,
                                                                                     true,
                                                                                     singleton(stereotypeModel),
                                                                                     singletonList(nestedComponentModel),
                                                                                     displayModel,
                                                                                     singleton(errorModel),
                                                                                     stereotypeModel,
                                                                                     PUBLIC,
                                                                                     singleton(qNameModelProperty),
                                                                                     deprecationModel,
                                                                                     null);

    final ImmutableConstructModel constructModel =
        new ImmutableConstructModel(CONSTRUCT_NAME, CONSTRUCT_DESCRIPTION,
                                    emptyList(), ImmutableList.of(nestedChainModel), true, null, newHashSet(errorModel),
                                    stereotypeModel,
                                    PUBLIC, emptySet(), null);
    when(runtimeExtensionModel.getConstructModels()).thenReturn(Collections.singletonList(constructModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    final List<ConstructModel> constructModelsDTO = dto.getConstructModels();
    assertThat(constructModelsDTO, hasSize(1));

    final ConstructModel constructModelDTO = constructModelsDTO.get(0);

    final NestableElementModel nestedChainModelDTO = constructModelDTO.getNestedComponents().get(0);
    assertThat(nestedChainModelDTO, is(NestableElementMatcher.from(nestedChainModel)));
  }

  /**
   * Same populated setup applied to a nested route with bounds 10 and 99 whose single child is the
   * populated component.
   */
  @Test
  public void testNestedRouteModel() {
    StereotypeModel stereotypeModel = newStereotype("config", "test").build();

    ErrorModel errorModel = new ImmutableErrorModel(ERROR_MODEL_TYPE, ERROR_MODEL_NAMESPACE, true, null);

    org.mule.runtime.api.meta.model.deprecated.DeprecationModel deprecationModel =
        new ImmutableDeprecationModel("message", "0.0.0", "99.99.99");
    QNameModelProperty qNameModelProperty = new QNameModelProperty(new QName("ns", "v"));
    ValueProviderModel valueProviderModel =
        new ValueProviderModel(Collections.emptyList(), false, false, false, 1, "providerName", "providerId");

    ParameterModel parameterModel = mockedParameterModel(SIMPLE_PARAMETER_NAME);
    when(parameterModel.getValueProviderModel()).thenReturn(Optional.of(valueProviderModel));
    ParameterGroupModel parameterGroupModel = mockedParameterGroupModel("group");
    when(parameterGroupModel.getParameterModels()).thenReturn(singletonList(parameterModel));
    List<ParameterGroupModel> parameterGroupModels = singletonList(parameterGroupModel);

    final ImmutableNestedComponentModel nestedComponentModel = new ImmutableNestedComponentModel("name",
                                                                                                 "description",
                                                                                                 parameterGroupModels,
                                                                                                 10, 99,
                                                                                                 singleton(stereotypeModel),
                                                                                                 emptyList(),
                                                                                                 null,
                                                                                                 singleton(errorModel),
                                                                                                 stereotypeModel,
                                                                                                 PUBLIC,
                                                                                                 singleton(qNameModelProperty),
                                                                                                 deprecationModel,
                                                                                                 singleton("someSemanticTerm"));

    final ImmutableNestedRouteModel nestedRouteModel = new ImmutableNestedRouteModel("name",
                                                                                     "description",
                                                                                     parameterGroupModels,
                                                                                     displayModel,
                                                                                     10,
                                                                                     99,
                                                                                     singletonList(nestedComponentModel),
                                                                                     stereotypeModel,
                                                                                     PUBLIC,
                                                                                     singleton(qNameModelProperty),
                                                                                     null, emptySet());

    final ImmutableConstructModel constructModel =
        new ImmutableConstructModel(CONSTRUCT_NAME, CONSTRUCT_DESCRIPTION,
                                    emptyList(), ImmutableList.of(nestedRouteModel), true, null, newHashSet(errorModel),
                                    stereotypeModel,
                                    PUBLIC, emptySet(), null);
    when(runtimeExtensionModel.getConstructModels()).thenReturn(Collections.singletonList(constructModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    final List<ConstructModel> constructModelsDTO = dto.getConstructModels();
    assertThat(constructModelsDTO, hasSize(1));

    final ConstructModel constructModelDTO = constructModelsDTO.get(0);

    final NestableElementModel nestedRouteModelDTO = constructModelDTO.getNestedComponents().get(0);
    assertThat(nestedRouteModelDTO, is(NestableElementMatcher.from(nestedRouteModel)));
  }

  @Test
  public void testFunctionModel() {
    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    assertThat(dto.getFunctionModels(), hasSize(1));
    final org.mule.tooling.client.api.extension.model.function.FunctionModel functionDto = dto.getFunctionModels().get(0);

    assertThat(functionDto.getName(), is(FUNCTION_NAME));
    // The expected description is EXTENSION_DESCRIPTION because initialiseFunction reuses that
    // constant for the function.
    assertThat(functionDto.getDescription(), is(EXTENSION_DESCRIPTION));
    assertThat(functionDto.getDisplayModel().get().getDisplayName(), is(DISPLAY_NAME));
    assertThat(functionDto.getOutput().getType(), is(stringType));
    assertThat(functionDto.getParameterGroupModels(), hasSize(1));

    assertTrue(functionDto.getDeprecationModel().isEnabled());
    assertThat(functionDto.getDeprecationModel().get().getMessage(), is("This is deprecated"));
    assertThat(functionDto.getDeprecationModel().get().getDeprecatedSince(), is("1.2.0"));
    // Unlike the construct deprecations, this one was given a remove-in version ("2.0.0"), so the
    // Optional must be present and hold that value.
    assertTrue(functionDto.getDeprecationModel().get().getToRemoveIn().isPresent());
    assertThat(functionDto.getDeprecationModel().get().getToRemoveIn().get(), is("2.0.0"));

    final org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel parameterGroupModel =
        functionDto.getParameterGroupModels().get(0);
    assertThat(parameterGroupModel.getName(), is(SIMPLE_PARAMETER_GROUP_NAME));
    assertThat(parameterGroupModel.getParameterModels(), hasSize(1));

    assertThat(parameterGroupModel.getParameterModels().get(0).getName(), is(SIMPLE_PARAMETER_NAME));
  }

  /**
   * Attaches a real SampleDataProviderModel with acting parameters "a" and "b" to a mocked
   * operation and checks the tooling feature is enabled and mirrors every runtime value.
   */
  @Test
  public void sampleDataProviderModelInOperation() {
    String operationModelName = "op1";
    OperationModel operationModel = mockedOperationModel(operationModelName);
    SampleDataProviderModel runtimeSampleDataProviderModel =
        new SampleDataProviderModel(asActingParameterModels(asList("a", "b")),
                                    "providerId",
                                    true,
                                    false);
    when(operationModel.getSampleDataProviderModel()).thenReturn(of(runtimeSampleDataProviderModel));
    when(runtimeExtensionModel.getOperationModels()).thenReturn(asList(operationModel));
    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    assertThat(dto.getOperationModel(operationModelName), not(empty()));
    org.mule.tooling.client.api.extension.model.operation.OperationModel toolingOperationModel =
        dto.getOperationModel(operationModelName).get();

    org.mule.tooling.client.api.feature.Feature<org.mule.tooling.client.api.extension.model.data.sample.SampleDataProviderModel> toolingSampleDataProviderModelFeature =
        toolingOperationModel.getSampleDataProviderModel();
    assertThat(toolingSampleDataProviderModelFeature.isEnabled(), is(true));

    assertSampleDataProviderModel(runtimeSampleDataProviderModel, toolingSampleDataProviderModelFeature.get());
  }

  @Test
  public void sampleDataProviderModelInSource() {
    // A plain source mock also needs output and output attributes stubbed, in the same way
    // mockedOperationModel does for operations, so the factory gets non-null outputs to convert.
    SourceModel sourceModel = mock(SourceModel.class);
    String sourceModelName = "op1";
    when(sourceModel.getName()).thenReturn(sourceModelName);
    SampleDataProviderModel runtimeSampleDataProviderModel =
        new SampleDataProviderModel(asActingParameterModels(asList("a", "b")),
                                    "providerId",
                                    true,
                                    false);
    when(sourceModel.getSampleDataProviderModel()).thenReturn(of(runtimeSampleDataProviderModel));
    OutputModel outputModel = mock(OutputModel.class);
    when(sourceModel.getOutput()).thenReturn(outputModel);
    when(sourceModel.getOutputAttributes()).thenReturn(outputModel);
    when(runtimeExtensionModel.getSourceModels()).thenReturn(asList(sourceModel));
    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    assertThat(dto.getSourceModel(sourceModelName), not(empty()));
    org.mule.tooling.client.api.extension.model.source.SourceModel toolingSourceModel = dto.getSourceModel(sourceModelName).get();

    org.mule.tooling.client.api.feature.Feature<org.mule.tooling.client.api.extension.model.data.sample.SampleDataProviderModel> toolingSampleDataProviderModelFeature =
        toolingSourceModel.getSampleDataProviderModel();
    assertThat(toolingSampleDataProviderModelFeature.isEnabled(), is(true));

    assertSampleDataProviderModel(runtimeSampleDataProviderModel, toolingSampleDataProviderModelFeature.get());

  }

  /**
   * The expected parameters are produced by the production method
   * ExtensionModelPartsFactory.toActingParameterModelsDTO. This check therefore confirms the same
   * conversion was applied, relying on DTO equality, rather than restating each acting parameter's
   * fields.
   */
  private void assertSampleDataProviderModel(SampleDataProviderModel runtimeSampleDataProviderModel,
                                             org.mule.tooling.client.api.extension.model.data.sample.SampleDataProviderModel sampleDataProviderModel) {
    assertThat(sampleDataProviderModel.getParameters(),
               equalTo(ExtensionModelPartsFactory.toActingParameterModelsDTO(runtimeSampleDataProviderModel.getParameters())));
    assertThat(sampleDataProviderModel.getProviderId(), equalTo(runtimeSampleDataProviderModel.getProviderId()));
    assertThat(sampleDataProviderModel.requiresConfiguration(), equalTo(runtimeSampleDataProviderModel.requiresConfiguration()));
    assertThat(sampleDataProviderModel.requiresConnection(), equalTo(runtimeSampleDataProviderModel.requiresConnection()));

  }

  /**
   * Runs the value provider scenario with three levels: service, port and address.
   */
  @Test
  public void testValuesResolverModelForValueProviderMultiLevel() {
    doTestValuesResolverModelForValueProviderMultiLevel(true);
  }

  /**
   * Runs the single-level scenario, in which only the service parameter has a value provider.
   */
  @Test
  public void testValuesResolverModelForValueProvider() {
    doTestValuesResolverModelForValueProviderMultiLevel(false);
  }

  /**
   * Builds an operation with group "Wsdl" whose value-provided parameters share one provider id at
   * increasing part orders. It checks that each level's resolver lists the declared acting
   * parameter followed by the earlier levels' parameters. A config-reference parameter with a
   * CONFIG-parented stereotype is always added, and the expected resolvers still report
   * requiresConfiguration as false.
   */
  private void doTestValuesResolverModelForValueProviderMultiLevel(boolean multiLevel) {
    String operationModelName = "op1";
    OperationModel operationModel = mockedOperationModel(operationModelName);
    // The operation reports no type resolver information, so the metadata key logic has nothing to
    // contribute and only value providers shape the resolvers.
    when(operationModel.getModelProperty(TypeResolversInformationModelProperty.class)).thenReturn(empty());
    List<ParameterModel> parameterModels = new ArrayList<>();
    List<ParameterGroupModel> parameterGroupModels = new ArrayList<>();

    ParameterGroupModel parameterGroupModel = mock(ParameterGroupModel.class);
    String parameterGroupName = "Wsdl";
    when(parameterGroupModel.getName()).thenReturn(parameterGroupName);
    ParameterModel serviceParameter = mock(ParameterModel.class);
    parameterModels.add(serviceParameter);
    when(serviceParameter.getExpressionSupport()).thenReturn(ExpressionSupport.SUPPORTED);
    when(serviceParameter.getRole()).thenReturn(ParameterRole.CONTENT);
    when(serviceParameter.getDslConfiguration()).thenReturn(ParameterDslConfiguration.builder().build());
    String serviceParameterName = "service";
    when(serviceParameter.getName()).thenReturn(serviceParameterName);
    String providerId = "wsdlProviderId";
    // Part order 1. The flags (false, true, true) are expected back as not requiring
    // configuration, requiring connection, and open.
    when(serviceParameter.getValueProviderModel())
        .thenReturn(of(new ValueProviderModel(asActingParameterModels(asList("wsdlLocation")), false, true, true, 1,
                                              parameterGroupName, providerId)));
    String portParameterName = "port";
    String addressParameterName = "address";
    if (multiLevel) {
      ParameterModel portParameter = mock(ParameterModel.class);
      parameterModels.add(portParameter);
      when(portParameter.getExpressionSupport()).thenReturn(ExpressionSupport.SUPPORTED);
      when(portParameter.getRole()).thenReturn(ParameterRole.CONTENT);
      when(portParameter.getDslConfiguration()).thenReturn(ParameterDslConfiguration.builder().build());
      when(portParameter.getName()).thenReturn(portParameterName);
      // Part order 2, with the same provider id and acting parameter as service. The expected DTO
      // adds the earlier level, giving [wsdlLocation, service].
      when(portParameter.getValueProviderModel())
          .thenReturn(of(new ValueProviderModel(asActingParameterModels(asList("wsdlLocation")), false, true, true, 2,
                                                parameterGroupName, providerId)));
      ParameterModel addressParameter = mock(ParameterModel.class);
      parameterModels.add(addressParameter);
      when(addressParameter.getExpressionSupport()).thenReturn(ExpressionSupport.SUPPORTED);
      when(addressParameter.getRole()).thenReturn(ParameterRole.CONTENT);
      when(addressParameter.getDslConfiguration()).thenReturn(ParameterDslConfiguration.builder().build());
      when(addressParameter.getName()).thenReturn(addressParameterName);
      // Part order 3. The expected acting parameters become [wsdlLocation, port, service]: the
      // declared one first, then earlier levels from the nearest down.
      when(addressParameter.getValueProviderModel())
          .thenReturn(of(new ValueProviderModel(asActingParameterModels(asList("wsdlLocation")), false, true, true, 3,
                                                parameterGroupName, providerId)));
    }
    // Added last in every variant. It does not support expressions and allows a stereotype whose
    // parent is CONFIG.
    ParameterModel configParameter = mock(ParameterModel.class);
    parameterModels.add(configParameter);
    when(configParameter.getExpressionSupport()).thenReturn(ExpressionSupport.NOT_SUPPORTED);
    when(configParameter.getRole()).thenReturn(ParameterRole.CONTENT);
    when(configParameter.getDslConfiguration()).thenReturn(ParameterDslConfiguration.builder().build());
    when(configParameter.getName()).thenReturn("configuration-reference");
    when(configParameter.getAllowedStereotypes())
        .thenReturn(asList(newStereotype("testConfigStereotype", "test").withParent(CONFIG).build()));
    when(parameterGroupModel.getParameterModels()).thenReturn(parameterModels);
    parameterGroupModels.add(parameterGroupModel);
    // The mock derives nothing, so both the grouped view and the flat getAllParameterModels view
    // are stubbed with the same list to keep them consistent.
    when(operationModel.getParameterGroupModels()).thenReturn(parameterGroupModels);
    when(operationModel.getAllParameterModels()).thenReturn(parameterModels);
    when(runtimeExtensionModel.getOperationModels()).thenReturn(asList(operationModel));
    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    assertThat(dto.getOperationModel(operationModelName), not(empty()));
    org.mule.tooling.client.api.extension.model.operation.OperationModel toolingOperationModel =
        dto.getOperationModel(operationModelName).get();

    assertThat(toolingOperationModel.getParameterGroupModel(parameterGroupName), not(empty()));
    assertValuesResolverModel(serviceParameterName,
                              toolingOperationModel.getParameterGroupModel(parameterGroupName).get(),
                              asActingParameterModels(asList("wsdlLocation")),
                              true,
                              false,
                              true,
                              ValuesResolverModel.valueProviderResolverName(providerId));
    if (multiLevel) {
      // Worked example for level 2: declared [wsdlLocation] plus the level-1 parameter "service"
      // gives [wsdlLocation, service]. The in-order check in assertValuesResolverModel makes the
      // order part of the expectation.
      assertValuesResolverModel(portParameterName,
                                toolingOperationModel.getParameterGroupModel(parameterGroupName).get(),
                                asActingParameterModels(asList("wsdlLocation", "service")),
                                true,
                                false,
                                true,
                                ValuesResolverModel.valueProviderResolverName(providerId));
      // For level 3 the previous levels are appended nearest first: port (order 2) and then
      // service (order 1), after the declared wsdlLocation.
      assertValuesResolverModel(addressParameterName,
                                toolingOperationModel.getParameterGroupModel(parameterGroupName).get(),
                                asActingParameterModels(asList("wsdlLocation", "port", "service")),
                                true,
                                false,
                                true,
                                ValuesResolverModel.valueProviderResolverName(providerId));

    }

  }

  /**
   * Puts a value-provided parameter inside a construct's parameter group. It checks the group is
   * reachable by name on the construct DTO, the resolver reflects flags (false, true, false) as
   * not open, not requiring configuration but requiring connection, and no no-wrapper model is
   * present.
   */
  @Test
  public void testDataValueProviderModelOnConstructModels() {
    StereotypeModel stereotypeModel = newStereotype("config", "test").build();
    ErrorModel errorModel = new ImmutableErrorModel(ERROR_MODEL_TYPE, ERROR_MODEL_NAMESPACE, true, null);
    ParameterGroupModel parameterGroupModel = mock(ParameterGroupModel.class);
    String parameterGroupModelName = "parameterGroupModel";
    when(parameterGroupModel.getName()).thenReturn(parameterGroupModelName);
    ParameterModel parameterModel = mock(ParameterModel.class);
    when(parameterModel.getExpressionSupport()).thenReturn(ExpressionSupport.SUPPORTED);
    when(parameterModel.getRole()).thenReturn(ParameterRole.CONTENT);
    when(parameterModel.getDslConfiguration()).thenReturn(ParameterDslConfiguration.builder().build());
    String parameterName = "parameter";
    when(parameterModel.getName()).thenReturn(parameterName);
    String providerName = "service";
    String providerId = "serviceProviderId";
    // No acting parameters, so the expected resolver parameter list is empty and is checked with
    // Matchers.empty().
    when(parameterModel.getValueProviderModel())
        .thenReturn(of(new ValueProviderModel(asActingParameterModels(emptyList()), false, true, false, 1,
                                              providerName, providerId)));
    when(parameterGroupModel.getParameterModels()).thenReturn(asList(parameterModel));
    final ImmutableConstructModel constructModel =
        new ImmutableConstructModel(CONSTRUCT_NAME, CONSTRUCT_DESCRIPTION,
                                    asList(parameterGroupModel), emptyList(), true, null, newHashSet(errorModel),
                                    stereotypeModel,
                                    PUBLIC, emptySet(),
                                    new ImmutableDeprecationModel("Deprecated construct", "1.4.0",
                                                                  null));
    when(runtimeExtensionModel.getConstructModels()).thenReturn(Collections.singletonList(constructModel));
    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);
    final List<ConstructModel> constructModelsDTO = dto.getConstructModels();
    assertThat(constructModelsDTO, hasSize(1));
    ConstructModel constructModelDTO = constructModelsDTO.get(0);
    Optional<org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel> parameterGroupModelDTO =
        constructModelDTO.getParameterGroupModel(parameterGroupModelName);
    assertThat(parameterGroupModelDTO, not(Optional.empty()));
    org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel parameterGroupModelMTS =
        parameterGroupModelDTO.get();
    assertValuesResolverModel(parameterName, parameterGroupModelMTS, emptyList(),
                              false, false, true, ValuesResolverModel.valueProviderResolverName(providerId));
    assertEquals(valueOf(parameterGroupModelMTS.getParameterModels().size()), valueOf(1));
    org.mule.tooling.client.api.extension.model.parameter.ParameterModel parameterModelMTS =
        parameterGroupModelMTS.getParameterModels().get(0);
    // getModelProperty was never stubbed on this mock, and Mockito's default answer for an
    // Optional return is an empty Optional. That absence is what the DTO is expected to mirror.
    assertFalse(parameterModelMTS.getNoWrapperModel().isPresent());
  }

  /**
   * Same construct setup as the previous test, but the parameter reports a NoWrapperModelProperty,
   * and the converted parameter must then expose a no-wrapper model. The values resolver
   * expectations stay unchanged.
   */
  @Test
  public void testNoWrapperModelOnConstructModels() {
    StereotypeModel stereotypeModel = newStereotype("CONFIG", "SPRING").build();
    ErrorModel errorModel = new ImmutableErrorModel(ERROR_MODEL_TYPE, ERROR_MODEL_NAMESPACE, true, null);
    ParameterGroupModel parameterGroupModel = mock(ParameterGroupModel.class);
    String parameterGroupModelName = "parameterGroupModel";
    when(parameterGroupModel.getName()).thenReturn(parameterGroupModelName);
    ParameterModel parameterModel = mock(ParameterModel.class);
    when(parameterModel.getExpressionSupport()).thenReturn(ExpressionSupport.SUPPORTED);
    when(parameterModel.getRole()).thenReturn(ParameterRole.CONTENT);
    when(parameterModel.getDslConfiguration()).thenReturn(ParameterDslConfiguration.builder().build());
    NoWrapperModelProperty noWrapperModelProperty = new NoWrapperModelProperty();
    // Only the NoWrapperModelProperty lookup is stubbed. Lookups for any other property class fall
    // back to empty Optionals.
    when(parameterModel.getModelProperty(NoWrapperModelProperty.class)).thenReturn(Optional.of(noWrapperModelProperty));
    String parameterName = "parameter";
    when(parameterModel.getName()).thenReturn(parameterName);
    String providerName = "service";
    String providerId = "serviceProviderId";
    when(parameterModel.getValueProviderModel())
        .thenReturn(of(new ValueProviderModel(asActingParameterModels(emptyList()), false, true, false, 1,
                                              providerName, providerId)));
    when(parameterGroupModel.getParameterModels()).thenReturn(asList(parameterModel));
    final ImmutableConstructModel constructModel =
        new ImmutableConstructModel(CONSTRUCT_NAME, CONSTRUCT_DESCRIPTION, asList(parameterGroupModel), emptyList(), true, null,
                                    newHashSet(errorModel), stereotypeModel, PUBLIC, emptySet(),
                                    new ImmutableDeprecationModel("Deprecated construct", "1.4.0", null));
    when(runtimeExtensionModel.getConstructModels()).thenReturn(Collections.singletonList(constructModel));
    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);
    final List<ConstructModel> constructModelsDTO = dto.getConstructModels();
    assertThat(constructModelsDTO, hasSize(1));
    ConstructModel constructModelDTO = constructModelsDTO.get(0);
    Optional<org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel> parameterGroupModelDTO =
        constructModelDTO.getParameterGroupModel(parameterGroupModelName);
    assertThat(parameterGroupModelDTO, not(Optional.empty()));
    org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel parameterGroupModelMTS =
        parameterGroupModelDTO.get();
    assertEquals(valueOf(parameterGroupModelMTS.getParameterModels().size()), valueOf(1));
    org.mule.tooling.client.api.extension.model.parameter.ParameterModel parameterModelMTS =
        parameterGroupModelMTS.getParameterModels().get(0);
    assertTrue(parameterModelMTS.getNoWrapperModel().isPresent());
    assertValuesResolverModel(parameterName, parameterGroupModelMTS, emptyList(),
                              false, false, true, ValuesResolverModel.valueProviderResolverName(providerId));
  }

  /**
   * Covers all four combinations of the type resolver's configuration and connection flags for
   * metadata key parts.
   */
  @Test
  public void testValuesResolverModelForMetadataKeyPartsWithRequiresConfigurationWithConnection() {
    doTestValuesResolverModelForMetadataKeyParts(true, true);
  }

  @Test
  public void testValuesResolverModelForMetadataKeyPartsWithRequiresConfigurationWithoutConnection() {
    doTestValuesResolverModelForMetadataKeyParts(true, false);
  }

  @Test
  public void tesValuesResolverModelForMetadataKeyPartsWithoutRequiresConfigurationWithConnection() {
    doTestValuesResolverModelForMetadataKeyParts(false, true);
  }

  @Test
  public void tesValuesResolverModelForMetadataKeyPartsWithoutRequiresConfigurationWithoutConnection() {
    doTestValuesResolverModelForMetadataKeyParts(false, false);
  }

  /**
   * Part 1 is marked as not provided by the key resolver while parts 2 and 3 are. Part 1 is
   * expected to get no values resolver at all. The later parts still list part 1 among their
   * acting parameters, in reverse order of levels.
   */
  @Test
  public void testValuesResolverModelForMetadataKeyPartsFirstLevelNotProvidedByKeyResolver() {
    String operationModelName = "op1";
    OperationModel operationModel = mockedOperationModel(operationModelName);
    String category = "category";
    // The category given here must match the category in TypeResolversInformationModelProperty,
    // because the expected resolver name is built from that category and the keys resolver name.
    MetadataKeyIdModelProperty metadataKeyIdModelProperty = new MetadataKeyIdModelProperty(stringType, "pojo", category);
    when(operationModel.getModelProperty(MetadataKeyIdModelProperty.class)).thenReturn(Optional.of(metadataKeyIdModelProperty));
    String keysResolver = "keysResolver";
    TypeResolversInformationModelProperty typeResolverModelProperty =
        new TypeResolversInformationModelProperty(category, emptyMap(), "outputResolver", "attributesResolver", keysResolver,
                                                  true, false);
    when(operationModel.getModelProperty(TypeResolversInformationModelProperty.class))
        .thenReturn(Optional.of(typeResolverModelProperty));
    List<ParameterModel> parameterModels = new ArrayList<>();
    ParameterModel partOrder1Param = mock(ParameterModel.class);
    parameterModels.add(partOrder1Param);
    when(partOrder1Param.getExpressionSupport()).thenReturn(ExpressionSupport.SUPPORTED);
    when(partOrder1Param.getRole()).thenReturn(ParameterRole.CONTENT);
    when(partOrder1Param.getDslConfiguration()).thenReturn(ParameterDslConfiguration.builder().build());
    String parameterPart1Name = "part1";
    when(partOrder1Param.getName()).thenReturn(parameterPart1Name);
    // Part order 1 with the second flag false. Per this test's name and assertions, such a part is
    // not served by the key resolver.
    MetadataKeyPartModelProperty part1MetadataKeyPartModelProperty = new MetadataKeyPartModelProperty(1, false);
    when(partOrder1Param.getModelProperty(MetadataKeyPartModelProperty.class))
        .thenReturn(of(part1MetadataKeyPartModelProperty));
    ParameterModel partOrder2Param = mock(ParameterModel.class);
    parameterModels.add(partOrder2Param);
    when(partOrder2Param.getExpressionSupport()).thenReturn(ExpressionSupport.SUPPORTED);
    when(partOrder2Param.getRole()).thenReturn(ParameterRole.CONTENT);
    when(partOrder2Param.getDslConfiguration()).thenReturn(ParameterDslConfiguration.builder().build());
    String parameterPart2Name = "part2";
    when(partOrder2Param.getName()).thenReturn(parameterPart2Name);
    MetadataKeyPartModelProperty part2MetadataKeyPartModelProperty = new MetadataKeyPartModelProperty(2, true);
    when(partOrder2Param.getModelProperty(MetadataKeyPartModelProperty.class))
        .thenReturn(of(part2MetadataKeyPartModelProperty));

    ParameterModel partOrder3Param = mock(ParameterModel.class);
    parameterModels.add(partOrder3Param);
    when(partOrder3Param.getExpressionSupport()).thenReturn(ExpressionSupport.SUPPORTED);
    when(partOrder3Param.getRole()).thenReturn(ParameterRole.CONTENT);
    when(partOrder3Param.getDslConfiguration()).thenReturn(ParameterDslConfiguration.builder().build());
    String parameterPart3Name = "part3";
    when(partOrder3Param.getName()).thenReturn(parameterPart3Name);
    MetadataKeyPartModelProperty part3MetadataKeyPartModelProperty = new MetadataKeyPartModelProperty(3, true);
    when(partOrder3Param.getModelProperty(MetadataKeyPartModelProperty.class))
        .thenReturn(of(part3MetadataKeyPartModelProperty));
    List<ParameterGroupModel> parameterGroupModels = new ArrayList<>();
    ParameterGroupModel parameterGroupModel = mock(ParameterGroupModel.class);
    String parameterGroupName = "GeneralGroup";
    when(parameterGroupModel.getName()).thenReturn(parameterGroupName);
    when(parameterGroupModel.getParameterModels()).thenReturn(parameterModels);
    parameterGroupModels.add(parameterGroupModel);
    when(operationModel.getParameterGroupModels()).thenReturn(parameterGroupModels);
    when(operationModel.getAllParameterModels()).thenReturn(parameterModels);
    when(runtimeExtensionModel.getOperationModels()).thenReturn(asList(operationModel));
    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    assertThat(dto.getOperationModel(operationModelName), not(empty()));
    org.mule.tooling.client.api.extension.model.operation.OperationModel toolingOperationModel =
        dto.getOperationModel(operationModelName).get();

    assertThat(toolingOperationModel.getParameterGroupModel(parameterGroupName), not(empty()));
    //Part order 1 doesn't use the key resolver
    assertThat(toolingOperationModel.getParameterGroupModel(parameterGroupName).get().getParameterModel(parameterPart1Name).get()
        .getValuesResolverModel().get(), is(equalTo(null)));
    // Part 2 lists only part 1 as its acting parameter, even though part 1 has no resolver of its
    // own. Not open, no configuration, connection required.
    assertValuesResolverModel(parameterPart2Name, toolingOperationModel.getParameterGroupModel(parameterGroupName).get(),
                              asActingParameterModels(asList(parameterPart1Name)), false, false, true,
                              ValuesResolverModel.metadataKeyResolverName(category, keysResolver));
    // Part 3 lists earlier parts nearest first: [part2, part1].
    assertValuesResolverModel(parameterPart3Name, toolingOperationModel.getParameterGroupModel(parameterGroupName).get(),
                              asActingParameterModels(asList(parameterPart2Name, parameterPart1Name)), false, false, true,
                              ValuesResolverModel.metadataKeyResolverName(category, keysResolver));
  }

  /**
   * Only part 3 is provided by the key resolver. Parts 1 and 2 get no resolver, yet part 3 still
   * depends on both, in the order [part2, part1].
   */
  @Test
  public void testValuesResolverModelForMetadataKeyPartsPreviousLevelsNotProvidedByKeyResolver() {
    String operationModelName = "op1";
    OperationModel operationModel = mockedOperationModel(operationModelName);
    String category = "category";
    MetadataKeyIdModelProperty metadataKeyIdModelProperty = new MetadataKeyIdModelProperty(stringType, "pojo", category);
    when(operationModel.getModelProperty(MetadataKeyIdModelProperty.class)).thenReturn(Optional.of(metadataKeyIdModelProperty));
    String keysResolver = "keysResolver";
    TypeResolversInformationModelProperty typeResolverModelProperty =
        new TypeResolversInformationModelProperty(category, emptyMap(), "outputResolver", "attributesResolver", keysResolver,
                                                  true, false);
    when(operationModel.getModelProperty(TypeResolversInformationModelProperty.class))
        .thenReturn(Optional.of(typeResolverModelProperty));
    List<ParameterModel> parameterModels = new ArrayList<>();
    ParameterModel partOrder1Param = mock(ParameterModel.class);
    parameterModels.add(partOrder1Param);
    when(partOrder1Param.getExpressionSupport()).thenReturn(ExpressionSupport.SUPPORTED);
    when(partOrder1Param.getRole()).thenReturn(ParameterRole.CONTENT);
    when(partOrder1Param.getDslConfiguration()).thenReturn(ParameterDslConfiguration.builder().build());
    String parameterPart1Name = "part1";
    when(partOrder1Param.getName()).thenReturn(parameterPart1Name);
    MetadataKeyPartModelProperty part1MetadataKeyPartModelProperty = new MetadataKeyPartModelProperty(1, false);
    when(partOrder1Param.getModelProperty(MetadataKeyPartModelProperty.class))
        .thenReturn(of(part1MetadataKeyPartModelProperty));
    ParameterModel partOrder2Param = mock(ParameterModel.class);
    parameterModels.add(partOrder2Param);
    when(partOrder2Param.getExpressionSupport()).thenReturn(ExpressionSupport.SUPPORTED);
    when(partOrder2Param.getRole()).thenReturn(ParameterRole.CONTENT);
    when(partOrder2Param.getDslConfiguration()).thenReturn(ParameterDslConfiguration.builder().build());
    String parameterPart2Name = "part2";
    when(partOrder2Param.getName()).thenReturn(parameterPart2Name);
    MetadataKeyPartModelProperty part2MetadataKeyPartModelProperty = new MetadataKeyPartModelProperty(2, false);
    when(partOrder2Param.getModelProperty(MetadataKeyPartModelProperty.class))
        .thenReturn(of(part2MetadataKeyPartModelProperty));

    ParameterModel partOrder3Param = mock(ParameterModel.class);
    parameterModels.add(partOrder3Param);
    when(partOrder3Param.getExpressionSupport()).thenReturn(ExpressionSupport.SUPPORTED);
    when(partOrder3Param.getRole()).thenReturn(ParameterRole.CONTENT);
    when(partOrder3Param.getDslConfiguration()).thenReturn(ParameterDslConfiguration.builder().build());
    String parameterPart3Name = "part3";
    when(partOrder3Param.getName()).thenReturn(parameterPart3Name);
    MetadataKeyPartModelProperty part3MetadataKeyPartModelProperty = new MetadataKeyPartModelProperty(3, true);
    when(partOrder3Param.getModelProperty(MetadataKeyPartModelProperty.class))
        .thenReturn(of(part3MetadataKeyPartModelProperty));
    List<ParameterGroupModel> parameterGroupModels = new ArrayList<>();
    ParameterGroupModel parameterGroupModel = mock(ParameterGroupModel.class);
    String parameterGroupName = "GeneralGroup";
    when(parameterGroupModel.getName()).thenReturn(parameterGroupName);
    when(parameterGroupModel.getParameterModels()).thenReturn(parameterModels);
    parameterGroupModels.add(parameterGroupModel);
    when(operationModel.getParameterGroupModels()).thenReturn(parameterGroupModels);
    when(operationModel.getAllParameterModels()).thenReturn(parameterModels);
    when(runtimeExtensionModel.getOperationModels()).thenReturn(asList(operationModel));
    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    assertThat(dto.getOperationModel(operationModelName), not(empty()));
    org.mule.tooling.client.api.extension.model.operation.OperationModel toolingOperationModel =
        dto.getOperationModel(operationModelName).get();

    assertThat(toolingOperationModel.getParameterGroupModel(parameterGroupName), not(empty()));
    //Part order 1 doesn't use the key resolver
    assertThat(toolingOperationModel.getParameterGroupModel(parameterGroupName).get().getParameterModel(parameterPart1Name).get()
        .getValuesResolverModel().get(), is(equalTo(null)));
    //Part order 2 doesn't use the key resolver either
    assertThat(toolingOperationModel.getParameterGroupModel(parameterGroupName).get().getParameterModel(parameterPart2Name).get()
        .getValuesResolverModel().get(), is(equalTo(null)));
    assertValuesResolverModel(parameterPart3Name, toolingOperationModel.getParameterGroupModel(parameterGroupName).get(),
                              asActingParameterModels(asList(parameterPart2Name, parameterPart1Name)), false, false, true,
                              ValuesResolverModel.metadataKeyResolverName(category, keysResolver));
  }

  /**
   * Every part is served by the key resolver, so each gets one. Part 1 has no acting parameters,
   * part 2 has [part1], and part 3 has [part2, part1]; none is open. The configuration flag is
   * expected to hold only when both the type resolver flag is set and the config-reference
   * parameter allows a CONFIG-parented stereotype, since the helper always sets both together.
   */
  private void doTestValuesResolverModelForMetadataKeyParts(boolean requiresConfiguration, boolean requiresConnection) {
    String operationModelName = "op1";
    OperationModel operationModel = mockedOperationModel(operationModelName);
    String category = "category";
    MetadataKeyIdModelProperty metadataKeyIdModelProperty = new MetadataKeyIdModelProperty(stringType, "pojo", category);
    when(operationModel.getModelProperty(MetadataKeyIdModelProperty.class)).thenReturn(Optional.of(metadataKeyIdModelProperty));
    String keysResolver = "keysResolver";
    // The constructor takes requiresConnection before requiresConfiguration, the reverse of this
    // helper's own parameter order, so the two are swapped here on purpose.
    TypeResolversInformationModelProperty typeResolverModelProperty =
        new TypeResolversInformationModelProperty(category, emptyMap(), "outputResolver", "attributesResolver", keysResolver,
                                                  requiresConnection, requiresConfiguration);
    when(operationModel.getModelProperty(TypeResolversInformationModelProperty.class))
        .thenReturn(Optional.of(typeResolverModelProperty));
    List<ParameterModel> parameterModels = new ArrayList<>();
    ParameterModel partOrder1Param = mock(ParameterModel.class);
    parameterModels.add(partOrder1Param);
    when(partOrder1Param.getExpressionSupport()).thenReturn(ExpressionSupport.SUPPORTED);
    when(partOrder1Param.getRole()).thenReturn(ParameterRole.CONTENT);
    when(partOrder1Param.getDslConfiguration()).thenReturn(ParameterDslConfiguration.builder().build());
    String parameterPart1Name = "part1";
    when(partOrder1Param.getName()).thenReturn(parameterPart1Name);
    MetadataKeyPartModelProperty part1MetadataKeyPartModelProperty = new MetadataKeyPartModelProperty(1, true);
    when(partOrder1Param.getModelProperty(MetadataKeyPartModelProperty.class))
        .thenReturn(of(part1MetadataKeyPartModelProperty));
    ParameterModel partOrder2Param = mock(ParameterModel.class);
    parameterModels.add(partOrder2Param);
    when(partOrder2Param.getExpressionSupport()).thenReturn(ExpressionSupport.SUPPORTED);
    when(partOrder2Param.getRole()).thenReturn(ParameterRole.CONTENT);
    when(partOrder2Param.getDslConfiguration()).thenReturn(ParameterDslConfiguration.builder().build());
    String parameterPart2Name = "part2";
    when(partOrder2Param.getName()).thenReturn(parameterPart2Name);
    MetadataKeyPartModelProperty part2MetadataKeyPartModelProperty = new MetadataKeyPartModelProperty(2, true);
    when(partOrder2Param.getModelProperty(MetadataKeyPartModelProperty.class))
        .thenReturn(of(part2MetadataKeyPartModelProperty));

    ParameterModel partOrder3Param = mock(ParameterModel.class);
    parameterModels.add(partOrder3Param);
    when(partOrder3Param.getExpressionSupport()).thenReturn(ExpressionSupport.SUPPORTED);
    when(partOrder3Param.getRole()).thenReturn(ParameterRole.CONTENT);
    when(partOrder3Param.getDslConfiguration()).thenReturn(ParameterDslConfiguration.builder().build());
    String parameterPart3Name = "part3";
    when(partOrder3Param.getName()).thenReturn(parameterPart3Name);
    MetadataKeyPartModelProperty part3MetadataKeyPartModelProperty = new MetadataKeyPartModelProperty(3, true);
    when(partOrder3Param.getModelProperty(MetadataKeyPartModelProperty.class))
        .thenReturn(of(part3MetadataKeyPartModelProperty));
    ParameterModel configParameter = mock(ParameterModel.class);
    parameterModels.add(configParameter);
    when(configParameter.getExpressionSupport()).thenReturn(ExpressionSupport.NOT_SUPPORTED);
    when(configParameter.getRole()).thenReturn(ParameterRole.CONTENT);
    when(configParameter.getDslConfiguration()).thenReturn(ParameterDslConfiguration.builder().build());
    when(configParameter.getName()).thenReturn("configuration-reference");
    // The stereotype varies together with the requiresConfiguration flag, so each combination
    // supplies a config-reference parameter consistent with what the resolver claims to need.
    if (requiresConfiguration) {
      when(configParameter.getAllowedStereotypes())
          .thenReturn(asList(newStereotype("testConfigStereotype", "test").withParent(CONFIG).build()));
    } else {
      when(configParameter.getAllowedStereotypes()).thenReturn(emptyList());
    }

    List<ParameterGroupModel> parameterGroupModels = new ArrayList<>();
    ParameterGroupModel parameterGroupModel = mock(ParameterGroupModel.class);
    String parameterGroupName = "GeneralGroup";
    when(parameterGroupModel.getName()).thenReturn(parameterGroupName);
    when(parameterGroupModel.getParameterModels()).thenReturn(parameterModels);
    parameterGroupModels.add(parameterGroupModel);
    when(operationModel.getParameterGroupModels()).thenReturn(parameterGroupModels);
    when(operationModel.getAllParameterModels()).thenReturn(parameterModels);
    when(runtimeExtensionModel.getOperationModels()).thenReturn(asList(operationModel));
    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    assertThat(dto.getOperationModel(operationModelName), not(empty()));
    org.mule.tooling.client.api.extension.model.operation.OperationModel toolingOperationModel =
        dto.getOperationModel(operationModelName).get();

    assertThat(toolingOperationModel.getParameterGroupModel(parameterGroupName), not(empty()));
    // The expected resolver name for every part is the metadata key resolver name built from
    // "category" and "keysResolver". All parts share one resolver and differ only in acting
    // parameters.
    assertValuesResolverModel(parameterPart1Name, toolingOperationModel.getParameterGroupModel(parameterGroupName).get(),
                              emptyList(), false, requiresConfiguration, requiresConnection,
                              ValuesResolverModel.metadataKeyResolverName(category, keysResolver));
    assertValuesResolverModel(parameterPart2Name, toolingOperationModel.getParameterGroupModel(parameterGroupName).get(),
                              asActingParameterModels(asList(parameterPart1Name)), false, requiresConfiguration,
                              requiresConnection, ValuesResolverModel.metadataKeyResolverName(category, keysResolver));
    assertValuesResolverModel(parameterPart3Name, toolingOperationModel.getParameterGroupModel(parameterGroupName).get(),
                              asActingParameterModels(asList(parameterPart2Name, parameterPart1Name)), false, requiresConfiguration,
                              requiresConnection, ValuesResolverModel.metadataKeyResolverName(category, keysResolver));
  }

  /**
   * Looks up the named parameter in a DTO group and checks its values resolver fully: acting
   * parameters in the exact given order, open flag, configuration and connection needs, and
   * resolver name. An empty expected list is checked with Matchers.empty() instead of an in-order
   * matcher built from no elements.
   */
  private void assertValuesResolverModel(String parameterName,
                                         org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel parameterGroupModel,
                                         List<ActingParameterModel> parameters, boolean isOpen, boolean requiresConfiguration,
                                         boolean requiresConnection, String resolverName) {
    assertThat(parameterGroupModel.getParameterModel(parameterName), not(empty()));
    org.mule.tooling.client.api.extension.model.parameter.ParameterModel parameterModel =
        parameterGroupModel.getParameterModel(parameterName).get();
    org.mule.tooling.client.api.feature.Feature<ValuesResolverModel> dataValueProviderModelOptional =
        parameterModel.getValuesResolverModel();
    assertThat(dataValueProviderModelOptional, not(empty()));
    ValuesResolverModel dataValueProviderModel = dataValueProviderModelOptional.get();
    assertThat(dataValueProviderModel, not(nullValue()));
    if (parameters.isEmpty()) {
      assertThat(dataValueProviderModel.getParameters(), is(Matchers.empty()));
    } else {
      // contains() requires the same elements in the same order with nothing extra, so the level
      // ordering traced in the multi-level tests is enforced here.
      assertThat(dataValueProviderModel.getParameters(), contains(ActingParameterMatcher.sFrom(parameters)));
    }
    assertThat(dataValueProviderModel.isOpen(), is(isOpen));
    assertThat(dataValueProviderModel.requiresConfiguration(), is(requiresConfiguration));
    assertThat(dataValueProviderModel.requiresConnection(), is(requiresConnection));
    assertThat(dataValueProviderModel.getResolverName(), is(resolverName));
  }

  /**
   * Uses one parameter group for both the configuration and its connection provider, so both
   * conversions are checked against the same values resolver expectations. The connection provider
   * also carries pooling management, a deprecation and a JAR external library.
   */
  @Test
  public void testConfigModel() {
    // Lenient mocks are exempt from the runner's strict unused-stub checks, so stubs that the
    // conversion might not read do not fail the test.
    ConfigurationModel configurationModel = mock(ConfigurationModel.class, withSettings().lenient());
    when(configurationModel.getName()).thenReturn(CONFIGURATION_NAME);
    when(configurationModel.getDescription()).thenReturn(CONFIGURATION_DESCRIPTION);
    when(configurationModel.getDisplayModel()).thenReturn(of(displayModel));
    when(configurationModel.getDeprecationModel()).thenReturn(empty());

    ParameterModel parameterModel = mock(ParameterModel.class, withSettings().lenient());
    when(parameterModel.getName()).thenReturn("parameter");
    when(parameterModel.getExpressionSupport()).thenReturn(ExpressionSupport.SUPPORTED);
    when(parameterModel.getRole()).thenReturn(ParameterRole.CONTENT);
    when(parameterModel.getDslConfiguration()).thenReturn(ParameterDslConfiguration.builder().build());
    String providerName = "parameter";
    String providerId = "parameterProviderId";
    ValueProviderModel valueProviderModel =
        new ValueProviderModel(asActingParameterModels(emptyList()), false, true, true, 1, providerName, providerId);
    when(parameterModel.getValueProviderModel()).thenReturn(of(valueProviderModel));
    ParameterGroupModel parameterGroup = mock(ParameterGroupModel.class, withSettings().lenient());
    when(parameterGroup.getName()).thenReturn("parameterGroup");
    when(parameterGroup.getParameterModels()).thenReturn(asList(parameterModel));
    when(configurationModel.getParameterGroupModels()).thenReturn(asList(parameterGroup));

    ConnectionProviderModel connectionProvider = mock(ConnectionProviderModel.class);
    when(connectionProvider.getName()).thenReturn(CONNECTION_PROVIDER_NAME);
    when(connectionProvider.getDescription()).thenReturn(CONNECTION_PROVIDER_DESCRIPTION);
    when(connectionProvider.getDisplayModel()).thenReturn(of(displayModel));
    // POOLING is expected to make only isPooling true, while the NONE, cached and unknown checks
    // must all be false.
    when(connectionProvider.getConnectionManagementType()).thenReturn(ConnectionManagementType.POOLING);
    when(connectionProvider.getDeprecationModel())
        .thenReturn(of(new ImmutableDeprecationModel("This is a deprecated connection provider", "2.2.0", "3.0.0")));
    when(connectionProvider.getParameterGroupModels()).thenReturn(asList(parameterGroup));
    externalLibraryModel = ExternalLibraryModel.builder()
        .withName(EXTERNAL_LIB_MODEL_NAME)
        .withDescription(EXTERNAL_LIB_MODEL_DESCRIPTION)
        .withRegexpMatcher(EXTERNAL_LIB_MODEL_REGEXP_MATCHER)
        .withType(JAR)
        .withRequiredClassName(String.class.getName())
        .build();
    // newHashSet gives a one-element mutable set. The DTO is expected to hold exactly one library,
    // read through iterator().next().
    when(connectionProvider.getExternalLibraryModels()).thenReturn(newHashSet(externalLibraryModel));
    when(configurationModel.getConnectionProviders()).thenReturn(Lists.newArrayList(connectionProvider));

    when(runtimeExtensionModel.getConfigurationModels()).thenReturn(Lists.newArrayList(configurationModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);

    assertExtensionModelBasicAttributes(dto);
    assertThat(dto.getConfigurationModels(), hasSize(1));
    final org.mule.tooling.client.api.extension.model.config.ConfigurationModel configurationModelDto =
        dto.getConfigurationModels().get(0);
    assertThat(configurationModelDto.getName(), is(CONFIGURATION_NAME));
    assertThat(configurationModelDto.getDescription(), is(CONFIGURATION_DESCRIPTION));

    assertDisplayModel(configurationModelDto.getDisplayModel());

    org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel parameterGroupModel =
        configurationModelDto.getParameterGroupModel("parameterGroup")
            .orElseThrow(() -> new AssertionError("ParameterGroup not found"));
    assertValuesResolverModel("parameter", parameterGroupModel, emptyList(), true, false, true,
                              ValuesResolverModel.valueProviderResolverName(providerId));

    assertThat(configurationModelDto.getConnectionProviders(), hasSize(1));
    final org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel connectionProviderModelDto =
        configurationModelDto.getConnectionProviders().get(0);
    assertThat(connectionProviderModelDto.getName(), is(CONNECTION_PROVIDER_NAME));
    assertThat(connectionProviderModelDto.getDescription(), is(CONNECTION_PROVIDER_DESCRIPTION));
    assertDisplayModel(connectionProviderModelDto.getDisplayModel());
    assertThat(connectionProviderModelDto.getConnectionManagementType().isPooling(), is(true));
    assertThat(connectionProviderModelDto.getConnectionManagementType().isNone(), is(false));
    assertThat(connectionProviderModelDto.getConnectionManagementType().isCached(), is(false));
    assertThat(connectionProviderModelDto.getConnectionManagementType().isUnknown(), is(false));
    parameterGroupModel = connectionProviderModelDto.getParameterGroupModel("parameterGroup")
        .orElseThrow(() -> new AssertionError("ParameterGroup not found"));
    assertValuesResolverModel("parameter", parameterGroupModel, emptyList(), true, false, true,
                              ValuesResolverModel.valueProviderResolverName(providerId));

    assertThat(connectionProviderModelDto.getExternalLibraryModels(), hasSize(1));
    final org.mule.tooling.client.api.extension.model.ExternalLibraryModel externalLibraryModelDto =
        connectionProviderModelDto.getExternalLibraryModels().iterator().next();
    assertThat(externalLibraryModelDto.getName(), is(EXTERNAL_LIB_MODEL_NAME));
    assertThat(externalLibraryModelDto.getDescription(), is(EXTERNAL_LIB_MODEL_DESCRIPTION));
    assertThat(externalLibraryModelDto.getRegexMatcher().get(), is(EXTERNAL_LIB_MODEL_REGEXP_MATCHER));
    assertThat(externalLibraryModelDto.getRequiredClassName().get(), is(String.class.getName()));
    // JAR must map to isJar only. The dependency, native library and unknown checks must all be
    // false.
    assertThat(externalLibraryModelDto.getType().isJar(), is(true));
    assertThat(externalLibraryModelDto.getType().isDependency(), is(false));
    assertThat(externalLibraryModelDto.getType().isNativeLibrary(), is(false));
    assertThat(externalLibraryModelDto.getType().isUnknown(), is(false));
  }

  /**
   * One field value provider with one acting parameter on a parameter of a mocked operation. The
   * DTO is expected to expose it as a field values resolver named after the provider, with the
   * target selector and acting parameter unchanged. Because the mock returns the same string for
   * provider id and provider name, this test cannot tell which one feeds the resolver name.
   */
  @Test
  public void simpleFieldValueResolverModelFromFieldValueProvider() {
    String fieldProviderName = "fieldProvider";
    String targetSelector = "some.target.field";
    String actingParameterName = "actingParameter";
    final ActingParameterModel actingParameterModel = mockedActingParameterModel(actingParameterName);
    final FieldValueProviderModel fieldValueProviderModel =
        mockedFieldValueProviderModel(fieldProviderName, targetSelector);

    when(fieldValueProviderModel.getParameters()).thenReturn(singletonList(actingParameterModel));

    // The acting parameter is also declared as a parameter in the same group, alongside the
    // parameter that owns the field provider.
    ParameterModel actingParameter = mockedParameterModel(actingParameterName);
    String parameterName = "parameter";
    ParameterModel parameterModel = mockedParameterModel(parameterName);
    when(parameterModel.getFieldValueProviderModels()).thenReturn(singletonList(fieldValueProviderModel));
    String parameterGroupName = "parameterGroup";
    ParameterGroupModel parameterGroupModel = mockedParameterGroupModel(parameterGroupName);
    when(parameterGroupModel.getParameterModels()).thenReturn(Arrays.asList(parameterModel, actingParameter));
    String operationName = "op1";
    OperationModel operationModel = mockedOperationModel(operationName);
    when(operationModel.getParameterGroupModels()).thenReturn(singletonList(parameterGroupModel));
    when(runtimeExtensionModel.getOperationModels()).thenReturn(singletonList(operationModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);
    org.mule.tooling.client.api.extension.model.operation.OperationModel opModelDto =
        dto.getOperationModel(operationName).get();
    org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel parameterGroupModelDto =
        opModelDto.getParameterGroupModel(parameterGroupName).get();
    org.mule.tooling.client.api.extension.model.parameter.ParameterModel parameterModelDto =
        parameterGroupModelDto.getParameterModel(parameterName).get();

    List<FieldValuesResolverModel> fieldValuesResolverModels = parameterModelDto.getFieldValuesResolverModels();
    assertThat(fieldValuesResolverModels, hasSize(1));

    FieldValuesResolverModel fieldValuesResolverModel = fieldValuesResolverModels.get(0);
    assertThat(fieldValuesResolverModel.getResolverName(), is(ValuesResolverModel.valueProviderResolverName(fieldProviderName)));
    assertThat(fieldValuesResolverModel.getTargetSelector(), is(targetSelector));
    assertThat(fieldValuesResolverModel.getParameters(), hasSize(1));
    assertThat(fieldValuesResolverModel.getParameters(), hasItem(ActingParameterMatcher.from(actingParameterModel)));
    assertThat(fieldValuesResolverModel.requiresConfiguration(), is(false));
    assertThat(fieldValuesResolverModel.requiresConnection(), is(false));
    assertThat(fieldValuesResolverModel.isOpen(), is(false));
  }

  /**
   * Two field value providers on one parameter, both at the default part order 1 and with no
   * acting parameters. The DTO is expected to keep them in the given order with empty parameter
   * lists and each one's own target selector.
   */
  @Test
  public void multipleValueResolverModelFromFieldValueProviderModel() {
    String fieldProviderName1 = "fieldProvider1";
    String fieldProviderName2 = "fieldProvider2";
    String targetSelector1 = "some.target.field";
    String targetSelector2 = "some.other.target.field";

    String parameterName = "parameter";
    ParameterModel parameterModel = mockedParameterModel(parameterName);
    final FieldValueProviderModel fieldValueProviderModel1 =
        mockedFieldValueProviderModel(fieldProviderName1, targetSelector1);
    final FieldValueProviderModel fieldValueProviderModel2 =
        mockedFieldValueProviderModel(fieldProviderName2, targetSelector2);
    when(parameterModel.getFieldValueProviderModels()).thenReturn(asList(fieldValueProviderModel1, fieldValueProviderModel2));

    String parameterGroupName = "parameterGroup";
    ParameterGroupModel parameterGroupModel = mockedParameterGroupModel(parameterGroupName);
    when(parameterGroupModel.getParameterModels()).thenReturn(singletonList(parameterModel));
    String operationName = "op1";
    OperationModel operationModel = mockedOperationModel(operationName);
    when(operationModel.getParameterGroupModels()).thenReturn(singletonList(parameterGroupModel));
    when(runtimeExtensionModel.getOperationModels()).thenReturn(singletonList(operationModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);
    org.mule.tooling.client.api.extension.model.operation.OperationModel opModelDto =
        dto.getOperationModel(operationName).get();
    org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel parameterGroupModelDto =
        opModelDto.getParameterGroupModel(parameterGroupName).get();
    org.mule.tooling.client.api.extension.model.parameter.ParameterModel parameterModelDto =
        parameterGroupModelDto.getParameterModel(parameterName).get();

    List<FieldValuesResolverModel> fieldValuesResolverModels = parameterModelDto.getFieldValuesResolverModels();

    assertThat(fieldValuesResolverModels, hasSize(2));

    FieldValuesResolverModel fieldValuesResolverModel1 = fieldValuesResolverModels.get(0);
    assertThat(fieldValuesResolverModel1.getResolverName(),
               is(ValuesResolverModel.valueProviderResolverName(fieldProviderName1)));
    assertThat(fieldValuesResolverModel1.getTargetSelector(), is(targetSelector1));
    assertThat(fieldValuesResolverModel1.getParameters(), is(emptyList()));
    assertThat(fieldValuesResolverModel1.requiresConfiguration(), is(false));
    assertThat(fieldValuesResolverModel1.requiresConnection(), is(false));
    assertThat(fieldValuesResolverModel1.isOpen(), is(false));

    FieldValuesResolverModel fieldValuesResolverModel2 = fieldValuesResolverModels.get(1);
    assertThat(fieldValuesResolverModel2.getResolverName(),
               is(ValuesResolverModel.valueProviderResolverName(fieldProviderName2)));
    assertThat(fieldValuesResolverModel2.getTargetSelector(), is(targetSelector2));
    assertThat(fieldValuesResolverModel2.getParameters(), is(emptyList()));
    assertThat(fieldValuesResolverModel2.requiresConfiguration(), is(false));
    assertThat(fieldValuesResolverModel2.requiresConnection(), is(false));
    assertThat(fieldValuesResolverModel2.isOpen(), is(false));
  }

  /**
   * Three field value providers for the same provider, at part orders 1, 2 and 3, each declaring
   * one acting parameter. Every later part is expected to gain one acting parameter per earlier
   * part, named after that part's target selector. The extraction expression of such a parameter
   * is the owning parameter's name, a dot, then that selector.
   */
  @Test
  public void multiLevelFieldValuesResolverModelFromFieldValueProviderModel() {
    String providerName = "Provider";
    String part0TargetSelector = "some.target.field.part0";
    String part1TargetSelector = "some.target.field.part1";
    String part2TargetSelector = "some.target.field.part2";

    String actingParameterName = "actingParameter";
    final ActingParameterModel actingParameterModel = mockedActingParameterModel(actingParameterName);
    ParameterModel actingParameter = mockedParameterModel(actingParameterName);
    String parameterName = "parameter";
    ParameterModel parameterModel = mockedParameterModel(parameterName);

    FieldValueProviderModel fieldValueProviderModel0 = mockedFieldValueProviderModel(providerName, part0TargetSelector);
    // The part orders are set explicitly here, overriding the default of 1 from
    // mockedFieldValueProviderModel.
    when(fieldValueProviderModel0.getPartOrder()).thenReturn(1);
    when(fieldValueProviderModel0.getParameters()).thenReturn(singletonList(actingParameterModel));

    FieldValueProviderModel fieldValueProviderModel1 = mockedFieldValueProviderModel(providerName, part1TargetSelector);
    when(fieldValueProviderModel1.getPartOrder()).thenReturn(2);
    when(fieldValueProviderModel1.getParameters()).thenReturn(singletonList(actingParameterModel));

    FieldValueProviderModel fieldValueProviderModel2 = mockedFieldValueProviderModel(providerName, part2TargetSelector);
    when(fieldValueProviderModel2.getPartOrder()).thenReturn(3);
    when(fieldValueProviderModel2.getParameters()).thenReturn(singletonList(actingParameterModel));
    when(parameterModel.getFieldValueProviderModels())
        .thenReturn(asList(fieldValueProviderModel0, fieldValueProviderModel1, fieldValueProviderModel2));
    String parameterGroupName = "parameterGroup";
    ParameterGroupModel parameterGroupModel = mockedParameterGroupModel(parameterGroupName);
    when(parameterGroupModel.getParameterModels()).thenReturn(asList(parameterModel, actingParameter));
    String operationName = "op1";
    OperationModel operationModel = mockedOperationModel(operationName);
    when(operationModel.getParameterGroupModels()).thenReturn(singletonList(parameterGroupModel));
    when(runtimeExtensionModel.getOperationModels()).thenReturn(singletonList(operationModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);
    org.mule.tooling.client.api.extension.model.operation.OperationModel opModelDto =
        dto.getOperationModel(operationName).get();
    org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel parameterGroupModelDto =
        opModelDto.getParameterGroupModel(parameterGroupName).get();
    org.mule.tooling.client.api.extension.model.parameter.ParameterModel parameterModelDto =
        parameterGroupModelDto.getParameterModel(parameterName).get();

    List<FieldValuesResolverModel> fieldValuesResolverModels = parameterModelDto.getFieldValuesResolverModels();
    assertThat(fieldValuesResolverModels, hasSize(3));

    FieldValuesResolverModel fieldValuesResolverModel0 = fieldValuesResolverModels.get(0);
    assertThat(fieldValuesResolverModel0.getResolverName(), is(ValuesResolverModel.valueProviderResolverName(providerName)));
    assertThat(fieldValuesResolverModel0.getTargetSelector(), is(part0TargetSelector));
    assertThat(fieldValuesResolverModel0.getParameters(), hasSize(1));
    assertThat(fieldValuesResolverModel0.getParameters(), hasItem(ActingParameterMatcher.from(actingParameterModel)));
    assertThat(fieldValuesResolverModel0.requiresConfiguration(), is(false));
    assertThat(fieldValuesResolverModel0.requiresConnection(), is(false));
    assertThat(fieldValuesResolverModel0.isOpen(), is(false));

    // Worked example: "parameter" joined with "some.target.field.part0" by a dot gives the
    // extraction expression "parameter.some.target.field.part0", and the acting parameter's name
    // is the selector itself.
    ActingParameterModel expectedPart1ActingParameter = mockedActingParameterModel(part0TargetSelector);
    when(expectedPart1ActingParameter.getExtractionExpression()).thenReturn(String.join(".", parameterName, part0TargetSelector));
    FieldValuesResolverModel fieldValuesResolverModel1 = fieldValuesResolverModels.get(1);
    assertThat(fieldValuesResolverModel1.getResolverName(), is(ValuesResolverModel.valueProviderResolverName(providerName)));
    assertThat(fieldValuesResolverModel1.getTargetSelector(), is(part1TargetSelector));
    assertThat(fieldValuesResolverModel1.getParameters(), hasSize(2));
    // Order is the declared acting parameter first, then the part-1 derived parameter.
    assertThat(fieldValuesResolverModel1.getParameters(), contains(ActingParameterMatcher.from(actingParameterModel),
                                                                   ActingParameterMatcher.from(expectedPart1ActingParameter)));
    assertThat(fieldValuesResolverModel1.requiresConfiguration(), is(false));
    assertThat(fieldValuesResolverModel1.requiresConnection(), is(false));
    assertThat(fieldValuesResolverModel1.isOpen(), is(false));

    ActingParameterModel expectedPart2ActingParameter = mockedActingParameterModel(part1TargetSelector);
    when(expectedPart2ActingParameter.getExtractionExpression()).thenReturn(String.join(".", parameterName, part1TargetSelector));
    FieldValuesResolverModel fieldValuesResolverModel2 = fieldValuesResolverModels.get(2);
    assertThat(fieldValuesResolverModel2.getResolverName(), is(ValuesResolverModel.valueProviderResolverName(providerName)));
    assertThat(fieldValuesResolverModel2.getTargetSelector(), is(part2TargetSelector));
    assertThat(fieldValuesResolverModel2.getParameters(), hasSize(3));
    // For part 3 the derived parameters follow nearest first: the one from part 2's selector
    // (part1TargetSelector), then the one from part 1's selector (part0TargetSelector).
    assertThat(fieldValuesResolverModel2.getParameters(), contains(ActingParameterMatcher.from(actingParameterModel),
                                                                   ActingParameterMatcher.from(expectedPart2ActingParameter),
                                                                   ActingParameterMatcher.from(expectedPart1ActingParameter)));
    assertThat(fieldValuesResolverModel2.requiresConfiguration(), is(false));
    assertThat(fieldValuesResolverModel2.requiresConnection(), is(false));
    assertThat(fieldValuesResolverModel2.isOpen(), is(false));
  }

  /**
   * Checks the FieldValueProviderModel DTO itself rather than the resolver. The provider name, an
   * enabled provider id feature, the target selector, enabled parameters holding the one acting
   * parameter, all-false flags and part order 1 are all expected to be copied straight across.
   */
  @Test
  public void simpleFieldValueProviderModel() {
    String fieldProviderName = "fieldProvider";
    String targetSelector = "some.target.field";
    String actingParameterName = "actingParameter";
    final ActingParameterModel actingParameterModel = mockedActingParameterModel(actingParameterName);
    final FieldValueProviderModel runtimeFieldValueProviderModel =
        mockedFieldValueProviderModel(fieldProviderName, targetSelector);

    when(runtimeFieldValueProviderModel.getParameters()).thenReturn(singletonList(actingParameterModel));

    ParameterModel actingParameter = mockedParameterModel(actingParameterName);
    String parameterName = "parameter";
    ParameterModel parameterModel = mockedParameterModel(parameterName);
    when(parameterModel.getFieldValueProviderModels()).thenReturn(singletonList(runtimeFieldValueProviderModel));
    String parameterGroupName = "parameterGroup";
    ParameterGroupModel parameterGroupModel = mockedParameterGroupModel(parameterGroupName);
    when(parameterGroupModel.getParameterModels()).thenReturn(Arrays.asList(parameterModel, actingParameter));
    String operationName = "op1";
    OperationModel operationModel = mockedOperationModel(operationName);
    when(operationModel.getParameterGroupModels()).thenReturn(singletonList(parameterGroupModel));
    when(runtimeExtensionModel.getOperationModels()).thenReturn(singletonList(operationModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);
    org.mule.tooling.client.api.extension.model.operation.OperationModel opModelDto =
        dto.getOperationModel(operationName).get();
    org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel parameterGroupModelDto =
        opModelDto.getParameterGroupModel(parameterGroupName).get();
    org.mule.tooling.client.api.extension.model.parameter.ParameterModel parameterModelDto =
        parameterGroupModelDto.getParameterModel(parameterName).get();

    List<org.mule.tooling.client.api.extension.model.value.FieldValueProviderModel> fieldValueProviderModels =
        parameterModelDto.getFieldValueProviderModels();
    assertThat(fieldValueProviderModels, hasSize(1));

    org.mule.tooling.client.api.extension.model.value.FieldValueProviderModel fieldValueProviderModel =
        fieldValueProviderModels.get(0);
    assertThat(fieldValueProviderModel.getProviderName(), is(fieldProviderName));
    assertThat(fieldValueProviderModel.getProviderId().isEnabled(), is(true));
    // The mock returns the same string for id and name, so both are expected to equal
    // fieldProviderName.
    assertThat(fieldValueProviderModel.getProviderId().get(), is(fieldProviderName));
    assertThat(fieldValueProviderModel.getTargetSelector(), is(targetSelector));
    assertThat(fieldValueProviderModel.getParameters().isEnabled(), is(true));
    assertThat(fieldValueProviderModel.getParameters().get(), hasSize(1));
    assertThat(fieldValueProviderModel.getParameters().get(), hasItem(ActingParameterMatcher.from(actingParameterModel)));
    assertThat(fieldValueProviderModel.requiresConfiguration(), is(false));
    assertThat(fieldValueProviderModel.requiresConnection(), is(false));
    assertThat(fieldValueProviderModel.isOpen(), is(false));
    assertThat(fieldValueProviderModel.getPartOrder(), is(1));
  }

  /**
   * The names are already wrapped with valueProviderResolverName before the mocks are built. The
   * DTO is expected to return them exactly as given, which shows the provider model DTO does not
   * wrap names again.
   */
  @Test
  public void multipleFieldValueProviderModel() {
    String fieldProviderName1 = ValuesResolverModel.valueProviderResolverName("fieldProvider1");
    String fieldProviderName2 = ValuesResolverModel.valueProviderResolverName("fieldProvider2");
    String targetSelector1 = "some.target.field";
    String targetSelector2 = "some.other.target.field";

    String parameterName = "parameter";
    ParameterModel parameterModel = mockedParameterModel(parameterName);
    final FieldValueProviderModel runtimeFieldValueProviderModel1 =
        mockedFieldValueProviderModel(fieldProviderName1, targetSelector1);
    final FieldValueProviderModel runtimeFieldValueProviderModel2 =
        mockedFieldValueProviderModel(fieldProviderName2, targetSelector2);
    when(parameterModel.getFieldValueProviderModels())
        .thenReturn(asList(runtimeFieldValueProviderModel1, runtimeFieldValueProviderModel2));

    String parameterGroupName = "parameterGroup";
    ParameterGroupModel parameterGroupModel = mockedParameterGroupModel(parameterGroupName);
    when(parameterGroupModel.getParameterModels()).thenReturn(singletonList(parameterModel));
    String operationName = "op1";
    OperationModel operationModel = mockedOperationModel(operationName);
    when(operationModel.getParameterGroupModels()).thenReturn(singletonList(parameterGroupModel));
    when(runtimeExtensionModel.getOperationModels()).thenReturn(singletonList(operationModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);
    org.mule.tooling.client.api.extension.model.operation.OperationModel opModelDto =
        dto.getOperationModel(operationName).get();
    org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel parameterGroupModelDto =
        opModelDto.getParameterGroupModel(parameterGroupName).get();
    org.mule.tooling.client.api.extension.model.parameter.ParameterModel parameterModelDto =
        parameterGroupModelDto.getParameterModel(parameterName).get();

    List<org.mule.tooling.client.api.extension.model.value.FieldValueProviderModel> fieldValueProviderModels =
        parameterModelDto.getFieldValueProviderModels();

    assertThat(fieldValueProviderModels, hasSize(2));

    org.mule.tooling.client.api.extension.model.value.FieldValueProviderModel fieldValueProviderModel1 =
        fieldValueProviderModels.get(0);
    assertThat(fieldValueProviderModel1.getProviderName(), is(fieldProviderName1));
    assertThat(fieldValueProviderModel1.getProviderId().isEnabled(), is(true));
    assertThat(fieldValueProviderModel1.getProviderId().get(), is(fieldProviderName1));
    assertThat(fieldValueProviderModel1.getTargetSelector(), is(targetSelector1));
    assertThat(fieldValueProviderModel1.getParameters().isEnabled(), is(true));
    assertThat(fieldValueProviderModel1.getParameters().get(), is(emptyList()));
    assertThat(fieldValueProviderModel1.requiresConfiguration(), is(false));
    assertThat(fieldValueProviderModel1.requiresConnection(), is(false));
    assertThat(fieldValueProviderModel1.isOpen(), is(false));
    assertThat(fieldValueProviderModel1.getPartOrder(), is(1));

    org.mule.tooling.client.api.extension.model.value.FieldValueProviderModel fieldValueProviderModel2 =
        fieldValueProviderModels.get(1);
    assertThat(fieldValueProviderModel2.getProviderName(), is(fieldProviderName2));
    assertThat(fieldValueProviderModel2.getProviderId().isEnabled(), is(true));
    assertThat(fieldValueProviderModel2.getProviderId().get(), is(fieldProviderName2));
    assertThat(fieldValueProviderModel2.getTargetSelector(), is(targetSelector2));
    assertThat(fieldValueProviderModel2.getParameters().isEnabled(), is(true));
    assertThat(fieldValueProviderModel2.getParameters().get(), is(emptyList()));
    assertThat(fieldValueProviderModel2.requiresConfiguration(), is(false));
    assertThat(fieldValueProviderModel2.requiresConnection(), is(false));
    assertThat(fieldValueProviderModel2.isOpen(), is(false));
    // Both providers keep the default part order 1, so no derived acting parameters are expected
    // and both parameter lists stay empty.
    assertThat(fieldValueProviderModel2.getPartOrder(), is(1));
  }

  /**
   * A single provider at part order 1 with one acting parameter. As the first level, it is
   * expected to get only its declared acting parameter, with no derived ones.
   */
  @Test
  public void fieldValueProviderModelWithActingParameters() {
    String providerName = "Provider";
    String targetSelector = "some.target.field.part0";

    String actingParameterName = "actingParameter";
    final ActingParameterModel actingParameterModel = mockedActingParameterModel(actingParameterName);
    ParameterModel actingParameter = mockedParameterModel(actingParameterName);
    String parameterName = "parameter";
    ParameterModel parameterModel = mockedParameterModel(parameterName);

    FieldValueProviderModel fieldValueProviderModel0 = mockedFieldValueProviderModel(providerName, targetSelector);
    when(fieldValueProviderModel0.getPartOrder()).thenReturn(1);
    when(fieldValueProviderModel0.getParameters()).thenReturn(singletonList(actingParameterModel));
    when(parameterModel.getFieldValueProviderModels()).thenReturn(asList(fieldValueProviderModel0));

    String parameterGroupName = "parameterGroup";
    ParameterGroupModel parameterGroupModel = mockedParameterGroupModel(parameterGroupName);
    when(parameterGroupModel.getParameterModels()).thenReturn(asList(parameterModel, actingParameter));
    String operationName = "op1";
    OperationModel operationModel = mockedOperationModel(operationName);
    when(operationModel.getParameterGroupModels()).thenReturn(singletonList(parameterGroupModel));
    when(runtimeExtensionModel.getOperationModels()).thenReturn(singletonList(operationModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);
    org.mule.tooling.client.api.extension.model.operation.OperationModel opModelDto =
        dto.getOperationModel(operationName).get();
    org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel parameterGroupModelDto =
        opModelDto.getParameterGroupModel(parameterGroupName).get();
    org.mule.tooling.client.api.extension.model.parameter.ParameterModel parameterModelDto =
        parameterGroupModelDto.getParameterModel(parameterName).get();

    List<org.mule.tooling.client.api.extension.model.value.FieldValueProviderModel> fieldValueProviderModels =
        parameterModelDto.getFieldValueProviderModels();
    assertThat(fieldValueProviderModels, hasSize(1));

    org.mule.tooling.client.api.extension.model.value.FieldValueProviderModel fieldValueProviderModel =
        fieldValueProviderModels.get(0);
    assertThat(fieldValueProviderModel.getProviderName(), is("Provider"));
    assertThat(fieldValueProviderModel.getProviderId().isEnabled(), is(true));
    assertThat(fieldValueProviderModel.getProviderId().get(), is("Provider"));
    assertThat(fieldValueProviderModel.getTargetSelector(), is(targetSelector));
    assertThat(fieldValueProviderModel.getParameters().isEnabled(), is(true));
    assertThat(fieldValueProviderModel.getParameters().get(), hasSize(1));
    assertThat(fieldValueProviderModel.getParameters().get(), hasItem(ActingParameterMatcher.from(actingParameterModel)));
    assertThat(fieldValueProviderModel.requiresConfiguration(), is(false));
    assertThat(fieldValueProviderModel.requiresConnection(), is(false));
    assertThat(fieldValueProviderModel.isOpen(), is(false));
    assertThat(fieldValueProviderModel.getPartOrder(), is(1));
  }

  /**
   * A mocked sample data provider with one acting parameter whose extraction expression is a
   * target selector rather than its name. The DTO is expected to keep the provider id, the
   * all-false flags and that parameter.
   */
  @Test
  public void sampleDataProviderModel() {
    String providerId = "Provider";
    String targetSelector = "some.target.field.part0";

    String actingParameterName = "actingParameter";
    final ActingParameterModel actingParameterModel = mockedActingParameterModel(actingParameterName);
    // Overrides the default from mockedActingParameterModel, which sets the extraction expression
    // equal to the name.
    when(actingParameterModel.getExtractionExpression()).thenReturn(targetSelector);
    ParameterModel actingParameter = mockedParameterModel(actingParameterName);

    SampleDataProviderModel sampleDataProviderModel = mockedSampleDataProviderModel(providerId);
    when(sampleDataProviderModel.getParameters()).thenReturn(singletonList(actingParameterModel));

    String parameterGroupName = "parameterGroup";
    ParameterGroupModel parameterGroupModel = mockedParameterGroupModel(parameterGroupName);
    when(parameterGroupModel.getParameterModels()).thenReturn(singletonList(actingParameter));
    String operationName = "op1";
    OperationModel operationModel = mockedOperationModel(operationName);
    when(operationModel.getParameterGroupModels()).thenReturn(singletonList(parameterGroupModel));
    when(operationModel.getSampleDataProviderModel()).thenReturn(Optional.of(sampleDataProviderModel));
    when(runtimeExtensionModel.getOperationModels()).thenReturn(singletonList(operationModel));

    final org.mule.tooling.client.api.extension.model.ExtensionModel dto =
        new ExtensionModelFactory(empty()).createExtensionModel(runtimeExtensionModel, MIN_MULE_VERSION);
    org.mule.tooling.client.api.extension.model.operation.OperationModel opModelDto =
        dto.getOperationModel(operationName).get();
    org.mule.tooling.client.api.extension.model.data.sample.SampleDataProviderModel sampleDataModelDto =
        opModelDto.getSampleDataProviderModel().get();

    assertThat(sampleDataModelDto.getProviderId(), is("Provider"));
    assertThat(sampleDataModelDto.requiresConfiguration(), is(false));
    assertThat(sampleDataModelDto.requiresConnection(), is(false));
    assertThat(sampleDataModelDto.getParameters(), hasSize(1));

    assertThat(sampleDataModelDto.getParameters(), hasItem(ActingParameterMatcher.from(actingParameterModel)));
  }

  @Mock
  FunctionModel runtimeFunctionModel;
  @Mock
  ParameterGroupModel simpleRuntimeParameterGroupModel;
  ParameterModel simpleRuntimeParameterModel;

  /**
   * Passed to every createExtensionModel call and expected back from getMinMuleVersion by
   * assertExtensionModelBasicAttributes.
   */
  private static final String MIN_MULE_VERSION = "4.0.0";

  /**
   * Stubs the shared group mock with a name, no DSL display, no exclusive parameter sets, no
   * display or layout, and one parameter. Tests that need other parameters re-stub
   * getParameterModels after this has run.
   */
  private void initialiseSimpleParameterGroup() {
    when(simpleRuntimeParameterGroupModel.getName()).thenReturn(SIMPLE_PARAMETER_GROUP_NAME);
    when(simpleRuntimeParameterGroupModel.isShowInDsl()).thenReturn(false);
    when(simpleRuntimeParameterGroupModel.getExclusiveParametersModels()).thenReturn(emptyList());
    when(simpleRuntimeParameterGroupModel.getParameterModels()).thenReturn(singletonList(simpleRuntimeParameterModel));
    when(simpleRuntimeParameterGroupModel.getDisplayModel()).thenReturn(empty());
    when(simpleRuntimeParameterGroupModel.getLayoutModel()).thenReturn(empty());
  }

  /**
   * Creates the mocked extension and stubs its scalar attributes, the XML DSL model and the
   * display model. It also assigns the displayModel and outputModel fields that later helpers and
   * tests reuse. Deprecation is stubbed as empty, so the extension itself is never deprecated.
   */
  private void initialiseExtensionModel() {
    runtimeExtensionModel = mock(ExtensionModel.class);
    when(runtimeExtensionModel.getName()).thenReturn(EXTENSION_NAME);
    when(runtimeExtensionModel.getDescription()).thenReturn(EXTENSION_DESCRIPTION);
    when(runtimeExtensionModel.getVersion()).thenReturn(EXTENSION_VERSION);
    when(runtimeExtensionModel.getVendor()).thenReturn(EXTENSION_VENDOR);
    when(runtimeExtensionModel.getCategory()).thenReturn(CERTIFIED);
    when(runtimeExtensionModel.getDeprecationModel()).thenReturn(empty());

    xmlDslModel = XmlDslModel.builder()
        .setPrefix(PREFIX)
        .setNamespace(NAMESPACE)
        .setSchemaVersion(SCHEMA_VERSION)
        .setSchemaLocation(SCHEMA_LOCATION)
        .build();
    when(runtimeExtensionModel.getXmlDslModel()).thenReturn(xmlDslModel);

    // The path is a file type with an embedded location and the "java" extension.
    // assertDisplayModel later expects exactly these choices and false for every other type and
    // location check.
    PathModel pathModel = new PathModel(PathModel.Type.FILE, true, PathModel.Location.EMBEDDED,
                                        FILE_EXTENSIONS.toArray(new String[0]));
    displayModel = DisplayModel.builder()
        .displayName(DISPLAY_NAME)
        .example(DISPLAY_EXAMPLE)
        .summary(DISPLAY_SUMMARY)
        .path(pathModel)
        .build();
    when(runtimeExtensionModel.getDisplayModel()).thenReturn(of(displayModel));

    // A description, a String type, a false flag and no model properties. This output is reused by
    // the immutable operation and source models in the semantic-term tests.
    outputModel = new ImmutableOutputModel("outputModelDescription",
                                           create(MetadataFormat.JAVA).stringType().build(), false,
                                           Collections.emptySet());
  }

  private void initialiseFunction(FunctionModel runtimeFunctionModel) {
    OutputModel runtimeOutput = mock(OutputModel.class);
    when(runtimeOutput.getType()).thenReturn(stringType);
    when(runtimeOutput.getDescription()).thenReturn(EXTENSION_DESCRIPTION);

    when(runtimeFunctionModel.getName()).thenReturn(FUNCTION_NAME);
    when(runtimeFunctionModel.getDescription()).thenReturn(EXTENSION_DESCRIPTION);
    when(runtimeFunctionModel.getOutput()).thenReturn(runtimeOutput);
    when(runtimeFunctionModel.getDisplayModel()).thenReturn(of(displayModel));
    when(runtimeFunctionModel.getParameterGroupModels())
        .thenReturn(singletonList(simpleRuntimeParameterGroupModel));

    // All three deprecation values are set, which testFunctionModel relies on to check a present
    // remove-in version.
    when(runtimeFunctionModel.getDeprecationModel())
        .thenReturn(of(new ImmutableDeprecationModel("This is deprecated", "1.2.0", "2.0.0")));
  }

  private void assertExtensionModelBasicAttributes(org.mule.tooling.client.api.extension.model.ExtensionModel dto) {
    assertThat(dto.getName(), is(EXTENSION_NAME));
    assertThat(dto.getDescription(), is(EXTENSION_DESCRIPTION));
    assertThat(dto.getVendor(), is(EXTENSION_VENDOR));
    assertThat(dto.getMinMuleVersion(), is(MIN_MULE_VERSION));
    assertThat(dto.getVersion(), is(EXTENSION_VERSION));

    org.mule.tooling.client.api.extension.model.Category category = dto.getCategory();
    assertThat(category.isCertified(), is(true));
    assertThat(category.isCommunity(), is(false));
    assertThat(category.isPremium(), is(false));
    assertThat(category.isSelect(), is(false));
    assertThat(category.isUnknown(), is(false));
    // The category value is expected to be the runtime enum constant's name, "CERTIFIED", not a
    // display label.
    assertThat(category.getValue(), is(CERTIFIED.name()));

    assertDisplayModel(dto.getDisplayModel());
    assertXmlDslModel(dto.getXmlDslModel());

  }

  private void assertXmlDslModel(org.mule.tooling.client.api.extension.model.XmlDslModel xmlDslModel) {
    assertThat(xmlDslModel.getPrefix(), is(PREFIX));
    assertThat(xmlDslModel.getNamespace(), is(NAMESPACE));
    assertThat(xmlDslModel.getSchemaLocation(), is(SCHEMA_LOCATION));
    assertThat(xmlDslModel.getSchemaVersion(), is(SCHEMA_VERSION));
  }

  /**
   * Expects a present display model matching the shared constants, and a path model that is a file
   * with an embedded location and the "java" extension. Every other type and location check must
   * be false.
   */
  private void assertDisplayModel(Optional<org.mule.tooling.client.api.extension.model.DisplayModel> displayModelOptional) {
    assertThat(displayModelOptional.isPresent(), is(true));
    org.mule.tooling.client.api.extension.model.DisplayModel displayModel = displayModelOptional.get();
    assertThat(displayModel.getDisplayName(), is(DISPLAY_NAME));
    assertThat(displayModel.getSummary(), is(DISPLAY_SUMMARY));
    assertThat(displayModel.getExample(), is(DISPLAY_EXAMPLE));
    assertThat(displayModel.getPathModel().isPresent(), is(true));

    org.mule.tooling.client.api.extension.model.PathModel pathModel = displayModel.getPathModel().get();
    assertThat(pathModel.getFileExtensions(), hasItem(FILE_EXTENSIONS.get(0)));
    assertThat(pathModel.getType().isFile(), is(true));
    assertThat(pathModel.getType().isDirectory(), is(false));
    assertThat(pathModel.getType().isAny(), is(false));
    assertThat(pathModel.getType().isUnknown(), is(false));
    assertThat(pathModel.getLocation().isEmbedded(), is(true));
    assertThat(pathModel.getLocation().isAny(), is(false));
    assertThat(pathModel.getLocation().isExternal(), is(false));
  }

  /**
   * Turns names into required immutable acting parameters, keeping list order; for example,
   * ["wsdlLocation", "service"] gives two required entries in that order. An empty list yields an
   * empty list.
   */
  private List<ActingParameterModel> asActingParameterModels(List<String> actingParameters) {
    return actingParameters.stream()
        .map(name -> new ImmutableActingParameterModel(name, true))
        .collect(toList());
  }

  /**
   * A required acting parameter whose extraction expression defaults to its name. Tests that need
   * a different expression re-stub it after creation.
   */
  private ActingParameterModel mockedActingParameterModel(String name) {
    ActingParameterModel actingParameterModel = mock(ActingParameterModel.class);
    when(actingParameterModel.getName()).thenReturn(name);
    when(actingParameterModel.getExtractionExpression()).thenReturn(name);
    when(actingParameterModel.isRequired()).thenReturn(true);
    return actingParameterModel;
  }

  /**
   * Gives the operation a single mocked output used for both output and attributes, so conversion
   * has non-null outputs. Tests add groups and providers as needed.
   */
  private OperationModel mockedOperationModel(String name) {
    OperationModel operationModel = mock(OperationModel.class);
    when(operationModel.getName()).thenReturn(name);
    OutputModel outputModel = mock(OutputModel.class);
    when(operationModel.getOutput()).thenReturn(outputModel);
    when(operationModel.getOutputAttributes()).thenReturn(outputModel);
    return operationModel;
  }

  /**
   * Stubs every parameter getter the conversion reads with neutral values: supported expressions,
   * behaviour role, the default DSL configuration, and empty display, layout, value provider,
   * stereotypes and deprecation. getModelProperty returns empty for any class, so no model
   * property is ever present unless a test re-stubs a specific lookup.
   */
  private ParameterModel mockedParameterModel(String name) {
    ParameterModel parameterModel = mock(ParameterModel.class);
    when(parameterModel.getName()).thenReturn(name);
    when(parameterModel.getExpressionSupport()).thenReturn(ExpressionSupport.SUPPORTED);
    when(parameterModel.getModelProperty(any())).thenReturn(empty());
    when(parameterModel.getDslConfiguration()).thenReturn(ParameterDslConfiguration.getDefaultInstance());
    when(parameterModel.getLayoutModel()).thenReturn(empty());
    when(parameterModel.getRole()).thenReturn(ParameterRole.BEHAVIOUR);
    when(parameterModel.getDisplayModel()).thenReturn(empty());
    when(parameterModel.getValueProviderModel()).thenReturn(empty());
    when(parameterModel.getAllowedStereotypes()).thenReturn(emptyList());
    when(parameterModel.getDeprecationModel()).thenReturn(empty());

    return parameterModel;
  }

  /**
   * Only the name is stubbed. Callers must stub getParameterModels themselves, or the group falls
   * back to Mockito's default empty list.
   */
  private ParameterGroupModel mockedParameterGroupModel(String name) {
    ParameterGroupModel parameterGroupModel = mock(ParameterGroupModel.class);
    when(parameterGroupModel.getName()).thenReturn(name);
    return parameterGroupModel;
  }

  /**
   * Uses the given id as both provider id and provider name, with no acting parameters, all-false
   * flags and part order 1. Multi-level tests re-stub the part order and parameters.
   */
  private FieldValueProviderModel mockedFieldValueProviderModel(String id, String targetSelector) {
    FieldValueProviderModel fieldValueProviderModel = mock(FieldValueProviderModel.class);
    when(fieldValueProviderModel.getParameters()).thenReturn(emptyList());
    when(fieldValueProviderModel.getProviderId()).thenReturn(id);
    when(fieldValueProviderModel.getProviderName()).thenReturn(id);
    when(fieldValueProviderModel.getTargetSelector()).thenReturn(targetSelector);
    when(fieldValueProviderModel.requiresConfiguration()).thenReturn(false);
    when(fieldValueProviderModel.requiresConnection()).thenReturn(false);
    when(fieldValueProviderModel.getPartOrder()).thenReturn(1);
    when(fieldValueProviderModel.isOpen()).thenReturn(false);
    return fieldValueProviderModel;
  }

  /**
   * A provider with the given id, no acting parameters and neither configuration nor connection
   * required. sampleDataProviderModel re-stubs the parameter list.
   */
  private SampleDataProviderModel mockedSampleDataProviderModel(String id) {
    SampleDataProviderModel sampleDataProviderModel = mock(SampleDataProviderModel.class);
    when(sampleDataProviderModel.getParameters()).thenReturn(emptyList());
    when(sampleDataProviderModel.getProviderId()).thenReturn(id);
    when(sampleDataProviderModel.requiresConfiguration()).thenReturn(false);
    when(sampleDataProviderModel.requiresConnection()).thenReturn(false);
    return sampleDataProviderModel;
  }

  /**
   * Returns a mutable one-element HashSet, unlike Collections.singleton, which is immutable, for
   * model arguments and stubs that take a Set.
   */
  private <T> Set<T> newHashSet(T model) {
    return new HashSet<>(Collections.singleton(model));
  }

}
