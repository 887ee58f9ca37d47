/*
 * Checks the two static factories of RemoteDeclarationSessionDeployment. Success must carry the id
 * with a null exception, and failure the exception with a null id. isSuccess must tell the two
 * apart.
 */
package org.mule.tooling.client.internal.session.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RemoteDeclarationSessionDeploymentTest {

  @Test
  public void testSuccess() {
    String expectedId = "12345";

    RemoteDeclarationSessionDeployment deployment =
        RemoteDeclarationSessionDeployment.success(expectedId);

    assertNotNull(deployment);
    // Plain string equality: the id passed to success is returned unchanged.
    assertEquals(expectedId, deployment.getId());
    assertNull(deployment.getException());
    assertTrue(deployment.isSuccess());
  }

  @Test
  public void testFailure() {
    Exception expectedException = new Exception("An error occurred");

    RemoteDeclarationSessionDeployment deployment =
        RemoteDeclarationSessionDeployment.failure(expectedException);

    assertNotNull(deployment);
    assertNull(deployment.getId());
    // Exception keeps Object's equals, so this requires the same instance that was passed to
    // failure.
    assertEquals(expectedException, deployment.getException());
    assertFalse(deployment.isSuccess());
  }

  @Test
  public void testIsSuccessForSuccess() {
    String id = "12345";

    RemoteDeclarationSessionDeployment deployment =
        RemoteDeclarationSessionDeployment.success(id);

    assertTrue(deployment.isSuccess());
  }

  @Test
  public void testIsSuccessForFailure() {
    Exception exception = new Exception("Error");

    RemoteDeclarationSessionDeployment deployment =
        RemoteDeclarationSessionDeployment.failure(exception);

    // The last two tests repeat the isSuccess checks on their own, so a regression there shows up
    // under its own test name.
    assertFalse(deployment.isSuccess());
  }
}
