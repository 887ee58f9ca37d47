/*
 * Checks, field by field, that a tooling-side SampleDataProviderModel agrees with the runtime
 * SampleDataProviderModel it is built from. The from factory returns either a plain null matcher
 * or an instance of this class, which stores the runtime model as the expected value.
 * matchesSafely then runs one short-circuit && chain of HamcrestUtils.validateThat calls. Each
 * call gets a field label, the tooling value and a matcher built from the runtime value, and
 * describeTo prints that runtime model.
 */
package org.mule.tooling.client.internal.hamcrest;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.collection.IsIterableContainingInOrder.contains;
import static org.mule.tooling.client.internal.hamcrest.HamcrestUtils.validateThat;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeDiagnosingMatcher;
import org.mule.tooling.client.api.extension.model.data.sample.SampleDataProviderModel;

public class SampleDataMatcher extends TypeSafeDiagnosingMatcher<SampleDataProviderModel> {

  private final org.mule.runtime.api.meta.model.data.sample.SampleDataProviderModel runtimeModel;

  /**
   * A null runtime model yields nullValue, so the tooling model under test must also be null. The
   * private constructor means callers can only get an instance through this path.
   */
  public static Matcher<SampleDataProviderModel> from(org.mule.runtime.api.meta.model.data.sample.SampleDataProviderModel runtimeModel) {
    if (runtimeModel == null) {
      return nullValue(SampleDataProviderModel.class);
    }

    return new SampleDataMatcher(runtimeModel);
  }

  private SampleDataMatcher(org.mule.runtime.api.meta.model.data.sample.SampleDataProviderModel runtimeModel) {
    this.runtimeModel = runtimeModel;
  }

  @Override
  protected boolean matchesSafely(SampleDataProviderModel item, Description mismatchDescription) {
    // The checks stop at the first false result. For acting parameters, an empty runtime list
    // requires an empty tooling list. A non-empty one is checked with contains over what
    // ActingParameterMatcher.sFrom returns for the runtime list, so element count and order must
    // agree.
    return validateThat("requiresConfiguration", item.requiresConfiguration(), equalTo(runtimeModel.requiresConfiguration()), mismatchDescription) &&
        validateThat("requiresConnection", item.requiresConnection(), equalTo(runtimeModel.requiresConnection()), mismatchDescription) &&
        validateThat("providerId", item.getProviderId(), equalTo(runtimeModel.getProviderId()), mismatchDescription) &&
        (runtimeModel.getParameters().isEmpty()
            ? validateThat("actingParameterModels", item.getParameters(), hasSize(0), mismatchDescription)
            : validateThat("ActingParameterModels", item.getParameters(), contains(ActingParameterMatcher.sFrom(runtimeModel.getParameters())), mismatchDescription));
  }

  @Override
  public void describeTo(Description description) {
    description.appendText("SampleDataProviderModel: ").appendValue(runtimeModel);
  }
}
