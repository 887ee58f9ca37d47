/*
 * Compares a tooling TypeResolversInformationModel with the runtime
 * TypeResolversInformationModelProperty. It checks the category name, the output, attributes and
 * keys resolvers, and the per-parameter resolvers. The from factory turns a null runtime property
 * into a null matcher. Otherwise matchesSafely walks the fields in one && chain of
 * HamcrestUtils.validateThat calls and hands each resolver to ResolverInformationMatcher.
 */
package org.mule.tooling.client.internal.hamcrest;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.mule.tooling.client.internal.hamcrest.HamcrestUtils.validateThat;

import java.util.Optional;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeDiagnosingMatcher;
import org.mule.runtime.extension.api.property.TypeResolversInformationModelProperty;
import org.mule.tooling.client.api.extension.model.metadata.TypeResolversInformationModel;

public class TypeResolverInformationModelMatcher extends TypeSafeDiagnosingMatcher<TypeResolversInformationModel> {

  private final TypeResolversInformationModelProperty runtimeModelProperty;

  public static Matcher<TypeResolversInformationModel> from(TypeResolversInformationModelProperty runtimeModelProperty) {
    if (runtimeModelProperty == null) {
      return nullValue(TypeResolversInformationModel.class);
    }

    return new TypeResolverInformationModelMatcher(runtimeModelProperty);
  }

  private TypeResolverInformationModelMatcher(TypeResolversInformationModelProperty runtimeModelProperty) {
    this.runtimeModelProperty = runtimeModelProperty;
  }

  /**
   * Each optional resolver follows the same rule. A present runtime resolver requires a tooling
   * one that passes ResolverInformationMatcher, and an empty tooling Optional yields false through
   * orElse(false). An absent runtime resolver requires the tooling Optional to equal
   * Optional.empty(). The attributes resolver is reported under the label outputAttributes.
   */
  @Override
  protected boolean matchesSafely(TypeResolversInformationModel item, Description mismatchDescription) {
    // Parameter resolvers are driven by the tooling map alone. Each tooling entry is matched
    // against the runtime resolver for the same key, or against nullValue when the runtime has
    // none. Runtime parameters absent from the tooling map are never checked. An empty tooling map
    // passes this step, since allMatch on an empty stream is true.
    return validateThat("category", item.getCategoryName(), equalTo(runtimeModelProperty.getCategoryName()), mismatchDescription) &&
        (boolean) runtimeModelProperty.getOutputResolver()
            .map(ror -> (boolean) item.getOutputResolver().map(or -> validateThat("outputResolver", or, ResolverInformationMatcher.from(ror), mismatchDescription)).orElse(false))
            .orElseGet(() -> validateThat("outputResolver", item.getOutputResolver(), equalTo(Optional.empty()), mismatchDescription)) &&

        (boolean) runtimeModelProperty.getAttributesResolver()
            .map(ror -> (boolean) item.getAttributesResolver().map(or -> validateThat("outputAttributes", or, ResolverInformationMatcher.from(ror), mismatchDescription)).orElse(false))
            .orElseGet(() -> validateThat("outputAttributes", item.getAttributesResolver(), equalTo(Optional.empty()), mismatchDescription)) &&

        (boolean) runtimeModelProperty.getKeysResolver()
            .map(ror -> (boolean) item.getKeysResolver().map(or -> validateThat("keys", or, ResolverInformationMatcher.from(ror), mismatchDescription)).orElse(false))
            .orElseGet(() -> validateThat("keys", item.getKeysResolver(), equalTo(Optional.empty()), mismatchDescription)) &&

        item.getParameterResolvers().entrySet().stream().allMatch(e -> (boolean) runtimeModelProperty.getParameterResolver(e.getKey())
            .map(rpr -> validateThat("parameter: " + e.getKey(), e.getValue(), ResolverInformationMatcher.from(rpr), mismatchDescription))
            .orElseGet(() -> validateThat("parameter: " + e.getKey(), e.getValue(), nullValue(), mismatchDescription)));
  }

  @Override
  public void describeTo(Description description) {
    description.appendText("TypeResolverInformation: ").appendValue(runtimeModelProperty);
  }
}
