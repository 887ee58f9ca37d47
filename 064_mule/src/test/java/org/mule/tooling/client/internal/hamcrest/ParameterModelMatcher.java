/*
 * Hamcrest matcher comparing a tooling-client ParameterModel with the runtime ParameterModel it
 * mirrors; the group matcher uses it element by element through sFrom. matchesSafely compares
 * plain attributes directly and hands expression support, role, DSL configuration, display,
 * layout, value provider, stereotypes, deprecation, field value providers and metadata key parts
 * to dedicated matchers. It also maps several runtime model properties onto their client
 * counterparts. The comparisons share the Description passed to HamcrestUtils.validateThat under a
 * field label, and are chained so the first mismatch ends the match.
 */
package org.mule.tooling.client.internal.hamcrest;

import static java.util.Optional.empty;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.collection.IsIterableContainingInOrder.contains;
import static org.hamcrest.core.IsEqual.equalTo;
import static org.mule.tooling.client.internal.hamcrest.HamcrestUtils.validateThat;

import java.util.Collection;

import org.hamcrest.CoreMatchers;
import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeDiagnosingMatcher;
import org.mule.runtime.extension.api.property.DefaultImplementingTypeModelProperty;
import org.mule.runtime.extension.api.property.InfrastructureParameterModelProperty;
import org.mule.runtime.extension.api.property.MetadataKeyPartModelProperty;
import org.mule.runtime.extension.api.property.QNameModelProperty;
import org.mule.tooling.client.api.extension.model.metadata.MetadataKeyPartModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterModel;
import org.mule.tooling.client.api.extension.model.property.DefaultImplementingTypeModel;
import org.mule.tooling.client.api.extension.model.property.InfrastructureParameterModel;
import org.mule.tooling.client.api.extension.model.property.QNameModel;

/**
 * Runtime model properties are looked up with getModelProperty by class. For metadata key part,
 * QName, infrastructure parameter and default implementing type, a property found at runtime
 * requires the matching client model to be present with an equal key value (getValue, getSequence
 * or value()). A property missing at runtime requires the client Optional to be empty.
 */
public class ParameterModelMatcher extends TypeSafeDiagnosingMatcher<ParameterModel> {

  /**
   * Runtime parameter supplying every expected value. It is never null, since from returns
   * nullValue for null input instead of constructing this class.
   */
  private final org.mule.runtime.api.meta.model.parameter.ParameterModel runtimeParameterModel;

  /**
   * Produces one matcher per runtime parameter in iteration order, ready for contains, which then
   * needs the client list in that same order. An empty collection gives an empty array.
   */
  public static Matcher<ParameterModel>[] sFrom(Collection<org.mule.runtime.api.meta.model.parameter.ParameterModel> runtimeParameterModels) {
    return runtimeParameterModels.stream().map(ParameterModelMatcher::from).toArray(ParameterModelMatcher[]::new);
  }

  /**
   * A null runtime parameter yields nullValue, so a null client parameter is expected. Otherwise a
   * new matcher wraps the runtime parameter.
   */
  public static Matcher<ParameterModel> from(org.mule.runtime.api.meta.model.parameter.ParameterModel runtimeParameterModel) {
    if (runtimeParameterModel == null) {
      return nullValue(ParameterModel.class);
    }
    return new ParameterModelMatcher(runtimeParameterModel);
  }

  private ParameterModelMatcher(org.mule.runtime.api.meta.model.parameter.ParameterModel runtimeParameterModel) {
    this.runtimeParameterModel = runtimeParameterModel;
  }

  /**
   * TypeSafeDiagnosingMatcher rejects a null or wrong-typed item before this runs. The && chain
   * evaluates in the written order and stops at the first false, so only the first differing field
   * is checked and reported. For example, if the runtime parameter is required and the client one
   * is not, isRequired fails and name is never compared. The type is compared with equalTo against
   * the runtime type object, so the result rests on that type's equals.
   */
  @Override
  protected boolean matchesSafely(ParameterModel parameterModel, Description description) {
    // An Optional model present at runtime needs a present, matching client value; a missing
    // client value gives false through orElse with no validateThat call. When absent at runtime,
    // the client Optional must equal empty(). Stereotype and field value provider lists that are
    // empty at runtime need client size 0; otherwise they need the same count in the same order,
    // each element matched. Deprecation and isComponentId pass when the client wrapper reports
    // isEnabled false. When enabled, a deprecation missing at runtime needs a null client value.
    // Semantic terms are compared last, with equalTo.
    return
        validateThat("isRequired", parameterModel.isRequired(), CoreMatchers.equalTo(runtimeParameterModel.isRequired()), description) &&
            validateThat("name", parameterModel.getName(), CoreMatchers.equalTo(runtimeParameterModel.getName()), description) &&
            validateThat("description", parameterModel.getDescription(), CoreMatchers.equalTo(runtimeParameterModel.getDescription()), description) &&
            runtimeParameterModel.getDisplayModel()
                .map(
                    rdp -> parameterModel.getDisplayModel().map(dm -> validateThat("displayModel", dm, DisplayModelMatcher.from(rdp), description))
                        .orElse(false)
                )
                .orElseGet(
                    () -> validateThat("displayModel", parameterModel.getDisplayModel(), CoreMatchers.equalTo(empty()), description)
                ) &&
            validateThat("type", parameterModel.getType(), CoreMatchers.equalTo(runtimeParameterModel.getType()), description) &&
            validateThat("hasDynamicType", parameterModel.hasDynamicType(), CoreMatchers.equalTo(runtimeParameterModel.hasDynamicType()), description) &&
            validateThat("isOverrideFromConfig", parameterModel.isOverrideFromConfig(), CoreMatchers.equalTo(runtimeParameterModel.isOverrideFromConfig()), description) &&
            validateThat("expressionSupport", parameterModel.getExpressionSupport(), ExpressionSupportMatcher.from(runtimeParameterModel.getExpressionSupport()), description) &&
            validateThat("defaultValue", parameterModel.getDefaultValue(), CoreMatchers.equalTo(runtimeParameterModel.getDefaultValue()), description) &&
            validateThat("role", parameterModel.getRole(), ParameterRoleMatcher.from(runtimeParameterModel.getRole()), description) &&
            validateThat("dslConfiguration", parameterModel.getDslConfiguration(), ParameterDslConfigurationMatcher.from(runtimeParameterModel.getDslConfiguration()), description) &&
            runtimeParameterModel.getLayoutModel()
                .map(
                    rlm -> parameterModel.getLayoutModel().map(lm -> validateThat("layoutModel", lm, LayoutModelMatcher.from(rlm), description))
                        .orElse(false)
                )
                .orElseGet(
                    () -> validateThat("layoutModel", parameterModel.getLayoutModel(), CoreMatchers.equalTo(empty()), description)
                ) &&
            runtimeParameterModel.getValueProviderModel()
                .map(
                    rvpm -> parameterModel.getValueProviderModel().map(vpm -> validateThat("valueProviderModel", vpm, ValueProviderMatcher.from(rvpm), description))
                        .orElse(false)
                )
                .orElseGet(
                    () -> validateThat("valueProviderModel", parameterModel.getValueProviderModel(), CoreMatchers.equalTo(empty()), description)
                ) && (
            runtimeParameterModel.getAllowedStereotypes().isEmpty() ?
                validateThat("allowedStereotypes", parameterModel.getAllowedStereotypes(), hasSize(0), description) :
                validateThat(
                    "allowedStereotypes",
                    parameterModel.getAllowedStereotypes(),
                    contains(StereotypeMatcher.sFrom(runtimeParameterModel.getAllowedStereotypes())),
                    description
                )
        ) && (
            !parameterModel.getDeprecationModel().isEnabled() ||
                runtimeParameterModel.getDeprecationModel()
                    .map(rdm -> validateThat("deprecationModel", parameterModel.getDeprecationModel().get(), DeprecationModelMatcher.from(rdm), description))
                    .orElseGet(() -> validateThat("deprecationModel", parameterModel.getDeprecationModel().get(), nullValue(), description))
        ) && (
            !parameterModel.isComponentId().isEnabled() ||
                validateThat("isComponentId", parameterModel.isComponentId().get(), CoreMatchers.equalTo(runtimeParameterModel.isComponentId()), description)
        ) && (
            runtimeParameterModel.getFieldValueProviderModels().isEmpty() ?
                validateThat("fieldValueProviderModels", parameterModel.getFieldValueProviderModels(), hasSize(0), description) :
                validateThat(
                    "fieldValueProviderModels",
                    parameterModel.getFieldValueProviderModels(),
                    contains(FieldValueProviderMatcher.sFrom(runtimeParameterModel.getFieldValueProviderModels())),
                    description
                )
        ) &&
            runtimeParameterModel.<MetadataKeyPartModelProperty>getModelProperty(MetadataKeyPartModelProperty.class)
                .map(mp -> parameterModel.getMetadataKeyPartModel().map((MetadataKeyPartModel m) -> validateThat(
                        "metadataKeyPartModel", m, MetadataKeyPartMatcher.from(mp), description)
                    ).orElse(false)
                )
                .orElseGet(() -> validateThat(
                    "metadataKeyPartModel", parameterModel.getMetadataKeyPartModel(), CoreMatchers.equalTo(empty()), description
                ))
                &&
            runtimeParameterModel.<QNameModelProperty>getModelProperty(QNameModelProperty.class)
                .map(qmp -> parameterModel.getQNameModel().map((QNameModel q) -> validateThat(
                        "qName", q.getValue(), CoreMatchers.equalTo(qmp.getValue()), description)
                    ).orElse(false)
                )
                .orElseGet(() -> validateThat(
                    "qName", parameterModel.getQNameModel(), CoreMatchers.equalTo(empty()), description
                ))
                &&
            runtimeParameterModel.<InfrastructureParameterModelProperty>getModelProperty(InfrastructureParameterModelProperty.class)
                .map(imp -> parameterModel.getInfrastructureParameterModel().map((InfrastructureParameterModel i) -> validateThat(
                        "infrastructureParameterModelSequence", i.getSequence(), CoreMatchers.equalTo(imp.getSequence()), description)
                    ).orElse(false)
                )
                .orElseGet(() -> validateThat(
                    "infrastructureParameterModelSequence", parameterModel.getInfrastructureParameterModel(), CoreMatchers.equalTo(empty()), description
                ))
                &&
            runtimeParameterModel.<DefaultImplementingTypeModelProperty>getModelProperty(DefaultImplementingTypeModelProperty.class)
                .map(dmp -> parameterModel.getDefaultImplementingTypeModel().map((DefaultImplementingTypeModel d) -> validateThat(
                        "defaultImplementingType", d.value(), CoreMatchers.equalTo(dmp.value()), description)
                    ).orElse(false)
                )
                .orElseGet(() -> validateThat(
                    "defaultImplementingType", parameterModel.getDefaultImplementingTypeModel(), CoreMatchers.equalTo(empty()), description
                ))
                &&
            validateThat("semanticTerms", parameterModel.getSemanticTerms(), equalTo(runtimeParameterModel.getSemanticTerms()), description);
  }

  /**
   * Appends the runtime parameter via appendValue as the expected side of a Hamcrest failure
   * message.
   */
  @Override
  public void describeTo(Description description) {
    description.appendText("ParameterModel: ").appendValue(runtimeParameterModel);
  }
}
