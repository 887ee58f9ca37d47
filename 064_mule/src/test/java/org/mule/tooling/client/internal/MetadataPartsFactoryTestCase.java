/*
 * Checks that failureCodeToDTO maps each predefined runtime FailureCode to a DTO whose matching
 * predicate returns true. It also checks that a code the converter does not recognise is kept as
 * unknown, with its original name as the value. The Allure Feature and Story annotations only
 * group these tests in reports.
 */
package org.mule.tooling.client.internal;

import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThat;

import io.qameta.allure.Feature;
import io.qameta.allure.Story;

import org.junit.Test;
import org.mule.runtime.api.metadata.resolving.FailureCode;

@Feature("DTOs")
@Story("Metadata Model for Tooling API")
public class MetadataPartsFactoryTestCase {

  /**
   * Name for a code created in the test, which is not one of the runtime's predefined constants.
   */
  public static final String THIS_IS_A_NEW_FAILURE_CODE = "this-is-a-new-failure-code";

  /**
   * Each known code is checked only for its own predicate being true; the test does not check that
   * the other predicates are false.
   */
  @Test
  public void failureCodes() {
    assertThat(MetadataPartsFactory.failureCodeToDTO(FailureCode.INVALID_METADATA_KEY).isInvalidMetadataKet(), is(true));
    assertThat(MetadataPartsFactory.failureCodeToDTO(FailureCode.APPLICATION_NOT_FOUND).isApplicationNotFound(), is(true));
    assertThat(MetadataPartsFactory.failureCodeToDTO(FailureCode.COMPONENT_NOT_FOUND).isComponentNotFound(), is(true));
    assertThat(MetadataPartsFactory.failureCodeToDTO(FailureCode.CONNECTION_FAILURE).isConnectionFailure(), is(true));
    assertThat(MetadataPartsFactory.failureCodeToDTO(FailureCode.INVALID_CONFIGURATION).isInvalidConfiguration(), is(true));
    assertThat(MetadataPartsFactory.failureCodeToDTO(FailureCode.INVALID_CREDENTIALS).isInvalidCredentials(), is(true));
    assertThat(MetadataPartsFactory.failureCodeToDTO(FailureCode.NO_DYNAMIC_KEY_AVAILABLE).isNoDynamicKeyAvailable(),
               is(true));
    assertThat(MetadataPartsFactory.failureCodeToDTO(FailureCode.NO_DYNAMIC_TYPE_AVAILABLE).isNoDynamicTypeAvailable(),
               is(true));
    assertThat(MetadataPartsFactory.failureCodeToDTO(FailureCode.NONE).isNone(), is(true));
    assertThat(MetadataPartsFactory.failureCodeToDTO(FailureCode.NOT_AUTHORIZED).isNotAuthorized(), is(true));
    assertThat(MetadataPartsFactory.failureCodeToDTO(FailureCode.RESOURCE_UNAVAILABLE).isResourceUnavailable(), is(true));
    assertThat(MetadataPartsFactory.failureCodeToDTO(FailureCode.NO_DYNAMIC_METADATA_AVAILABLE).isNoDynamicMetadataAvailable(),
               is(true));
  }

  @Test
  public void failureCodeUnknown() {

    // A FailureCode built from a fresh name has no known mapping, so the converter must fall back
    // to the unknown case.
    FailureCode failureCode = new FailureCode(THIS_IS_A_NEW_FAILURE_CODE);

    assertThat(MetadataPartsFactory.failureCodeToDTO(failureCode).isUnknown(), is(true));
    // The unknown DTO keeps the raw name, so "this-is-a-new-failure-code" goes in and the same
    // string comes back as the value.
    assertThat(MetadataPartsFactory.failureCodeToDTO(failureCode).getValue(), is(THIS_IS_A_NEW_FAILURE_CODE));
  }

}
