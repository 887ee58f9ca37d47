/*
 * Checks the lookup that ErrorCode.get performs from an exception class string to an enum
 * constant. The keys are in the "class <fully qualified name>" form that Class.toString produces.
 * Any string that is not mapped, and null as well, falls back to UNKNOWN_ERROR instead of
 * throwing.
 */
package org.mule.tooling.agent.rest.client.exceptions.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class ErrorCodeExtendedTest {

  @Test
  public void testGetWithValidCode() {
    // The "class " prefix is part of the key being matched, just as Class.toString writes it.
    assertEquals(ErrorCode.NO_SUCH_APPLICATION, ErrorCode.get("class com.garletia.agent.exception.NoSuchApplicationException"));
  }

  @Test
  public void testGetWithInvalidCode() {
    assertEquals(ErrorCode.UNKNOWN_ERROR, ErrorCode.get("NON_EXISTENT_CODE"));
  }

  @Test
  public void testGetWithNullCode() {
    // Passing null must not throw; it gives the same fallback as an unknown string.
    assertEquals(ErrorCode.UNKNOWN_ERROR, ErrorCode.get(null));
  }

  @Test
  public void testAllErrorCodes() {
    // Goes through every constant, so adding a new one needs no change to this test.
    for (ErrorCode code : ErrorCode.values()) {
      assertNotNull(code.name());
    }
  }

  @Test
  public void testErrorCodesExistAndAreNotNull() {
    assertNotNull(ErrorCode.NO_SUCH_APPLICATION);
    assertNotNull(ErrorCode.CONNECTIVITY_TESTING_OBJECT_NOT_FOUND);
    assertNotNull(ErrorCode.BUNDLE_NOT_FOUND);
    assertNotNull(ErrorCode.UNKNOWN_ERROR);
    assertNotNull(ErrorCode.UNSUPPORTED_CONNECTIVITY_TESTING_OBJECT);
  }

  @Test
  public void testBundleNotFoundMapping() {
    assertEquals(ErrorCode.BUNDLE_NOT_FOUND, ErrorCode.get("class org.mule.runtime.module.repository.api.BundleNotFoundException"));
  }

  @Test
  public void testConnectivityTestingNotFoundMapping() {
    assertEquals(ErrorCode.CONNECTIVITY_TESTING_OBJECT_NOT_FOUND,
                 ErrorCode.get("class org.mule.runtime.api.exception.ObjectNotFoundException"));
  }

  @Test
  public void testUnsupportedConnectivityMapping() {
    assertEquals(ErrorCode.UNSUPPORTED_CONNECTIVITY_TESTING_OBJECT,
                 ErrorCode.get("class org.mule.runtime.api.connectivity.UnsupportedConnectivityTestingObjectException"));
  }
}
