/*
 * Checks that Flows builds its base URI by appending "/flows" to the given base URL and keeps the
 * given client. It also checks that calling flowName leaves both of these unchanged on the Flows
 * object.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationId.flows;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;

import java.lang.reflect.Method;

import javax.ws.rs.client.Client;

import org.junit.Before;
import org.junit.Test;

public class FlowsTest {

  private static final String BASE_URL = "http://example.com";
  private Client mockClient;
  private Flows flows;

  @Before
  public void setUp() {
    mockClient = mock(Client.class);
    flows = new Flows(BASE_URL, mockClient);
  }

  @Test
  public void testConstructor() throws Exception {
    assertEquals(BASE_URL + "/flows", getPrivateMethod(flows, "getBaseUri"));
    assertEquals(mockClient, getPrivateMethod(flows, "getClient"));
  }

  @Test
  public void testFlowName() throws Exception {
    String flowName = "testFlow";
    // The result of flowName is discarded. The assertions below only check that the call does not
    // alter this object's base URI or client.
    flows.flowName(flowName);
    assertEquals(BASE_URL + "/flows", getPrivateMethod(flows, "getBaseUri"));
    assertEquals(mockClient, getPrivateMethod(flows, "getClient"));
  }

  /**
   * setAccessible is needed because getBaseUri and getClient are private. invoke passes no
   * arguments, so only no-argument methods can be read this way.
   */
  private Object getPrivateMethod(Object obj, String methodName) throws Exception {
    Method method = obj.getClass().getDeclaredMethod(methodName);
    method.setAccessible(true);
    return method.invoke(obj);
  }
}
