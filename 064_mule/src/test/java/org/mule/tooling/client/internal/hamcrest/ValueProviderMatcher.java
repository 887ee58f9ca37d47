/*
 * Generic matcher that compares a tooling ValueProviderModel, or subtype T, with a runtime
 * ValueProviderModel, or subtype R. The runtime model sits in a protected field and the
 * constructor is protected, so a subclass can reuse matchesSafely; from creates a plain instance.
 * Plain fields are compared with equalTo. The provider id and parameter models are checked only
 * when the tooling wrapper reports isEnabled().
 */
package org.mule.tooling.client.internal.hamcrest;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.collection.IsIterableContainingInOrder.contains;
import static org.mule.tooling.client.internal.hamcrest.HamcrestUtils.validateThat;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeDiagnosingMatcher;
import org.mule.tooling.client.api.extension.model.value.ValueProviderModel;

public class ValueProviderMatcher<T extends ValueProviderModel, R extends org.mule.runtime.api.meta.model.parameter.ValueProviderModel> extends TypeSafeDiagnosingMatcher<T> {

  protected final R runtimeValueProviderModel;

  /**
   * The runtime model must be non-null: there is no null guard here, and matchesSafely calls its
   * getters directly.
   */
  public static <T extends ValueProviderModel, R extends org.mule.runtime.api.meta.model.parameter.ValueProviderModel> Matcher<T> from(R runtimeValueProviderModel) {
    return new ValueProviderMatcher<T, R>(runtimeValueProviderModel);
  }

  protected ValueProviderMatcher(R runtimeValueProviderModel) {
    this.runtimeValueProviderModel = runtimeValueProviderModel;
  }

  @Override
  protected boolean matchesSafely(ValueProviderModel valueProviderModel, Description mismatchDescription) {
    // Checks run in order and stop at the first false. A disabled providerId or parameters wrapper
    // counts as a pass without calling get(). When parameters are enabled, an empty runtime list
    // needs an empty tooling list. Otherwise contains is applied over what
    // ActingParameterMatcher.sFrom returns, so count and order must agree.
    return validateThat("requiresConfiguration", valueProviderModel.requiresConfiguration(), equalTo(runtimeValueProviderModel.requiresConfiguration()), mismatchDescription) &&
        validateThat("requiresConnection", valueProviderModel.requiresConnection(), equalTo(runtimeValueProviderModel.requiresConnection()), mismatchDescription) &&
        validateThat("isOpen", valueProviderModel.isOpen(), equalTo(runtimeValueProviderModel.isOpen()), mismatchDescription) &&
        validateThat("partOrder", valueProviderModel.getPartOrder(), equalTo(runtimeValueProviderModel.getPartOrder()), mismatchDescription) &&
        validateThat("actingParameters", valueProviderModel.getActingParameters(), equalTo(runtimeValueProviderModel.getActingParameters()), mismatchDescription) &&
        validateThat("providerName", valueProviderModel.getProviderName(), equalTo(runtimeValueProviderModel.getProviderName()), mismatchDescription) &&
        (!valueProviderModel.getProviderId().isEnabled() || validateThat("providerId", valueProviderModel.getProviderId().get(), equalTo(runtimeValueProviderModel.getProviderId()), mismatchDescription)) &&

        (!valueProviderModel.getParameters().isEnabled() ||
            (runtimeValueProviderModel.getParameters().isEmpty()
                ? validateThat("actingParameterModels", valueProviderModel.getParameters().get(), hasSize(0), mismatchDescription)
                : validateThat("ActingParameterModels", valueProviderModel.getParameters().get(), contains(ActingParameterMatcher.sFrom(runtimeValueProviderModel.getParameters())), mismatchDescription)));
  }

  @Override
  public void describeTo(Description description) {
    description.appendText("ValueProviderModel: ").appendValue(runtimeValueProviderModel);
  }
}
