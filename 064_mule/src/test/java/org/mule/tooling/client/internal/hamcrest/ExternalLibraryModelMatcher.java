/*
 * Checks that a tooling-client external library model holds the same data as a runtime external
 * library model, for use in Hamcrest assertions. The static factories build matchers from runtime
 * models, either one at a time or for a whole collection. A null runtime model yields a plain null
 * matcher instead of an instance of this class. Matching goes field by field through validateThat,
 * stops at the first field that differs, and delegates the library type to
 * ExternalLibraryTypeMatcher.
 */
package org.mule.tooling.client.internal.hamcrest;

import static java.util.Optional.empty;
import static org.hamcrest.core.IsEqual.equalTo;
import static org.mule.tooling.client.internal.hamcrest.HamcrestUtils.validateThat;

import java.util.Collection;

import org.hamcrest.CoreMatchers;
import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeDiagnosingMatcher;
import org.mule.tooling.client.api.extension.model.ExternalLibraryModel;

public class ExternalLibraryModelMatcher extends TypeSafeDiagnosingMatcher<ExternalLibraryModel> {

  /**
   * Holds the expected values: every comparison in matchesSafely reads from this runtime model,
   * and describeTo prints it.
   */
  private final org.mule.runtime.api.meta.model.ExternalLibraryModel runtimeExternalLibrary;

  /**
   * A null expected model gives a matcher that accepts only a null item, so callers need not
   * branch on absence themselves.
   */
  public static Matcher<ExternalLibraryModel> from(org.mule.runtime.api.meta.model.ExternalLibraryModel runtimeExternalLibrary) {
    if (runtimeExternalLibrary == null) {
      return CoreMatchers.nullValue(ExternalLibraryModel.class);
    } else {
      return new ExternalLibraryModelMatcher(runtimeExternalLibrary);
    }
  }

  /**
   * Builds one matcher per runtime model and keeps the collection's iteration order, so element i
   * of the array checks element i in an ordered comparison.
   */
  public static Matcher<ExternalLibraryModel>[] sFrom(Collection<org.mule.runtime.api.meta.model.ExternalLibraryModel> runtimeExternalLibraryModels) {
    return runtimeExternalLibraryModels.stream()
        .map(ExternalLibraryModelMatcher::from)
        .toArray(ExternalLibraryModelMatcher[]::new);
  }

  private ExternalLibraryModelMatcher(org.mule.runtime.api.meta.model.ExternalLibraryModel runtimeExternalLibrary) {
    this.runtimeExternalLibrary = runtimeExternalLibrary;
  }

  @Override
  protected boolean matchesSafely(ExternalLibraryModel item, Description mismatchDescription) {
    // The && chain short-circuits, so no field after the first failing one is checked. For each
    // Optional field, a present runtime value requires the item's value to be present and equal.
    // An empty item value there gives false without calling validateThat. An empty runtime value
    // instead requires the item's Optional itself to equal Optional.empty(). For example, a
    // runtime requiredClassName of "a.B" against an item with none fails at that step, and the
    // later checks are never run.
    return validateThat("name", item.getName(), equalTo(runtimeExternalLibrary.getName()), mismatchDescription)
        && validateThat("description", item.getDescription(), equalTo(runtimeExternalLibrary.getDescription()),
                        mismatchDescription)
        && runtimeExternalLibrary.getRequiredClassName().map(rrcn -> item.getRequiredClassName().map(rcn -> validateThat(
                                                                                                                        "requiredClassName",
                                                                                                                        rcn,
                                                                                                                        equalTo(rrcn),
                                                                                                                        mismatchDescription))
            .orElse(false)).orElseGet(() -> validateThat("requiredClassName", item.getRequiredClassName(), equalTo(empty()),
                                                         mismatchDescription))
        && runtimeExternalLibrary.getRegexMatcher().map(rrm -> item.getRegexMatcher().map(rm -> validateThat("regexMatcher",
                                                                                                             rm,
                                                                                                             equalTo(rrm),
                                                                                                             mismatchDescription))
            .orElse(false)).orElseGet(() -> validateThat("regexMatcher", item.getRegexMatcher(), equalTo(empty()),
                                                         mismatchDescription))
        && validateThat("type", item.getType(), ExternalLibraryTypeMatcher.from(runtimeExternalLibrary.getType()),
                        mismatchDescription)
        && runtimeExternalLibrary.getSuggestedCoordinates()
            .map(rsc -> item.getSuggestedCoordinates()
                .map(sc -> validateThat("suggestedCoordinates", sc, equalTo(rsc), mismatchDescription))
                .orElse(false))
            .orElseGet(() -> validateThat("suggestedCoordinates", item.getSuggestedCoordinates(), equalTo(empty()),
                                          mismatchDescription))
        && validateThat("isOptional", item.isOptional(), equalTo(runtimeExternalLibrary.isOptional()),
                        mismatchDescription);
  }

  @Override
  public void describeTo(Description description) {
    // Prints the whole runtime model as the expected value in assertion messages.
    description.appendText("ExternalLibraryModel: ").appendValue(runtimeExternalLibrary);
  }
}
