/*
 * Checks how UpdatePolicyUtils.toMinutes turns a policy into refresh minutes: "daily" gives 1440
 * (24 × 60), "always" gives 0, and "interval:30" gives its 30. "never" and a null policy both give
 * Integer.MAX_VALUE, and a non-numeric interval such as "interval:soon" must raise
 * ToolingException.
 */
package org.mule.tooling.client.bootstrap.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.bootstrap.api.UpdatePolicy;

class UpdatePolicyUtilsTest {

  @Test
  void policiesGiveTheirRefreshMinutes() {
    assertEquals(1440, UpdatePolicyUtils.toMinutes(new UpdatePolicy("daily")));
    assertEquals(0, UpdatePolicyUtils.toMinutes(new UpdatePolicy("always")));
    assertEquals(30, UpdatePolicyUtils.toMinutes(new UpdatePolicy("interval:30")));
    assertEquals(Integer.MAX_VALUE, UpdatePolicyUtils.toMinutes(new UpdatePolicy("never")));
    assertEquals(Integer.MAX_VALUE, UpdatePolicyUtils.toMinutes(null));
  }

  @Test
  void intervalNeedsMinutes() {
    assertThrows(ToolingException.class, () -> UpdatePolicyUtils.toMinutes(new UpdatePolicy("interval:soon")));
  }
}
