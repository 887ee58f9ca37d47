/*
 * Checks that a tooling SourceModel agrees with the runtime SourceModel it is derived from. Nested
 * parts go to the sibling matchers: parameter groups, display model, outputs, stereotype, the
 * three callbacks, errors, nested components, deprecation, sample data, type resolvers and
 * metadata key id. The from factory maps a null runtime model to a null matcher. Otherwise
 * matchesSafely evaluates one long && chain of HamcrestUtils.validateThat calls, so fields are
 * compared in source order and the first false result ends the comparison.
 */
package org.mule.tooling.client.internal.hamcrest;

import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.collection.IsIterableContainingInOrder.contains;
import static org.hamcrest.core.IsEqual.equalTo;
import static org.hamcrest.core.IsNull.nullValue;
import static org.mule.tooling.client.internal.hamcrest.HamcrestUtils.validateThat;

import java.util.Optional;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeDiagnosingMatcher;
import org.hamcrest.core.IsNull;
import org.mule.runtime.extension.api.property.MetadataKeyIdModelProperty;
import org.mule.runtime.extension.api.property.TypeResolversInformationModelProperty;
import org.mule.tooling.client.api.extension.model.source.SourceModel;

public class SourceModelMatcher extends TypeSafeDiagnosingMatcher<SourceModel> {

  private final org.mule.runtime.api.meta.model.source.SourceModel runtimeSourceModel;

  /**
   * A null runtime source model makes the matcher expect a null tooling model.
   */
  public static Matcher<SourceModel> from(org.mule.runtime.api.meta.model.source.SourceModel runtimeSourceModel) {
    if (runtimeSourceModel == null) {
      return IsNull.nullValue(SourceModel.class);
    }
    return new SourceModelMatcher(runtimeSourceModel);
  }

  private SourceModelMatcher(org.mule.runtime.api.meta.model.source.SourceModel runtimeSourceModel) {
    this.runtimeSourceModel = runtimeSourceModel;
  }

  /**
   * Two patterns recur in the chain. For lists, an empty runtime list requires an empty tooling
   * list; otherwise contains with the sibling sFrom result requires matching count and order. For
   * Optionals (display model, the three callbacks, metadata key id), a present runtime value
   * requires a present tooling value that passes the sibling matcher. An empty tooling Optional
   * then gives false via orElse(false), with no validateThat call. An absent runtime callback or
   * key id requires the tooling Optional to equal Optional.empty().
   */
  @Override
  protected boolean matchesSafely(SourceModel item, Description mismatchDescription) {
    // Fields read through a wrapper with isEnabled() (deprecation, sample data provider,
    // runsOnPrimaryNodeOnly, type resolvers) pass untouched when disabled, and get() is called
    // only when enabled. If a wrapper is enabled and the runtime side lacks the value, the tooling
    // value must be null. On the runtime side, the metadata key id and type resolvers are read as
    // model properties rather than through getters. A null runtime stereotype requires a null
    // tooling one; otherwise StereotypeMatcher is used.
    return validateThat("name", item.getName(), equalTo(runtimeSourceModel.getName()), mismatchDescription) &&
        validateThat("description", item.getDescription(), equalTo(runtimeSourceModel.getDescription()), mismatchDescription) &&
        (runtimeSourceModel.getParameterGroupModels().isEmpty()
            ? validateThat("parameterGroupModels", item.getParameterGroupModels(), hasSize(0), mismatchDescription)
            : validateThat("parameterGroupModels", item.getParameterGroupModels(), contains(ParameterGroupMatcher.sFrom(runtimeSourceModel.getParameterGroupModels())), mismatchDescription))

        &&
        (boolean) runtimeSourceModel.getDisplayModel()
            .map(rdm -> (boolean) item.getDisplayModel().map(dm -> validateThat("displayModel", dm, DisplayModelMatcher.from(rdm), mismatchDescription)).orElse(false))
            .orElseGet(() -> validateThat("displayModel", item.getDisplayModel(), nullValue(), mismatchDescription))

        && validateThat("output", item.getOutput(), OutputModelMatcher.from(runtimeSourceModel.getOutput()), mismatchDescription) &&
        validateThat("outputAttributes", item.getOutputAttributes(), OutputModelMatcher.from(runtimeSourceModel.getOutputAttributes()), mismatchDescription) &&
        validateThat("isTransactional", item.isTransactional(), equalTo(runtimeSourceModel.isTransactional()), mismatchDescription) &&
        validateThat("requiresConnection", item.requiresConnection(), equalTo(runtimeSourceModel.requiresConnection()), mismatchDescription) &&
        validateThat("supportsStreaming", item.supportsStreaming(), equalTo(runtimeSourceModel.supportsStreaming()), mismatchDescription) &&

        (runtimeSourceModel.getStereotype() == null
            ? validateThat("stereotype", item.getStereotype(), nullValue(), mismatchDescription)
            : validateThat("stereotype", item.getStereotype(), StereotypeMatcher.from(runtimeSourceModel.getStereotype()), mismatchDescription))
        && validateThat("hasResponse", item.hasResponse(), equalTo(runtimeSourceModel.hasResponse()), mismatchDescription) &&

        (boolean) runtimeSourceModel.getSuccessCallback()
            .map(rsc -> (boolean) item.getSuccessCallback().map(sc -> validateThat("successCallback", sc, SourceCallbackMatcher.from(rsc), mismatchDescription)).orElse(false))
            .orElseGet(() -> validateThat("successCallback", item.getSuccessCallback(), equalTo(Optional.empty()), mismatchDescription)) &&
        (boolean) runtimeSourceModel.getErrorCallback()
            .map(rsc -> (boolean) item.getErrorCallback().map(sc -> validateThat("errorCallback", sc, SourceCallbackMatcher.from(rsc), mismatchDescription)).orElse(false))
            .orElseGet(() -> validateThat("errorCallback", item.getErrorCallback(), equalTo(Optional.empty()), mismatchDescription)) &&
        (boolean) runtimeSourceModel.getTerminateCallback()
            .map(rsc -> (boolean) item.getTerminateCallback().map(sc -> validateThat("terminateCallback", sc, SourceCallbackMatcher.from(rsc), mismatchDescription)).orElse(false))
            .orElseGet(() -> validateThat("terminateCallback", item.getTerminateCallback(), equalTo(Optional.empty()), mismatchDescription)) &&

        (runtimeSourceModel.getErrorModels().isEmpty()
            ? validateThat("errorModels", item.getErrorModels(), hasSize(0), mismatchDescription)
            : validateThat("errorModels", item.getErrorModels(), contains(ErrorModelMatcher.sFrom(runtimeSourceModel.getErrorModels())), mismatchDescription)) &&
        (runtimeSourceModel.getNestedComponents().isEmpty()
            ? validateThat("nestedComponents", item.getNestedComponents(), hasSize(0), mismatchDescription)
            : validateThat("nestedComponents", item.getNestedComponents(), contains(NestableElementMatcher.sFrom(runtimeSourceModel.getNestedComponents())), mismatchDescription)) &&

        (!item.getDeprecationModel().isEnabled() ||
            (boolean) runtimeSourceModel.getDeprecationModel()
                .map(rdp -> validateThat("deprecationModel", item.getDeprecationModel().get(), DeprecationModelMatcher.from(rdp), mismatchDescription))
                .orElseGet(() -> validateThat("deprecationModel", item.getDeprecationModel().get(), nullValue(), mismatchDescription))) &&
        (!item.getSampleDataProviderModel().isEnabled() ||
            (boolean) runtimeSourceModel.getSampleDataProviderModel()
                .map(rsdm -> validateThat("sampleDataProvider", item.getSampleDataProviderModel().get(), SampleDataMatcher.from(rsdm), mismatchDescription))
                .orElseGet(() -> validateThat("sampleDataProvider", item.getSampleDataProviderModel().get(), nullValue(), mismatchDescription))) &&
        (!item.getRunsOnPrimaryNodeOnly().isEnabled() || validateThat("runsOnPrimaryNodeOnly", item.getRunsOnPrimaryNodeOnly().get(), equalTo(runtimeSourceModel.runsOnPrimaryNodeOnly()), mismatchDescription)) &&
        validateThat("semanticTerms", item.getSemanticTerms(), equalTo(runtimeSourceModel.getSemanticTerms()), mismatchDescription) &&
        (boolean) runtimeSourceModel.getModelProperty(MetadataKeyIdModelProperty.class)
            .map(rmki -> (boolean) item.getMetadataKeyIdModel().map(mki -> validateThat("metadataKeyIdModel", mki, MetadataKeyIdMatcher.from(rmki), mismatchDescription)).orElse(false))
            .orElseGet(() -> validateThat("metadataKeyIdModel", item.getMetadataKeyIdModel(), equalTo(Optional.empty()), mismatchDescription)) &&
        (!item.getTypeResolversInformationModel().isEnabled() ||
            (boolean) runtimeSourceModel.getModelProperty(TypeResolversInformationModelProperty.class)
                .map(rmki -> validateThat("typeResolvers", item.getTypeResolversInformationModel().get(), TypeResolverInformationModelMatcher.from(rmki), mismatchDescription))
                .orElseGet(() -> validateThat("typeResolvers", item.getTypeResolversInformationModel().get(), nullValue(), mismatchDescription)));

  }

  /**
   * Appends the runtime model with appendValue, which is what an assertion failure shows as the
   * expected value.
   */
  @Override
  public void describeTo(Description description) {
    description.appendText("SourceModel: ").appendValue(runtimeSourceModel);
  }
}
