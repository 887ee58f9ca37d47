/*
 * Checks that ApplicationName forms its base URI as base URL + "/" + parameter and keeps the given
 * client. It also checks that its messageHistory child resource shares that client and appends
 * "/messagehistory" to the parent's URI.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationName;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;

import java.lang.reflect.Method;

import javax.ws.rs.client.Client;

import org.junit.Before;
import org.junit.Test;

public class ApplicationNameTest {

  private static final String BASE_URL = "http://example.com";
  private static final String URI_PARAM = "app";
  private Client mockClient;
  private ApplicationName applicationName;

  @Before
  public void setUp() {
    mockClient = mock(Client.class);
    applicationName = new ApplicationName(BASE_URL, mockClient, URI_PARAM);
  }

  @Test
  public void testConstructor() throws Exception {
    String expectedBaseUri = BASE_URL + "/" + URI_PARAM;
    assertEquals(expectedBaseUri, getPrivateMethod(applicationName, "getBaseUri"));
    assertEquals(mockClient, getPrivateMethod(applicationName, "getClient"));
    assertEquals(expectedBaseUri + "/messagehistory", getPrivateMethod(applicationName.messageHistory, "getBaseUri"));
    assertEquals(mockClient, getPrivateMethod(applicationName.messageHistory, "getClient"));
  }

  /**
   * Reflection is applied to the child object too, so that child's class must declare its own
   * private getBaseUri and getClient.
   */
  private Object getPrivateMethod(Object obj, String methodName) throws Exception {
    Method method = obj.getClass().getDeclaredMethod(methodName);
    method.setAccessible(true);
    return method.invoke(obj);
  }
}
