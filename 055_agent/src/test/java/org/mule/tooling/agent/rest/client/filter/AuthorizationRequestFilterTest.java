/*
 * Checks that the authorization filter writes the configured token into the Authorization header
 * of both client-side and server-side request contexts, and adds no such header when built with a
 * null token. Each test mocks a context whose getHeaders returns a real map, calls filter, then
 * reads the map back.
 */
package org.mule.tooling.agent.rest.client.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.IOException;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import org.junit.Before;
import org.junit.Test;

public class AuthorizationRequestFilterTest {

  private static final String AUTHORIZATION = "Authorization";
  /**
   * The full header value, scheme included; the tests expect it to be written exactly as given,
   * with no prefix added.
   */
  private static final String AUTH_TOKEN = "Bearer some-token";

  private AuthorizationRequestFilter filterWithToken;
  private AuthorizationRequestFilter filterWithoutToken;

  /**
   * Runs before every test, so each test gets fresh filters and no state carries between them.
   */
  @Before
  public void setUp() {
    filterWithToken = new AuthorizationRequestFilter(AUTH_TOKEN);
    // A null token should make both filter overloads leave the headers alone.
    filterWithoutToken = new AuthorizationRequestFilter(null);
  }

  @Test
  public void testFilterClientRequestContextWithToken() {
    ClientRequestContext requestContext = mock(ClientRequestContext.class);
    MultivaluedMap<String, Object> headers = new MultivaluedHashMap<>();
    // A real map is returned rather than a mock so the filter's writes can be inspected
    // afterwards.
    when(requestContext.getHeaders()).thenReturn(headers);

    filterWithToken.filter(requestContext);
    assertTrue(headers.containsKey(AUTHORIZATION));
    // getFirst compares only the first value stored under the key.
    assertEquals(AUTH_TOKEN, headers.getFirst(AUTHORIZATION));
  }

  @Test
  public void testFilterClientRequestContextWithoutToken() {
    ClientRequestContext requestContext = mock(ClientRequestContext.class);
    MultivaluedMap<String, Object> headers = new MultivaluedHashMap<>();
    when(requestContext.getHeaders()).thenReturn(headers);

    filterWithoutToken.filter(requestContext);
    // Only the key's absence is checked, so an empty or null value would also fail here.
    assertFalse(headers.containsKey(AUTHORIZATION));
  }

  @Test
  public void testFilterContainerRequestContextWithToken() throws IOException {
    ContainerRequestContext requestContext = mock(ContainerRequestContext.class);
    // Container headers hold String values, unlike the Object values on the client side.
    MultivaluedMap<String, String> headers = new MultivaluedHashMap<>();
    when(requestContext.getHeaders()).thenReturn(headers);

    filterWithToken.filter(requestContext);
    assertTrue(headers.containsKey(AUTHORIZATION));
    assertEquals(AUTH_TOKEN, headers.getFirst(AUTHORIZATION));
  }

  @Test
  public void testFilterContainerRequestContextWithoutToken() throws IOException {
    ContainerRequestContext requestContext = mock(ContainerRequestContext.class);
    MultivaluedMap<String, String> headers = new MultivaluedHashMap<>();
    when(requestContext.getHeaders()).thenReturn(headers);

    filterWithoutToken.filter(requestContext);
    assertFalse(headers.containsKey(AUTHORIZATION));
  }
}
