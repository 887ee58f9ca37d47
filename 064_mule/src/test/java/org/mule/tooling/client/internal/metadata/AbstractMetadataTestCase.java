/*
 * Builds fixed Mule extension model objects for metadata tests to feed into code under test or
 * compare against. Field initializers create the shared display, layout, type, stereotype, value
 * provider and DSL pieces. The JUnit before() hook then assembles parameter, output, error and
 * nested-route models from those pieces. Subclasses call getOperationModel or getSourceModel with
 * their own parameter and output models. Both builders wrap those inputs in one "General"
 * parameter group and read fields set in before(), so they only work after it has run.
 */
package org.mule.tooling.client.internal.metadata;

import static com.google.common.collect.ImmutableList.of;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptySet;
import static org.mule.metadata.api.model.MetadataFormat.JAVA;
import static org.mule.runtime.api.meta.ExpressionSupport.REQUIRED;
import static org.mule.runtime.api.meta.model.ComponentVisibility.PUBLIC;
import static org.mule.runtime.api.meta.model.operation.ExecutionType.BLOCKING;
import static org.mule.runtime.api.meta.model.parameter.ParameterRole.CONTENT;

import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.impl.DefaultStringType;
import org.mule.runtime.api.meta.model.ModelProperty;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.ParameterDslConfiguration;
import org.mule.runtime.api.meta.model.deprecated.DeprecationModel;
import org.mule.runtime.api.meta.model.display.DisplayModel;
import org.mule.runtime.api.meta.model.display.LayoutModel;
import org.mule.runtime.api.meta.model.error.ErrorModel;
import org.mule.runtime.api.meta.model.error.ImmutableErrorModel;
import org.mule.runtime.api.meta.model.nested.NestableElementModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.parameter.ActingParameterModel;
import org.mule.runtime.api.meta.model.parameter.ExclusiveParametersModel;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ValueProviderModel;
import org.mule.runtime.api.meta.model.source.SourceCallbackModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.meta.model.stereotype.ImmutableStereotypeModel;
import org.mule.runtime.api.meta.model.stereotype.StereotypeModel;
import org.mule.runtime.extension.api.model.ImmutableOutputModel;
import org.mule.runtime.extension.api.model.deprecated.ImmutableDeprecationModel;
import org.mule.runtime.extension.api.model.nested.ImmutableNestedRouteModel;
import org.mule.runtime.extension.api.model.operation.ImmutableOperationModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableActingParameterModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableExclusiveParametersModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterGroupModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterModel;
import org.mule.runtime.extension.api.model.source.ImmutableSourceCallbackModel;
import org.mule.runtime.extension.api.model.source.ImmutableSourceModel;
import org.mule.runtime.extension.api.property.ClassLoaderModelProperty;

public abstract class AbstractMetadataTestCase {

    /**
     * Protected, so subclasses see the exact names and descriptions the built models carry.
     */
    protected static final String OPERATION_MODEL_NAME = "create";
    protected static final String OPERATION_MODEL_DESCRIPTION = "Creates an Entity";

    protected static final String SOURCE_MODEL_NAME = "list";
    protected static final String SOURCE_MODEL_DESCRIPTION = "list entities";

    protected static final String GENERAL_PARAMETER_GROUP_MODEL_NAME = "General";
    protected static final String GENERAL_PARAMETER_GROUP_MODEL_DESCRIPTION = "General Tab";

    /**
     * One name and description are used for all three source callbacks built in getSourceModel.
     */
    protected static final String TERMINATE_CALLBACK_MODEL_NAME = "terminateCallbackModelName";
    protected static final String TERMINATE_CALLBACK_MODEL_DESCRIPTION = "terminateCallbackModelName description";

    protected static final String STATIC_PARAMETER_MODEL_NAME = "staticParam";
    /**
     * Each parameter description is its name plus a suffix, for example "staticParam description".
     */
    protected static final String STATIC_PARAMETER_MODEL_DESCRIPTION = STATIC_PARAMETER_MODEL_NAME + " description";

    protected static final String DYNAMIC_PARAMETER_MODEL_NAME = "dynamicParam";
    protected static final String DYNAMIC_PARAMETER_MODEL_DESCRIPTION = DYNAMIC_PARAMETER_MODEL_NAME + " description";

    protected static final String STATIC_OUTPUT_MODEL_DESCRIPTION = "staticOutput description";
    protected static final String DYNAMIC_OUTPUT_MODEL_DESCRIPTION = "dynamicOutput description";

    protected static final String DEFAULT_VALUE = "defaultValue";

    /**
     * These four fields and the errors and nestedComponents fields stay null until before()
     * assigns them.
     */
    protected ParameterModel staticParameterModel;
    protected ParameterModel dynamicParameterModel;
    protected OutputModel staticOutputModel;
    protected OutputModel dynamicOutputModel;
    /**
     * The same display model is attached to the parameters, groups, callbacks, nested route,
     * operation and source.
     */
    protected DisplayModel displayModel = DisplayModel.builder()
            .displayName("displayName")
            .build();
    protected LayoutModel layoutModel = LayoutModel.builder()
            .tabName("advanced")
            .build();
    /**
     * getClass() resolves to the concrete subclass at run time, so the recorded class loader is
     * the one that loaded the running test class. The same set goes to parameters, outputs,
     * groups, callbacks, the nested route, the operation and the source, but not to the error
     * model.
     */
    protected Set<ModelProperty> modelProperties = ImmutableSet.<ModelProperty>builder()
            .add(new ClassLoaderModelProperty(getClass().getClassLoader()))
            .build();
    protected DeprecationModel deprecationModel = new ImmutableDeprecationModel("message", "1.0", "2.0");
    /**
     * Used as the type of both parameter models and both output models.
     */
    protected DefaultStringType stringType = new BaseTypeBuilder(JAVA).stringType().build();
    protected ObjectType objectType = new BaseTypeBuilder(JAVA).objectType().build();
    protected StereotypeModel stereotype = new ImmutableStereotypeModel("name", "namespace", null);
    /**
     * Its acting parameters come from from(), which turns the single name "param" into one acting
     * parameter model.
     */
    protected ValueProviderModel valueProviderModel = new ValueProviderModel(from(of("param")), true, true, true, 0, "providerName", "providerId");
    protected ParameterDslConfiguration parameterDslConfiguration = ParameterDslConfiguration.builder()
            .allowsInlineDefinition(true)
            .allowsReferences(true)
            .allowTopLevelDefinition(true)
            .build();
    protected Set<ErrorModel> errors;
    /**
     * A single exclusive set naming "timeout", reused by every parameter group this class builds.
     */
    protected List<ExclusiveParametersModel> exclusiveParameterModels = of(new ImmutableExclusiveParametersModel(ImmutableSet.of("timeout"), true));
    protected List<NestableElementModel> nestedComponents;

    /**
     * JUnit runs this before each test, so each test gets newly built parameter, output, error and
     * nested models instead of sharing instances with earlier tests.
     */
    @Before
    public void before() {
        // The static and dynamic parameter models differ only in name, description and the fourth
        // argument, which is false here and true below. Both use DEFAULT_VALUE, REQUIRED
        // expression support and the CONTENT role.
        staticParameterModel = new ImmutableParameterModel(STATIC_PARAMETER_MODEL_NAME, STATIC_PARAMETER_MODEL_DESCRIPTION, stringType, false, true, true, REQUIRED, DEFAULT_VALUE, CONTENT, parameterDslConfiguration, displayModel, layoutModel, valueProviderModel, of(stereotype), modelProperties);
        dynamicParameterModel = new ImmutableParameterModel(DYNAMIC_PARAMETER_MODEL_NAME, DYNAMIC_PARAMETER_MODEL_DESCRIPTION, stringType, true, true, true, REQUIRED, DEFAULT_VALUE, CONTENT, parameterDslConfiguration, displayModel, layoutModel, valueProviderModel, of(stereotype), modelProperties);
        // The two output models likewise differ only in description and the third argument, false
        // for static and true for dynamic.
        staticOutputModel = new ImmutableOutputModel(STATIC_OUTPUT_MODEL_DESCRIPTION, stringType, false, modelProperties);
        dynamicOutputModel = new ImmutableOutputModel(DYNAMIC_OUTPUT_MODEL_DESCRIPTION, stringType, true, modelProperties);
        // A single error model, shared by the operation and the source.
        errors = ImmutableSet.of(new ImmutableErrorModel("type", "namespace", true, null));
        // One public nested route with empty lists for its child components.
        nestedComponents = of(new ImmutableNestedRouteModel("name", "description", emptyList(), displayModel, 0, 1, emptyList(), PUBLIC, modelProperties));
    }

    /**
     * Puts inputParameterModels into one General group and builds the operation named "create"
     * with the given output and attributes models. It adds the shared display, errors, stereotype,
     * nested route and deprecation models. A new model is built on every call, so two calls with
     * the same arguments give separate but equal-content objects.
     */
    protected OperationModel getOperationModel(List<ParameterModel> inputParameterModels, OutputModel outputModel, OutputModel outputAttributesModel){
        List<ParameterGroupModel> parameterGroupModels = of(new ImmutableParameterGroupModel(GENERAL_PARAMETER_GROUP_MODEL_NAME, GENERAL_PARAMETER_GROUP_MODEL_DESCRIPTION, inputParameterModels, exclusiveParameterModels, true, displayModel, layoutModel, modelProperties));
        return new ImmutableOperationModel(OPERATION_MODEL_NAME, OPERATION_MODEL_DESCRIPTION, parameterGroupModels, nestedComponents, outputModel, outputAttributesModel, true, BLOCKING, true, true, true, displayModel, errors, stereotype, PUBLIC, modelProperties, emptySet(), deprecationModel);
    }

    /**
     * Builds the "list" source, whose own group is formed just like the one in getOperationModel
     * from the caller's parameters.
     */
    protected SourceModel getSourceModel(List<ParameterModel> inputParameterModels, OutputModel outputModel, OutputModel outputAttributesModel){
        List<ParameterGroupModel> parameterGroupModels = of(new ImmutableParameterGroupModel(GENERAL_PARAMETER_GROUP_MODEL_NAME, GENERAL_PARAMETER_GROUP_MODEL_DESCRIPTION, inputParameterModels, exclusiveParameterModels, true, displayModel, layoutModel, modelProperties));
        // All three callbacks are built from identical arguments. Each holds one General group
        // containing only staticParameterModel, so before() must have set that field. Example: a
        // test passing of(dynamicParameterModel) gets the dynamic parameter in the source's own
        // group, but the static one in each callback.
        Optional<SourceCallbackModel> successCallbackModel = Optional.of(new ImmutableSourceCallbackModel(TERMINATE_CALLBACK_MODEL_NAME, TERMINATE_CALLBACK_MODEL_DESCRIPTION, of(new ImmutableParameterGroupModel(GENERAL_PARAMETER_GROUP_MODEL_NAME, GENERAL_PARAMETER_GROUP_MODEL_DESCRIPTION, of(staticParameterModel), exclusiveParameterModels, true, displayModel, layoutModel, modelProperties)), displayModel, modelProperties));
        Optional<SourceCallbackModel> errorCallbackModel = Optional.of(new ImmutableSourceCallbackModel(TERMINATE_CALLBACK_MODEL_NAME, TERMINATE_CALLBACK_MODEL_DESCRIPTION, of(new ImmutableParameterGroupModel(GENERAL_PARAMETER_GROUP_MODEL_NAME, GENERAL_PARAMETER_GROUP_MODEL_DESCRIPTION, of(staticParameterModel), exclusiveParameterModels, true, displayModel, layoutModel, modelProperties)), displayModel, modelProperties));
        Optional<SourceCallbackModel> terminateCallbackModel = Optional.of(new ImmutableSourceCallbackModel(TERMINATE_CALLBACK_MODEL_NAME, TERMINATE_CALLBACK_MODEL_DESCRIPTION, of(new ImmutableParameterGroupModel(GENERAL_PARAMETER_GROUP_MODEL_NAME, GENERAL_PARAMETER_GROUP_MODEL_DESCRIPTION, of(staticParameterModel), exclusiveParameterModels, true, displayModel, layoutModel, modelProperties)), displayModel, modelProperties));

        // The same output, attributes, nested route, error, stereotype and deprecation models are
        // passed as in getOperationModel, so an operation and a source built from equal inputs
        // share those parts.
        return new ImmutableSourceModel(SOURCE_MODEL_NAME, SOURCE_MODEL_DESCRIPTION, true, true, parameterGroupModels, nestedComponents, outputModel, outputAttributesModel, successCallbackModel, errorCallbackModel, terminateCallbackModel, true, true, true, displayModel, stereotype, errors, PUBLIC, modelProperties, emptySet(), deprecationModel);
    }

    /**
     * Maps each name, in list order, to an acting parameter model whose second argument is true.
     * An empty list gives an empty result.
     */
    private List<ActingParameterModel> from(List<String> actingParameters) {
        return actingParameters.stream().map(name -> new ImmutableActingParameterModel(name, true)).collect(Collectors.toList());
    }
}
