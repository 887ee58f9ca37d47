package org.mule.tooling.agent.rest.client.tooling.applications.applicationId.flows.flowName;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;

import java.lang.reflect.Method;

import javax.ws.rs.client.Client;

import org.junit.Before;
import org.junit.Test;

public class FlowNameTest {

  private static final String BASE_URL = "http://example.com";
  private static final String URI_PARAM = "flow";
  private Client mockClient;
  private FlowName flowName;

  @Before
  public void setUp() {
    mockClient = mock(Client.class);
    flowName = new FlowName(BASE_URL, mockClient, URI_PARAM);
  }

  @Test
  public void testConstructor() throws Exception {
    String expectedBaseUri = BASE_URL + "/" + URI_PARAM;
    assertEquals(expectedBaseUri, getPrivateMethod(flowName, "getBaseUri"));
    assertEquals(mockClient, getPrivateMethod(flowName, "getClient"));
    // The assertions are repeated, so a second read of the accessors must return the same values
    // as the first.
    assertEquals(expectedBaseUri, getPrivateMethod(flowName, "getBaseUri"));
    assertEquals(mockClient, getPrivateMethod(flowName, "getClient"));
  }

  /**
   * Looks up the method only on FlowName itself and opens it to reflection, because the accessors
   * are private.
   */
  private Object getPrivateMethod(Object obj, String methodName) throws Exception {
    Method method = obj.getClass().getDeclaredMethod(methodName);
    method.setAccessible(true);
    return method.invoke(obj);
  }
}
