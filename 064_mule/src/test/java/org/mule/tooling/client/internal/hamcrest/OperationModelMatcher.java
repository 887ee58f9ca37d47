/*
 * Hamcrest matcher that checks a tooling-client OperationModel against the runtime OperationModel
 * it should mirror. The static from factory turns a runtime model into a matcher, and a null
 * runtime model gives a plain null matcher. matchesSafely compares the two models field by field
 * and hands nested parts (parameter groups, errors, output, stereotype, nested components and
 * others) to their own matchers. Each comparison passes a field label and the shared Description
 * to HamcrestUtils.validateThat, and the comparisons are chained so the first mismatch ends the
 * match.
 */
package org.mule.tooling.client.internal.hamcrest;

import static java.util.Optional.empty;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.collection.IsIterableContainingInOrder.contains;
import static org.hamcrest.core.IsEqual.equalTo;
import static org.hamcrest.core.IsNull.nullValue;
import static org.mule.tooling.client.internal.hamcrest.HamcrestUtils.validateThat;

import java.util.function.Function;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeDiagnosingMatcher;
import org.mule.runtime.extension.api.property.MetadataKeyIdModelProperty;
import org.mule.runtime.extension.api.property.TypeResolversInformationModelProperty;
import org.mule.tooling.client.api.extension.model.metadata.MetadataKeyIdModel;
import org.mule.tooling.client.api.extension.model.operation.OperationModel;

/**
 * Expected values come only from the wrapped runtime model, and the matcher keeps no other state.
 */
public class OperationModelMatcher extends TypeSafeDiagnosingMatcher<OperationModel> {

  /**
   * Runtime-side model that supplies every expected value. It is set once and is never null,
   * because from handles null before construction.
   */
  private final org.mule.runtime.api.meta.model.operation.OperationModel runtimeOperationModel;

  /**
   * A null runtime model means the client model is expected to be null too. In that case the plain
   * nullValue matcher is returned instead of an instance whose matchesSafely would dereference the
   * null field.
   */
  public static Matcher<OperationModel> from(org.mule.runtime.api.meta.model.operation.OperationModel runtimeOperationModel) {
    if (runtimeOperationModel == null) {
      return nullValue(OperationModel.class);
    }
    return new OperationModelMatcher(runtimeOperationModel);
  }

  private OperationModelMatcher(org.mule.runtime.api.meta.model.operation.OperationModel runtimeOperationModel) {
    this.runtimeOperationModel = runtimeOperationModel;
  }

  /**
   * Being a TypeSafeDiagnosingMatcher, a null or wrong-typed item fails before this method runs,
   * so item is never null here. The checks are joined with &&, so they run in the written order
   * and stop at the first false. For example, a runtime name of "read" against a client name of
   * "write" fails the name check, and no later field is compared or reported.
   */
  @Override
  protected boolean matchesSafely(OperationModel item, Description description) {
    // A collection that is empty at runtime must have size 0 on the client; otherwise contains
    // requires the same number of elements, in order, each matching its runtime counterpart. An
    // Optional present at runtime needs a present, matching client value, and a missing client
    // value yields false through orElse without calling validateThat. When absent at runtime, the
    // client Optional must equal empty(). Deprecation, sample data and type resolvers pass when
    // the client wrapper reports isEnabled false; otherwise a value missing at runtime requires a
    // null client value.
    return
        validateThat("name", item.getName(), equalTo(runtimeOperationModel.getName()), description) &&
        validateThat("description", item.getDescription(), equalTo(runtimeOperationModel.getDescription()), description) &&
        (
            runtimeOperationModel.getParameterGroupModels().isEmpty() ?
                validateThat("parameterGroupModels", item.getParameterGroupModels(), hasSize(0), description) :
                validateThat("parameterGroupModels", item.getParameterGroupModels(), contains(ParameterGroupMatcher.sFrom(runtimeOperationModel.getParameterGroupModels())), description)
        ) &&
        runtimeOperationModel.getDisplayModel()
            .map(rdm -> item.getDisplayModel()
                .map(dm -> validateThat("displayModel", dm, DisplayModelMatcher.from(rdm), description))
                .orElse(false))
            .orElseGet(
                () -> validateThat("displayModel", item.getDisplayModel(), equalTo(empty()), description)
            ) && validateThat("isBlocking", item.isBlocking(), equalTo(runtimeOperationModel.isBlocking()), description) &&
        (
            runtimeOperationModel.getErrorModels().isEmpty() ?
                validateThat("errorModels", item.getErrorModels(), hasSize(0), description) :
                validateThat("errorModels", item.getErrorModels(), contains(ErrorModelMatcher.sFrom(runtimeOperationModel.getErrorModels())), description)
        ) &&
        validateThat("output", item.getOutput(), OutputModelMatcher.from(runtimeOperationModel.getOutput()), description) &&
        validateThat("outputAttributes", item.getOutputAttributes(), OutputModelMatcher.from(runtimeOperationModel.getOutputAttributes()), description) &&
        validateThat("isTransactional", item.isTransactional(), equalTo(runtimeOperationModel.isTransactional()), description) &&
        validateThat("requiresConnection", item.requiresConnection(), equalTo(runtimeOperationModel.requiresConnection()), description) &&
        validateThat("supportsStreaming", item.supportsStreaming(), equalTo(runtimeOperationModel.supportsStreaming()), description) &&
        (
            runtimeOperationModel.getStereotype() == null ?
                validateThat("stereotype", item.getStereotype(), nullValue(), description) :
                validateThat("stereotype", item.getStereotype(), StereotypeMatcher.from(runtimeOperationModel.getStereotype()), description)
        ) &&
        (
            runtimeOperationModel.getNestedComponents().isEmpty() ?
                validateThat("nestedComponents", item.getNestedComponents(), hasSize(0), description) :
                validateThat("nestedComponents", item.getNestedComponents(), contains(NestableElementMatcher.sFrom(runtimeOperationModel.getNestedComponents())), description)
        ) &&
        (
            !item.getDeprecationModel().isEnabled() ||
                runtimeOperationModel.getDeprecationModel()
                    .map(rdp -> validateThat("deprecationModel", item.getDeprecationModel().get(), DeprecationModelMatcher.from(rdp), description))
                    .orElseGet(() -> validateThat("deprecationModel", item.getDeprecationModel().get(), nullValue(), description))
        ) &&
        (
            !item.getSampleDataProviderModel().isEnabled() ||
                runtimeOperationModel.getSampleDataProviderModel()
                    .map(rsdm -> validateThat("sampleDataProvider", item.getSampleDataProviderModel().get(), SampleDataMatcher.from(rsdm), description))
                    .orElseGet(() -> validateThat("sampleDataProvider", item.getSampleDataProviderModel().get(), nullValue(), description))
        ) &&
        validateThat("semanticTerms", item.getSemanticTerms(), equalTo(runtimeOperationModel.getSemanticTerms()), description) &&
        runtimeOperationModel.getModelProperty(MetadataKeyIdModelProperty.class)
            .map(rmki -> item.getMetadataKeyIdModel()
                .map((Function<MetadataKeyIdModel, Boolean>) mki -> validateThat("metadataKeyIdModel", mki, MetadataKeyIdMatcher.from(rmki), description))
                .orElse(false)
            )
            .orElseGet(
                () -> validateThat("metadataKeyIdModel", item.getMetadataKeyIdModel(), equalTo(empty()), description)
            ) && (
        !item.getTypeResolversInformationModel().isEnabled() ||
            runtimeOperationModel.getModelProperty(TypeResolversInformationModelProperty.class)
                .map(rmki -> validateThat("typeResolvers", item.getTypeResolversInformationModel().get(), TypeResolverInformationModelMatcher.from(rmki), description))
                .orElseGet(
                    () -> validateThat("typeResolvers", item.getTypeResolversInformationModel().get(), nullValue(), description)
                )
    );
  }

  /**
   * Appends the runtime model through appendValue, which Hamcrest prints as the expected side of a
   * failed assertion.
   */
  @Override
  public void describeTo(Description description) {
    description.appendText("OperationModel: ").appendValue(runtimeOperationModel);
  }
}
