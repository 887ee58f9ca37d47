/*
 * Matches a tooling-client nestable element against a runtime nestable element. It first finds
 * which kind the runtime element is, then hands both sides to the matcher for that kind. Two
 * visitors cooperate: the runtime visitor picks the kind and its matcher, and downCast uses a
 * tooling-side visitor to view the item as the matching tooling type. Results leave the anonymous
 * visitors through Reference holders, because the visit methods return void.
 */
package org.mule.tooling.client.internal.hamcrest;

import static org.mule.tooling.client.internal.hamcrest.HamcrestUtils.validateThat;

import java.util.Collection;

import org.hamcrest.CoreMatchers;
import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeDiagnosingMatcher;
import org.mule.runtime.api.meta.model.nested.NestableElementModelVisitor;
import org.mule.runtime.api.meta.model.nested.NestedChainModel;
import org.mule.runtime.api.meta.model.nested.NestedComponentModel;
import org.mule.runtime.api.meta.model.nested.NestedRouteModel;
import org.mule.runtime.api.util.Reference;
import org.mule.tooling.client.api.extension.model.nested.NestableElementModel;

public class NestableElementMatcher extends TypeSafeDiagnosingMatcher<NestableElementModel> {

  private final org.mule.runtime.api.meta.model.nested.NestableElementModel runtimeNestableModel;

  /**
   * A null runtime element gives a matcher that accepts only a null item.
   */
  public static Matcher<NestableElementModel> from(org.mule.runtime.api.meta.model.nested.NestableElementModel runtimeNestableModel) {
    if (runtimeNestableModel == null) {
      return CoreMatchers.nullValue(NestableElementModel.class);
    } else {
      return new NestableElementMatcher(runtimeNestableModel);
    }
  }

  /**
   * Accepts a collection of any runtime nestable subtype and keeps its iteration order. This lets
   * NestedComponentMatcher and NestedRouteMatcher pass the array straight to an in-order contains.
   */
  public static Matcher<NestableElementModel>[] sFrom(Collection<? extends org.mule.runtime.api.meta.model.nested.NestableElementModel> runtimeNestableModels) {
    return runtimeNestableModels.stream()
        .map(NestableElementMatcher::from)
        .toArray(NestableElementMatcher[]::new);
  }

  private NestableElementMatcher(org.mule.runtime.api.meta.model.nested.NestableElementModel runtimeNestableModel) {
    this.runtimeNestableModel = runtimeNestableModel;
  }

  @Override
  protected boolean matchesSafely(NestableElementModel nestableElementModel, Description description) {
    // Starts false, so if the runtime element is not visited as one of the three kinds handled
    // below, the match fails.
    Reference<Boolean> result = new Reference<>(false);
    runtimeNestableModel.accept(new NestableElementModelVisitor() {

      @Override
      public void visit(NestedComponentModel component) {
        // If the item is not a tooling nested component, downCast returns null, and that null is
        // what gets validated against the component matcher.
        result.set(validateThat("NestedComponentModel",
                                downCast(nestableElementModel,
                                         org.mule.tooling.client.api.extension.model.nested.NestedComponentModel.class),
                                NestedComponentMatcher.from(component), description));
      }

      @Override
      public void visit(NestedChainModel component) {
        // Same pattern for chains: NestedChainMatcher builds the expected side from the runtime
        // chain, and the item is narrowed to the tooling chain type.
        result.set(validateThat("NestedChainModel",
                                downCast(nestableElementModel,
                                         org.mule.tooling.client.api.extension.model.nested.NestedChainModel.class),
                                NestedChainMatcher.from(component), description));
      }

      @Override
      public void visit(NestedRouteModel component) {
        // Routes go through NestedRouteMatcher.from, which can lead back into
        // NestableElementMatcher for the route's own nested components.
        result.set(validateThat("NestedRouteModel",
                                downCast(nestableElementModel,
                                         org.mule.tooling.client.api.extension.model.nested.NestedRouteModel.class),
                                NestedRouteMatcher.from(component), description));
      }
    });

    return result.get();
  }

  @Override
  public void describeTo(Description description) {
    description.appendText("NestableElementModel");
  }

  // Returns the model as the expected type, or null when it is of another kind.
  private <T extends NestableElementModel> T downCast(NestableElementModel model, Class<T> expectedType) {
    // Stays unset unless the visited item's concrete class is assignable to expectedType.
    Reference<T> extractedModel = new Reference<>();
    model.accept(new org.mule.tooling.client.api.extension.model.nested.NestableElementModelVisitor() {

      @Override
      public void visit(org.mule.tooling.client.api.extension.model.nested.NestedComponentModel nestedComponentModel) {
        // isAssignableFrom tests the item's actual class, so any implementation of expectedType is
        // accepted, not only one exact class.
        if (expectedType.isAssignableFrom(nestedComponentModel.getClass()))
          extractedModel.set(expectedType.cast(nestedComponentModel));
      }

      @Override
      public void visit(org.mule.tooling.client.api.extension.model.nested.NestedChainModel nestedChainModel) {
        if (expectedType.isAssignableFrom(nestedChainModel.getClass()))
          extractedModel.set(expectedType.cast(nestedChainModel));
      }

      @Override
      public void visit(org.mule.tooling.client.api.extension.model.nested.NestedRouteModel nestedRouteModel) {
        if (expectedType.isAssignableFrom(nestedRouteModel.getClass()))
          extractedModel.set(expectedType.cast(nestedRouteModel));
      }
    });
    // Holds null when none of the visits matched, which the visit methods in matchesSafely pass on
    // unchanged.
    return extractedModel.get();
  }
}
