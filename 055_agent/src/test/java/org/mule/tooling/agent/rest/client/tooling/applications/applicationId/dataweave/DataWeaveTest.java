/*
 * Checks that DataWeave, built from a base URL and a client, reports a base URI with "/dataweave"
 * appended and returns the same client it was given. The private accessors are read through
 * reflection.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationId.dataweave;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;

import java.lang.reflect.Method;

import javax.ws.rs.client.Client;

import org.junit.Before;
import org.junit.Test;

public class DataWeaveTest {

  private static final String BASE_URL = "http://example.com";
  private Client mockClient;
  private DataWeave dataWeave;

  @Before
  public void setUp() {
    mockClient = mock(Client.class);
    dataWeave = new DataWeave(BASE_URL, mockClient);
  }

  @Test
  public void testConstructor() throws Exception {
    assertEquals(BASE_URL + "/dataweave", getPrivateMethod(dataWeave, "getBaseUri"));
    assertEquals(mockClient, getPrivateMethod(dataWeave, "getClient"));
  }

  /**
   * The method is looked up only on the runtime class, so an accessor inherited from a superclass
   * would throw NoSuchMethodException.
   */
  private Object getPrivateMethod(Object obj, String methodName) throws Exception {
    Method method = obj.getClass().getDeclaredMethod(methodName);
    method.setAccessible(true);
    return method.invoke(obj);
  }
}
