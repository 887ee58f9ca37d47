/*
 * Hamcrest matcher comparing a tooling-client ParameterGroupModel with the runtime
 * ParameterGroupModel it mirrors. sFrom converts a runtime collection into an array of matchers,
 * one per group, for use with contains, as the operation matcher does for its parameter groups.
 * from builds a single matcher and maps a null runtime group to nullValue. matchesSafely compares
 * name, DSL visibility, description, display and layout models, exclusive-parameter sets and the
 * parameters themselves, handing the last two to their own matchers element by element.
 */
package org.mule.tooling.client.internal.hamcrest;

import static java.util.Optional.empty;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.collection.IsIterableContainingInOrder.contains;
import static org.hamcrest.core.IsEqual.equalTo;
import static org.mule.tooling.client.internal.hamcrest.HamcrestUtils.validateThat;

import java.util.Collection;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeDiagnosingMatcher;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;

public class ParameterGroupMatcher extends TypeSafeDiagnosingMatcher<ParameterGroupModel> {

  /**
   * Runtime group supplying the expected values. It is never null, because from returns nullValue
   * for null input.
   */
  private final org.mule.runtime.api.meta.model.parameter.ParameterGroupModel runtimeParameterGroupModel;

  /**
   * Keeps the runtime collection's iteration order, so a contains check built from the result
   * expects the client groups in that same order. An empty collection gives an empty array.
   */
  public static Matcher<ParameterGroupModel>[] sFrom(Collection<org.mule.runtime.api.meta.model.parameter.ParameterGroupModel> runtimeParameterGroupModels) {
    return runtimeParameterGroupModels
        .stream()
        .map(ParameterGroupMatcher::from)
        .toArray(ParameterGroupMatcher[]::new);
  }

  public static Matcher<ParameterGroupModel> from(org.mule.runtime.api.meta.model.parameter.ParameterGroupModel runtimeParameterGroupModel) {
    if (runtimeParameterGroupModel == null) {
      return nullValue(ParameterGroupModel.class);
    }
    return new ParameterGroupMatcher(runtimeParameterGroupModel);
  }

  private ParameterGroupMatcher(org.mule.runtime.api.meta.model.parameter.ParameterGroupModel runtimeParameterGroupModel) {
    this.runtimeParameterGroupModel = runtimeParameterGroupModel;
  }

  /**
   * Checks run in the written order and stop at the first false. Display and layout: present at
   * runtime requires a present, matching client value (an absent client value gives false via
   * orElse without reporting), and absent at runtime requires an empty client Optional.
   * Exclusive-parameter and parameter lists: empty at runtime requires size 0; otherwise contains
   * demands the same count, in order, each element matched by ExclusiveParameterMatcher or
   * ParameterModelMatcher respectively.
   */
  @Override
  protected boolean matchesSafely(ParameterGroupModel parameterGroupModel, Description description) {
    return
        validateThat("name", parameterGroupModel.getName(), equalTo(runtimeParameterGroupModel.getName()), description) &&
            validateThat("isShowInDSL", parameterGroupModel.isShowInDsl(), equalTo(runtimeParameterGroupModel.isShowInDsl()), description) &&
            validateThat("description", parameterGroupModel.getDescription(), equalTo(runtimeParameterGroupModel.getDescription()), description) &&
            runtimeParameterGroupModel.getDisplayModel()
                .map(
                    rdm -> parameterGroupModel.getDisplayModel().map(dm -> validateThat("displayModel", dm, DisplayModelMatcher.from(rdm), description))
                        .orElse(false)
                )
                .orElseGet(
                    () -> validateThat("displayModel", parameterGroupModel.getDisplayModel(), equalTo(empty()), description)
                ) &&
            runtimeParameterGroupModel.getLayoutModel()
                .map(
                    rlm -> parameterGroupModel.getLayoutModel().map(dm -> validateThat("layoutModel", dm, LayoutModelMatcher.from(rlm), description))
                        .orElse(false)
                )
                .orElseGet(
                    () -> validateThat("layoutModel", parameterGroupModel.getLayoutModel(), equalTo(empty()), description)
                ) &&
            (
                runtimeParameterGroupModel.getExclusiveParametersModels().isEmpty() ?
                    validateThat(
                        "exclusiveParameterModels",
                        parameterGroupModel.getExclusiveParametersModels(),
                        hasSize(0),
                        description
                    ) :
                    validateThat(
                        "exclusiveParameterModels",
                        parameterGroupModel.getExclusiveParametersModels(),
                        contains(ExclusiveParameterMatcher.sFrom(runtimeParameterGroupModel.getExclusiveParametersModels())),
                        description
                    )
            ) &&
            (
                runtimeParameterGroupModel.getParameterModels().isEmpty() ?
                    validateThat(
                        "parameterModels",
                        parameterGroupModel.getParameterModels(),
                        hasSize(0),
                        description
                    ) :
                    validateThat(
                        "parameterModels",
                        parameterGroupModel.getParameterModels(),
                        contains(ParameterModelMatcher.sFrom(runtimeParameterGroupModel.getParameterModels())),
                        description
                    )
            );
  }

  /**
   * Appends the runtime group via appendValue as the expected side of a failure message.
   */
  @Override
  public void describeTo(Description description) {
    description.appendText("ParameterGroupModel: ").appendValue(runtimeParameterGroupModel);
  }
}
