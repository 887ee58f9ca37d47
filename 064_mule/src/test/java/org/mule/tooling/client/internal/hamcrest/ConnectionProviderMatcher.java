/*
 * Hamcrest matcher that checks a tooling-API ConnectionProviderModel against the runtime
 * ConnectionProviderModel it is expected to mirror. The factory from picks the matcher, and
 * matchesSafely compares one field at a time through HamcrestUtils.validateThat. Nested values
 * such as the display, parameter group, external library, stereotype and deprecation models are
 * handed to their own matchers, each built from the runtime values.
 */
package org.mule.tooling.client.internal.hamcrest;

import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.collection.IsIterableContainingInOrder.contains;
import static org.hamcrest.core.IsEqual.equalTo;
import static org.hamcrest.core.IsNull.nullValue;
import static org.mule.tooling.client.internal.hamcrest.HamcrestUtils.validateThat;

import java.util.Optional;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeDiagnosingMatcher;
import org.hamcrest.core.IsEqual;
import org.hamcrest.core.IsNull;
import org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel;

public class ConnectionProviderMatcher extends TypeSafeDiagnosingMatcher<ConnectionProviderModel> {

  private final org.mule.runtime.api.meta.model.connection.ConnectionProviderModel runtimeConnectionProvider;

  /**
   * A null runtime model yields a null matcher instead, since TypeSafeDiagnosingMatcher rejects
   * null items and so could never accept a null tooling model.
   */
  public static Matcher<ConnectionProviderModel> from(org.mule.runtime.api.meta.model.connection.ConnectionProviderModel runtimeConnectionProvider) {
    if (runtimeConnectionProvider == null) {
      return IsNull.nullValue(ConnectionProviderModel.class);
    } else {
      return new ConnectionProviderMatcher(runtimeConnectionProvider);
    }
  }

  /**
   * Private so that instances come only from from, which has already ruled out a null runtime
   * model; matchesSafely dereferences it without a check.
   */
  private ConnectionProviderMatcher(org.mule.runtime.api.meta.model.connection.ConnectionProviderModel runtimeConnectionProvider) {
    this.runtimeConnectionProvider = runtimeConnectionProvider;
  }

  /**
   * The checks are joined with &&, so evaluation stops at the first failing field and later fields
   * are not examined; reordering them changes which mismatch is reported.
   */
  @Override
  protected boolean matchesSafely(ConnectionProviderModel connectionProviderModel, Description description) {
    // A runtime display model requires a present, matching tooling one, and a missing tooling one
    // fails through orElse(false) without calling validateThat; with no runtime display model the
    // tooling side must be Optional.empty. Empty runtime lists require zero-size tooling lists;
    // otherwise the elements must match in order. A null runtime stereotype requires a null
    // tooling stereotype. The deprecation model is compared only when the tooling side has it
    // enabled, and it must then be null if the runtime has none.
    return validateThat("name", connectionProviderModel.getName(), IsEqual.equalTo(runtimeConnectionProvider.getName()), description) &&
        validateThat("description", connectionProviderModel.getDescription(), equalTo(runtimeConnectionProvider.getDescription()), description) &&
        validateThat("supportsConnectivityTesting", connectionProviderModel.supportsConnectivityTesting(), equalTo(runtimeConnectionProvider.supportsConnectivityTesting()), description) &&
        runtimeConnectionProvider.getDisplayModel()
            .map(rdm -> connectionProviderModel.getDisplayModel().map(dm -> validateThat("displayModel", dm, DisplayModelMatcher.from(rdm), description)).orElse(false))
            .orElseGet(() -> validateThat("displayModel", connectionProviderModel.getDisplayModel(), equalTo(Optional.empty()), description)) &&
        validateThat("connectionManagementType", connectionProviderModel.getConnectionManagementType(), ConnectionManagementTypeMatcher.from(runtimeConnectionProvider.getConnectionManagementType()), description) &&
        (runtimeConnectionProvider.getParameterGroupModels().isEmpty() ? validateThat("parameterGroupModels", connectionProviderModel.getParameterGroupModels(), hasSize(0), description) :
            validateThat("parameterGroupModels", connectionProviderModel.getParameterGroupModels(), contains(ParameterGroupMatcher.sFrom(runtimeConnectionProvider.getParameterGroupModels())), description)
        ) &&
        (runtimeConnectionProvider.getExternalLibraryModels().isEmpty() ? validateThat("externalLibraryModels", connectionProviderModel.getExternalLibraryModels(), hasSize(0), description) :
            validateThat("externalLibraryModels", connectionProviderModel.getExternalLibraryModels(), contains(ExternalLibraryModelMatcher.sFrom(runtimeConnectionProvider.getExternalLibraryModels())), description)) &&
        (runtimeConnectionProvider.getStereotype() == null ? validateThat("stereotype", connectionProviderModel.getStereotype(), nullValue(), description) :
            validateThat("stereotype", connectionProviderModel.getStereotype(), StereotypeMatcher.from(runtimeConnectionProvider.getStereotype()), description)) &&
        (!connectionProviderModel.getDeprecationModel().isEnabled() ||
            runtimeConnectionProvider.getDeprecationModel()
                .map(rdm -> validateThat("deprecationModel", connectionProviderModel.getDeprecationModel().get(), DeprecationModelMatcher.from(rdm), description))
                .orElseGet(() -> validateThat("deprecationModel", connectionProviderModel.getDeprecationModel().get(), nullValue(), description))
        ) &&
        validateThat("semanticTerms", connectionProviderModel.getSemanticTerms(), equalTo(runtimeConnectionProvider.getSemanticTerms()), description);
  }

  @Override
  public void describeTo(Description description) {
    // Describes the expectation by the runtime model's own string form, which is what a failed
    // assertion prints as the expected value.
    description.appendText("ConnectionProviderModel: ").appendValue(runtimeConnectionProvider);
  }
}
