/*
 * Covers the same string-to-constant lookup of ErrorCode.get with a different set of inputs. All
 * four mapped exception strings are checked in a single test. A well-formed but unmapped class
 * string, null, and the empty string each must fall back to UNKNOWN_ERROR.
 */
package org.mule.tooling.agent.rest.client.exceptions.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorCodeTest {

  @Test
  public void testGetKnownErrorCode() {
    assertEquals(ErrorCode.NO_SUCH_APPLICATION, ErrorCode.get("class com.garletia.agent.exception.NoSuchApplicationException"));
    assertEquals(ErrorCode.BUNDLE_NOT_FOUND,
                 ErrorCode.get("class org.mule.runtime.module.repository.api.BundleNotFoundException"));
    assertEquals(ErrorCode.CONNECTIVITY_TESTING_OBJECT_NOT_FOUND,
                 ErrorCode.get("class org.mule.runtime.api.exception.ObjectNotFoundException"));
    assertEquals(ErrorCode.UNSUPPORTED_CONNECTIVITY_TESTING_OBJECT,
                 ErrorCode.get("class org.mule.runtime.api.connectivity.UnsupportedConnectivityTestingObjectException"));
  }

  @Test
  public void testGetUnknownErrorCode() {
    // This has the valid "class " prefix form but names an unmapped exception, so only the
    // fallback can match it.
    assertEquals(ErrorCode.UNKNOWN_ERROR, ErrorCode.get("class com.unknown.Exception"));
  }

  @Test
  public void testGetNullErrorCode() {
    assertEquals(ErrorCode.UNKNOWN_ERROR, ErrorCode.get(null));
  }

  @Test
  public void testGetEmptyStringErrorCode() {
    // The empty string is treated like any other unmapped key instead of being rejected.
    assertEquals(ErrorCode.UNKNOWN_ERROR, ErrorCode.get(""));
  }

}
