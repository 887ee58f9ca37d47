/*
 * Matches a tooling-client nested component, or a subtype of it, against a runtime nested
 * component field by field. Many tooling getters return a wrapper with isEnabled() and get(). For
 * deprecation, minOccurs, maxOccurs and stereotype, a disabled wrapper lets the field pass
 * unchecked. For parameter groups, error models and nested components, a disabled wrapper falls
 * through to a size-zero check on get(). Nested elements recurse through NestableElementMatcher,
 * while display, deprecation, error, stereotype and parameter group data are checked by their own
 * matchers.
 */
package org.mule.tooling.client.internal.hamcrest;

import static java.util.Optional.empty;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.collection.IsIterableContainingInOrder.contains;
import static org.hamcrest.core.IsEqual.equalTo;
import static org.hamcrest.core.IsNull.nullValue;
import static org.mule.tooling.client.internal.hamcrest.HamcrestUtils.validateThat;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeDiagnosingMatcher;
import org.mule.tooling.client.api.extension.model.nested.NestedComponentModel;

public class NestedComponentMatcher<T extends NestedComponentModel>
    extends TypeSafeDiagnosingMatcher<T> {

  /**
   * Protected, so subclasses can read the expected runtime model in their own checks.
   */
  protected final org.mule.runtime.api.meta.model.nested.NestedComponentModel runtimeNestedComponentModel;

  /**
   * T is inferred at the call site, so the result can be typed for any tooling nested component
   * subtype, and R lets any runtime subtype be passed in.
   */
  public static <T extends NestedComponentModel, R extends org.mule.runtime.api.meta.model.nested.NestedComponentModel> Matcher<T> from(R runtimeNestedComponentModel) {
    return new NestedComponentMatcher<>(runtimeNestedComponentModel);
  }

  protected NestedComponentMatcher(org.mule.runtime.api.meta.model.nested.NestedComponentModel runtimeNestedComponentModel) {
    this.runtimeNestedComponentModel = runtimeNestedComponentModel;
  }

  /**
   * Parameter groups, error models and nested components use contains only when the wrapper is
   * enabled and the runtime list is non-empty; otherwise get() must have size 0. For maxOccurs, a
   * present runtime value needs get() to hold an equal present Optional, while an empty one there
   * yields false. An empty runtime maxOccurs needs get() to equal Optional.empty(). A null runtime
   * stereotype, or an absent runtime deprecation model, requires get() to be null. minOccurs
   * compares get() with equals.
   */
  @Override
  protected boolean matchesSafely(T nestedComponentModel, Description description) {
    // The chain short-circuits at the first false. A present runtime display model is checked by
    // DisplayModelMatcher, and an absent one requires the tooling display model to be null.
    // Allowed stereotypes, parameter groups, error models and nested components use contains,
    // which needs equal length and order: runtime errors [A, B] against tooling [B, A] fail.
    // semanticTerms are compared as a whole with equals.
    return validateThat("isRequired", nestedComponentModel.isRequired(), equalTo(runtimeNestedComponentModel.isRequired()),
                        description)
        && validateThat("name", nestedComponentModel.getName(), equalTo(runtimeNestedComponentModel.getName()), description)
        && validateThat("description", nestedComponentModel.getDescription(),
                        equalTo(runtimeNestedComponentModel.getDescription()), description)
        && runtimeNestedComponentModel.getDisplayModel()
            .map(rdp -> validateThat("displayModel", nestedComponentModel.getDisplayModel(), DisplayModelMatcher.from(rdp),
                                     description))
            .orElseGet(() -> validateThat("displayModel", nestedComponentModel.getDisplayModel(), nullValue(), description))
        && (runtimeNestedComponentModel.getAllowedStereotypes().isEmpty() ? validateThat("allowedStereotypes",
                                                                                         nestedComponentModel
                                                                                             .getAllowedStereotypes(),
                                                                                         hasSize(0), description)
            : validateThat("allowedStereotypes", nestedComponentModel.getAllowedStereotypes(),
                           contains(StereotypeMatcher.sFrom(runtimeNestedComponentModel.getAllowedStereotypes())),
                           description))
        && ((nestedComponentModel.getParameterGroupModels().isEnabled()
            && !runtimeNestedComponentModel.getParameterGroupModels().isEmpty())
                ? validateThat("parameterGroupModels", nestedComponentModel.getParameterGroupModels().get(),
                               contains(ParameterGroupMatcher
                                   .sFrom(runtimeNestedComponentModel.getParameterGroupModels())),
                               description)
                : validateThat("parameterGroupModels", nestedComponentModel.getParameterGroupModels().get(), hasSize(0),
                               description))
        && ((nestedComponentModel.getDeprecationModel().isEnabled()
            && runtimeNestedComponentModel.getDeprecationModel()
                .map(rdp -> validateThat("deprecationModel", nestedComponentModel.getDeprecationModel().get(),
                                         DeprecationModelMatcher.from(rdp), description))
                .orElseGet(() -> validateThat("deprecationModel", nestedComponentModel.getDeprecationModel().get(),
                                              nullValue(), description)))
            || !nestedComponentModel.getDeprecationModel().isEnabled())
        && ((nestedComponentModel.getErrorModels().isEnabled() && !runtimeNestedComponentModel.getErrorModels().isEmpty())
            ? validateThat("errorModels", nestedComponentModel.getErrorModels().get(),
                           contains(ErrorModelMatcher.sFrom(runtimeNestedComponentModel.getErrorModels())), description)
            : validateThat("errorModels", nestedComponentModel.getErrorModels().get(), hasSize(0), description))
        && (!nestedComponentModel.getMinOccurs().isEnabled()
            || validateThat("minOccurs", nestedComponentModel.getMinOccurs().get(),
                            equalTo(runtimeNestedComponentModel.getMinOccurs()), description))
        && (!nestedComponentModel.getMaxOccurs().isEnabled() || runtimeNestedComponentModel.getMaxOccurs()
            .map(rmo -> nestedComponentModel.getMaxOccurs().get().map(mo -> validateThat("maxOccurs", mo, equalTo(rmo),
                                                                                         description))
                .orElse(false))
            .orElseGet(() -> validateThat("maxOccurs", nestedComponentModel.getMaxOccurs().get(), equalTo(empty()),
                                          description)))
        && ((nestedComponentModel.getNestedComponents().isEnabled()
            && !runtimeNestedComponentModel.getNestedComponents().isEmpty())
                ? validateThat("nestedComponents", nestedComponentModel.getNestedComponents().get(),
                               contains(NestableElementMatcher.sFrom(runtimeNestedComponentModel
                                   .getNestedComponents())),
                               description)
                : validateThat("nestedComponents", nestedComponentModel.getNestedComponents().get(), hasSize(0),
                               description))
        && ((nestedComponentModel.getStereotype().isEnabled())
            && (runtimeNestedComponentModel
                .getStereotype() == null
                    ? validateThat("stereotype", nestedComponentModel.getStereotype().get(), nullValue(), description)
                    : validateThat("stereotype", nestedComponentModel.getStereotype().get(),
                                   StereotypeMatcher.from(runtimeNestedComponentModel.getStereotype()), description))
            || (!nestedComponentModel.getStereotype().isEnabled()))
        && validateThat("semanticTerms", nestedComponentModel.getSemanticTerms(),
                        equalTo(runtimeNestedComponentModel.getSemanticTerms()), description);
  }

  @Override
  public void describeTo(Description description) {
    // Shows the runtime nested component as the expected value in failure messages.
    description.appendText("NestedComponentModel: ").appendValue(runtimeNestedComponentModel);
  }
}
