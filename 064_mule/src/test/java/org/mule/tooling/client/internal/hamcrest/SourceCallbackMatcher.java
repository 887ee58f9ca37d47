/*
 * Checks that a tooling SourceCallbackModel agrees with the runtime SourceCallbackModel it
 * mirrors, comparing name, description, parameter groups and display model in that order. The from
 * factory returns a null matcher for a null runtime callback and otherwise wraps it. matchesSafely
 * chains HamcrestUtils.validateThat calls with &&, so the first failing check ends the comparison.
 */
package org.mule.tooling.client.internal.hamcrest;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.collection.IsIterableContainingInOrder.contains;
import static org.hamcrest.core.IsNull.nullValue;
import static org.mule.tooling.client.internal.hamcrest.HamcrestUtils.validateThat;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeDiagnosingMatcher;
import org.hamcrest.core.IsNull;
import org.mule.tooling.client.api.extension.model.source.SourceCallbackModel;

public class SourceCallbackMatcher extends TypeSafeDiagnosingMatcher<SourceCallbackModel> {

  private final org.mule.runtime.api.meta.model.source.SourceCallbackModel runtimeCallbackModel;

  /**
   * SourceModelMatcher calls this for the success, error and terminate callbacks. A null runtime
   * callback means the tooling callback must be null.
   */
  public static Matcher<SourceCallbackModel> from(org.mule.runtime.api.meta.model.source.SourceCallbackModel runtimeCallbackModel) {
    if (runtimeCallbackModel == null) {
      return IsNull.nullValue(SourceCallbackModel.class);
    }
    return new SourceCallbackMatcher(runtimeCallbackModel);
  }

  private SourceCallbackMatcher(org.mule.runtime.api.meta.model.source.SourceCallbackModel runtimeCallbackModel) {
    this.runtimeCallbackModel = runtimeCallbackModel;
  }

  @Override
  protected boolean matchesSafely(SourceCallbackModel item, Description mismatchDescription) {
    // For parameter groups, an empty runtime list needs an empty tooling list; otherwise contains
    // is applied over what ParameterGroupMatcher.sFrom returns, so count and order must match.
    // When the runtime display model is present, the tooling one must be present and pass
    // DisplayModelMatcher. A missing tooling display model makes this step false through
    // orElse(false), without calling validateThat.
    return validateThat("name", item.getName(), equalTo(runtimeCallbackModel.getName()), mismatchDescription) &&
        validateThat("description", item.getDescription(), equalTo(runtimeCallbackModel.getDescription()), mismatchDescription) &&
        (runtimeCallbackModel.getParameterGroupModels().isEmpty()
            ? validateThat("parameterGroupModels", item.getParameterGroupModels(), hasSize(0), mismatchDescription)
            : validateThat("parameterGroupModels", item.getParameterGroupModels(), contains(ParameterGroupMatcher.sFrom(runtimeCallbackModel.getParameterGroupModels())), mismatchDescription)) &&
        (boolean) runtimeCallbackModel.getDisplayModel()
            .map(rdm -> (boolean) item.getDisplayModel().map(dm -> validateThat("displayModel", dm, DisplayModelMatcher.from(rdm), mismatchDescription)).orElse(false))
            .orElseGet(() -> validateThat("displayModel", item.getDisplayModel(), nullValue(), mismatchDescription));
  }

  @Override
  public void describeTo(Description description) {
    description.appendText("SourceCallbackModel: ").appendValue(runtimeCallbackModel);
  }
}
