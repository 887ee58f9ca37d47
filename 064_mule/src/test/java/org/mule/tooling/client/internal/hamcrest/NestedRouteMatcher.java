/*
 * Matches a tooling-client nested route against a runtime nested route one field at a time,
 * stopping at the first mismatch. Parameter groups, occurrence bounds and nested components are
 * read straight from the tooling model. Stereotype, deprecation and error models come through
 * wrappers, and each of those checks is skipped when its wrapper is disabled. Nested components
 * recurse through NestableElementMatcher, which dispatches routes back here for routes nested
 * inside them.
 */
package org.mule.tooling.client.internal.hamcrest;

import static java.util.Optional.empty;
import static org.hamcrest.collection.IsCollectionWithSize.hasSize;
import static org.hamcrest.collection.IsIterableContainingInOrder.contains;
import static org.hamcrest.core.IsEqual.equalTo;
import static org.hamcrest.core.IsNull.nullValue;
import static org.mule.tooling.client.internal.hamcrest.HamcrestUtils.validateThat;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeDiagnosingMatcher;
import org.mule.tooling.client.api.extension.model.nested.NestedRouteModel;

public class NestedRouteMatcher extends TypeSafeDiagnosingMatcher<NestedRouteModel> {

  /**
   * Holds the expected values for every check; describeTo also prints it.
   */
  private final org.mule.runtime.api.meta.model.nested.NestedRouteModel runtimeNestedRouteModel;

  /**
   * A null runtime route gives a matcher that accepts only a null item; NestableElementMatcher
   * calls this for its route case.
   */
  public static Matcher<NestedRouteModel> from(org.mule.runtime.api.meta.model.nested.NestedRouteModel runtimeNestedComponentModel) {
    if (runtimeNestedComponentModel == null) {
      return nullValue(NestedRouteModel.class);
    } else {
      return new NestedRouteMatcher(runtimeNestedComponentModel);
    }
  }

  private NestedRouteMatcher(org.mule.runtime.api.meta.model.nested.NestedRouteModel runtimeNestedRouteModel) {
    this.runtimeNestedRouteModel = runtimeNestedRouteModel;
  }

  /**
   * Lists are compared with contains, so count and order must both agree. An empty runtime list
   * instead requires an empty tooling list: zero runtime parameter groups against one tooling
   * group fails.
   */
  @Override
  protected boolean matchesSafely(NestedRouteModel nestedRouteModel, Description description) {
    // The required flag, name, description, minOccurs and semanticTerms use equals. For maxOccurs,
    // a present runtime value needs the tooling Optional to be present and equal; runtime 3
    // against tooling empty gives false without calling validateThat. An empty runtime maxOccurs
    // needs the tooling Optional to equal Optional.empty(). When a wrapper is enabled, a null
    // runtime stereotype or absent runtime deprecation model requires get() to be null; otherwise
    // StereotypeMatcher or DeprecationModelMatcher checks it. An absent runtime display model
    // requires a null tooling display model.
    return validateThat("isRequired", nestedRouteModel.isRequired(), equalTo(runtimeNestedRouteModel.isRequired()), description)
        && validateThat("name", nestedRouteModel.getName(), equalTo(runtimeNestedRouteModel.getName()), description)
        && validateThat("description", nestedRouteModel.getDescription(), equalTo(runtimeNestedRouteModel.getDescription()),
                        description)
        && runtimeNestedRouteModel.getDisplayModel()
            .map(rdp -> validateThat("displayModel", nestedRouteModel.getDisplayModel(), DisplayModelMatcher.from(rdp),
                                     description))
            .orElseGet(() -> validateThat("displayModel", nestedRouteModel.getDisplayModel(), nullValue(), description))
        && (runtimeNestedRouteModel.getParameterGroupModels().isEmpty()
            ? validateThat("parameterGroupModels", nestedRouteModel.getParameterGroupModels(), hasSize(0), description)
            : validateThat("parameterGroupModels",
                           nestedRouteModel.getParameterGroupModels(),
                           contains(ParameterGroupMatcher.sFrom(runtimeNestedRouteModel.getParameterGroupModels())),
                           description))
        && validateThat("minOccurs", nestedRouteModel.getMinOccurs(), equalTo(runtimeNestedRouteModel.getMinOccurs()),
                        description)
        && runtimeNestedRouteModel.getMaxOccurs()
            .map(rmo -> nestedRouteModel.getMaxOccurs().map(mo -> validateThat("maxOccurs", mo, equalTo(rmo), description))
                .orElse(false))
            .orElseGet(() -> validateThat("maxOccurs", nestedRouteModel.getMaxOccurs(), equalTo(empty()), description))
        && (runtimeNestedRouteModel.getNestedComponents().isEmpty()
            ? validateThat("nestedComponents", nestedRouteModel.getNestedComponents(), hasSize(0), description)
            : validateThat("nestedComponents",
                           nestedRouteModel.getNestedComponents(),
                           contains(NestableElementMatcher.sFrom(runtimeNestedRouteModel.getNestedComponents())),
                           description))
        && (!nestedRouteModel.getStereotype().isEnabled() || (runtimeNestedRouteModel.getStereotype() == null
            ? validateThat("stereotype", nestedRouteModel.getStereotype().get(), nullValue(), description)
            : validateThat("stereotype", nestedRouteModel.getStereotype().get(),
                           StereotypeMatcher.from(runtimeNestedRouteModel.getStereotype()), description)))
        && (!nestedRouteModel.getDeprecationModel().isEnabled()
            || runtimeNestedRouteModel.getDeprecationModel()
                .map(rdp -> validateThat("deprecationModel", nestedRouteModel.getDeprecationModel().get(),
                                         DeprecationModelMatcher.from(rdp), description))
                .orElseGet(() -> validateThat("deprecationModel", nestedRouteModel.getDeprecationModel().get(),
                                              nullValue(), description)))
        && (!nestedRouteModel.getErrorModels().isEnabled()
            || (runtimeNestedRouteModel.getErrorModels().isEmpty()
                ? validateThat("errorModels", nestedRouteModel.getErrorModels().get(), hasSize(0), description)
                : validateThat("errorModels", nestedRouteModel.getErrorModels().get(),
                               contains(ErrorModelMatcher.sFrom(runtimeNestedRouteModel.getErrorModels())), description)))
        && validateThat("semanticTerms", nestedRouteModel.getSemanticTerms(),
                        equalTo(runtimeNestedRouteModel.getSemanticTerms()), description);
  }

  @Override
  public void describeTo(Description description) {
    // Shows the runtime nested route as the expected value in failure messages.
    description.appendText("NestedRouteModel: ").appendValue(runtimeNestedRouteModel);
  }
}
