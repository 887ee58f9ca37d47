/*
 * Checks that UnavailableDataSenseService refuses every DataSense operation. Each operation is
 * expected to throw an IllegalStateException whose message names the artifact type given to the
 * constructor, or shows null when none is given. The constructor argument is also read back from
 * the artifactType field through reflection. Single calls are checked with the ExpectedException
 * rule, and several calls in one test are checked with try/catch.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.core.api.config.bootstrap.ArtifactType;
import org.mule.tooling.client.api.datasense.DataSenseRequest;

/**
 * The silent runner skips strict stubbing checks; the mock request is never stubbed and is only
 * passed along.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class UnavailableDataSenseServiceTest {

  @Mock
  private DataSenseRequest mockDataSenseRequest;

  private UnavailableDataSenseService service;

  /**
   * Expectations on this rule must be set before the throwing call, because any statements after
   * that call never run.
   */
  @Rule
  public ExpectedException expectedException = ExpectedException.none();

  @Before
  public void setUp() {
    service = new UnavailableDataSenseService(ArtifactType.APP);
  }

  @Test
  public void testConstructor() throws Exception {
    // The field is read reflectively to confirm the constructor stored APP.
    Field field = UnavailableDataSenseService.class.getDeclaredField("artifactType");
    field.setAccessible(true);
    assertEquals(ArtifactType.APP, field.get(service));
  }

  @Test
  public void testResolveDataSense() {
    expectedException.expect(IllegalStateException.class);
    expectedException.expectMessage("DataSense cannot be calculated for artifact: APP");
    service.resolveDataSense(mockDataSenseRequest);
  }

  @Test
  public void testResolveComponentDataSense() {
    expectedException.expect(IllegalStateException.class);
    expectedException.expectMessage("DataSense cannot be calculated for artifact: APP");
    service.resolveComponentDataSense(mockDataSenseRequest);
  }

  @Test
  public void testInvokeMethod() {
    expectedException.expect(IllegalStateException.class);
    expectedException.expectMessage("DataSense cannot be calculated for artifact: APP");
    // Even an arbitrary method name with no arguments is expected to end in the same exception and
    // message.
    service.invokeMethod("test", new String[0], new String[0]);
  }

  @Test
  public void testWithDomainArtifactType() {
    UnavailableDataSenseService domainService = new UnavailableDataSenseService(ArtifactType.DOMAIN);
    expectedException.expect(IllegalStateException.class);
    expectedException.expectMessage("DataSense cannot be calculated for artifact: DOMAIN");
    domainService.resolveDataSense(mockDataSenseRequest);
  }

  @Test
  public void testWithNullArtifactType() {
    // A null artifact type is accepted by the constructor, and the message is then expected to
    // contain the text null.
    UnavailableDataSenseService nullService = new UnavailableDataSenseService(null);
    expectedException.expect(IllegalStateException.class);
    expectedException.expectMessage("DataSense cannot be calculated for artifact: null");
    nullService.resolveDataSense(mockDataSenseRequest);
  }

  /**
   * try/catch is used so that all three calls are checked in one test, since an ExpectedException
   * test stops at the first throw.
   */
  @Test
  public void testNewIllegalStateExceptionPrivateMethod() {
    // Test through public methods that use newIllegalStateException
    try {
      service.resolveDataSense(mockDataSenseRequest);
      // Reached only if no exception was thrown, which fails the test.
      fail("Should have thrown exception");
    } catch (IllegalStateException e) {
      assertEquals("DataSense cannot be calculated for artifact: APP", e.getMessage());
    }

    try {
      service.resolveComponentDataSense(mockDataSenseRequest);
      fail("Should have thrown exception");
    } catch (IllegalStateException e) {
      assertEquals("DataSense cannot be calculated for artifact: APP", e.getMessage());
    }

    try {
      service.invokeMethod("test", new String[0], new String[0]);
      fail("Should have thrown exception");
    } catch (IllegalStateException e) {
      assertEquals("DataSense cannot be calculated for artifact: APP", e.getMessage());
    }
  }
}
