/*
 * Exercises the static factory of ToolingServiceAPIClient across the four combinations of an
 * optional SSL context and an optional proxy configuration, plus a null base URL. Each case passes
 * the same URL, timeouts and auth token and then checks that both the client and its tooling
 * member exist. Mockito mocks stand in for SSLContext and ProxyConfig, so no network connection or
 * real TLS setup takes place; the null case checks that the factory fails with a
 * NullPointerException.
 */
package org.mule.tooling.agent.rest.client.api;

import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.when;

import java.util.Optional;

import javax.net.ssl.SSLContext;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;
import org.mule.tooling.client.api.configuration.agent.proxy.ProxyConfig;

public class ToolingServiceAPIClientTest {
  private static final String BASE_URL = "http://example.com";
  private static final int CONNECT_TIMEOUT = 1000;
  private static final int READ_TIMEOUT = 2000;
  private static final String AUTH_TOKEN = "authToken";

  /**
   * Raw mocks are kept so tests can stub them; the Optional fields below wrap these same
   * instances, so stubbing a mock changes what create receives.
   */
  private SSLContext mockSSLContext;
  private ProxyConfig mockProxyConfig;
  private Optional<SSLContext> sslContext;
  private Optional<ProxyConfig> proxyConfig;

  /**
   * Runs before every test, giving each one fresh mocks so stubs added in one proxy test never
   * carry into another.
   */
  @Before
  public void setUp() {
    // Mocking SSLContext and ProxyConfig
    mockSSLContext = Mockito.mock(SSLContext.class);
    mockProxyConfig = Mockito.mock(ProxyConfig.class);

    // Creating optional instances of the mocks
    sslContext = Optional.of(mockSSLContext);
    proxyConfig = Optional.of(mockProxyConfig);
  }

  @Test
  public void testCreateClientWithoutSSLAndProxy() {
    // Optional.empty() for both SSL and proxy takes the factory's plain path, with no TLS context
    // and a direct connection.
    ToolingServiceAPIClient client = ToolingServiceAPIClient.create(BASE_URL, CONNECT_TIMEOUT, READ_TIMEOUT,
                                                                    Optional.empty(), Optional.empty(), AUTH_TOKEN);
    assertNotNull(client);
    // Checks that create also built the inner tooling member, not only the outer client object.
    assertNotNull(client.tooling);
  }

  @Test
  public void testCreateClientWithSSL() {
    ToolingServiceAPIClient client = ToolingServiceAPIClient.create(BASE_URL, CONNECT_TIMEOUT, READ_TIMEOUT, sslContext,
                                                                    Optional.empty(), AUTH_TOKEN);
    assertNotNull(client);
    assertNotNull(client.tooling);
  }

  @Test
  public void testCreateClientWithProxy() {
    // Mocking ProxyConfig methods
    when(mockProxyConfig.getHost()).thenReturn("proxyHost");
    when(mockProxyConfig.getPort()).thenReturn(8080);

    ToolingServiceAPIClient client = ToolingServiceAPIClient.create(BASE_URL, CONNECT_TIMEOUT, READ_TIMEOUT,
                                                                    Optional.empty(), proxyConfig, AUTH_TOKEN);
    assertNotNull(client);
    assertNotNull(client.tooling);
  }

  @Test
  public void testCreateClientWithSSLAndProxy() {
    // Mocking ProxyConfig methods
    when(mockProxyConfig.getHost()).thenReturn("proxyHost");
    when(mockProxyConfig.getPort()).thenReturn(8080);

    // Both options are present here, so the SSL and proxy handling must work together in one call.
    ToolingServiceAPIClient client =
        ToolingServiceAPIClient.create(BASE_URL, CONNECT_TIMEOUT, READ_TIMEOUT, sslContext, proxyConfig, AUTH_TOKEN);

    assertNotNull(client);
    assertNotNull(client.tooling);
  }

  /**
   * The other arguments are all valid, so the exception can only come from the null base URL.
   */
  @Test(expected = NullPointerException.class)
  public void testCreateClientWithNullBaseUrl() {
    ToolingServiceAPIClient.create(null, CONNECT_TIMEOUT, READ_TIMEOUT, sslContext, proxyConfig, AUTH_TOKEN);
  }
}
