/*
 * Hamcrest matcher that checks a tooling-API ConstructModel against a runtime ConstructModel field
 * by field. from chooses between this matcher and a null matcher, and matchesSafely runs a
 * short-circuiting chain of HamcrestUtils.validateThat checks. Nested structures, such as
 * parameter groups, display model, stereotype, nested components, error models, deprecation and
 * type resolver information, go to matchers built from the runtime values.
 */
package org.mule.tooling.client.internal.hamcrest;

import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.collection.IsIterableContainingInOrder.contains;
import static org.hamcrest.core.IsEqual.equalTo;
import static org.hamcrest.core.IsNull.nullValue;
import static org.mule.tooling.client.internal.hamcrest.HamcrestUtils.validateThat;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeDiagnosingMatcher;
import org.hamcrest.core.IsEqual;
import org.hamcrest.core.IsNull;
import org.mule.runtime.extension.api.property.TypeResolversInformationModelProperty;
import org.mule.tooling.client.api.extension.model.construct.ConstructModel;

public class ConstructModelMatcher extends TypeSafeDiagnosingMatcher<ConstructModel> {

  private final org.mule.runtime.api.meta.model.construct.ConstructModel runtimeConstructModel;

  /**
   * Null runtime input maps to a matcher that expects a null ConstructModel, because the type-safe
   * base class never passes null items to matchesSafely.
   */
  public static Matcher<ConstructModel> from(org.mule.runtime.api.meta.model.construct.ConstructModel runtimeConstructModel) {
    if (runtimeConstructModel == null) {
      return IsNull.nullValue(ConstructModel.class);
    } else {
      return new ConstructModelMatcher(runtimeConstructModel);
    }
  }

  /**
   * Reachable only through from, so runtimeConstructModel is non-null in every matchesSafely call.
   */
  private ConstructModelMatcher(org.mule.runtime.api.meta.model.construct.ConstructModel runtimeConstructModel) {
    this.runtimeConstructModel = runtimeConstructModel;
  }

  /**
   * Each check runs only if all earlier ones passed, so the first mismatching field is the one
   * recorded in the description and later fields go unchecked.
   */
  @Override
  protected boolean matchesSafely(ConstructModel item, Description description) {
    // Empty runtime parameter group, nested component and error model lists require empty tooling
    // lists; non-empty ones must match element by element in order. A null runtime stereotype
    // expects a null tooling stereotype. Deprecation and type resolver information are compared
    // only when enabled on the tooling side. The runtime side of the type resolver information
    // comes from the TypeResolversInformationModelProperty model property, and if that property is
    // absent the tooling value must be null. A runtime display model requires a present, matching
    // tooling one.
    return validateThat("name", item.getName(), IsEqual.equalTo(runtimeConstructModel.getName()), description) &&
        validateThat("description", item.getDescription(), IsEqual.equalTo(runtimeConstructModel.getDescription()), description) &&
        (runtimeConstructModel.getParameterGroupModels().isEmpty() ? validateThat("parameterGroupModels", item.getParameterGroupModels(), hasSize(0), description) :
            validateThat("parameterGroupModels", item.getParameterGroupModels(), contains(ParameterGroupMatcher.sFrom(runtimeConstructModel.getParameterGroupModels())), description)
        ) &&
        runtimeConstructModel.getDisplayModel()
            .map(rdm -> item.getDisplayModel().map(dm -> validateThat("displayModel", dm, DisplayModelMatcher.from(rdm), description)).orElse(false))
            .orElseGet(() -> validateThat("displayModel", item.getDisplayModel(), nullValue(), description)) &&
        (runtimeConstructModel.getStereotype() == null ? validateThat("stereotype", item.getStereotype(), nullValue(), description) :
            validateThat("stereotype", item.getStereotype(), StereotypeMatcher.from(runtimeConstructModel.getStereotype()), description)) &&
        (runtimeConstructModel.getNestedComponents().isEmpty() ? validateThat("nestedComponents", item.getNestedComponents(), hasSize(0), description) :
            validateThat("nestedComponents", item.getNestedComponents(), contains(NestableElementMatcher.sFrom(runtimeConstructModel.getNestedComponents())), description)
        ) &&
        validateThat("allowsTopLevelDeclaration", item.allowsTopLevelDeclaration(), equalTo(runtimeConstructModel.allowsTopLevelDeclaration()), description) &&
        (runtimeConstructModel.getErrorModels().isEmpty() ? validateThat("errorModels", item.getErrorModels(), hasSize(0), description) :
            validateThat("errorModels", item.getErrorModels(), contains(ErrorModelMatcher.sFrom(runtimeConstructModel.getErrorModels())), description)) &&
        (!item.getDeprecationModel().isEnabled() || runtimeConstructModel.getDeprecationModel()
            .map(rdp -> validateThat("deprecationModel", item.getDeprecationModel().get(), DeprecationModelMatcher.from(rdp), description))
            .orElseGet(() -> validateThat("deprecationModel", item.getDeprecationModel().get(), nullValue(), description))
        ) &&
        (!item.getTypeResolversInformationModel().isEnabled() || runtimeConstructModel.getModelProperty(TypeResolversInformationModelProperty.class)
            .map(rmki -> validateThat("typeResolvers", item.getTypeResolversInformationModel().get(), TypeResolverInformationModelMatcher.from(rmki), description))
            .orElseGet(() -> validateThat("typeResolvers", item.getTypeResolversInformationModel().get(), nullValue(), description))
        ) &&
        validateThat("semanticTerms", item.getSemanticTerms(), equalTo(runtimeConstructModel.getSemanticTerms()), description);
  }

  @Override
  public void describeTo(Description description) {
    // The expected value shown in a failure message is the runtime construct model itself.
    description.appendText("ConstructModel: ").appendValue(runtimeConstructModel);
  }
}
