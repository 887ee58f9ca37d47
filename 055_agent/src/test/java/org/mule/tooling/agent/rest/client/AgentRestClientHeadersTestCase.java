/*
 * Checks that a RestAgentToolingService pointed at a local WireMock server omits the Authorization
 * header when its token is null and otherwise sends the token as the header value. Each test
 * builds the service through createService, then calls isOperational, deployDomain and
 * deployApplication against a stub that accepts any request. It then verifies the recorded GET and
 * PUT requests. The stub is registered before each test, so every call succeeds whatever exact URL
 * it uses.
 */
package org.mule.tooling.agent.rest.client;

import static com.github.tomakehurst.wiremock.client.WireMock.aResponse;
import static com.github.tomakehurst.wiremock.client.WireMock.any;
import static com.github.tomakehurst.wiremock.client.WireMock.equalTo;
import static com.github.tomakehurst.wiremock.client.WireMock.getRequestedFor;
import static com.github.tomakehurst.wiremock.client.WireMock.putRequestedFor;
import static com.github.tomakehurst.wiremock.client.WireMock.urlPathMatching;
import static com.github.tomakehurst.wiremock.client.WireMock.verify;
import static com.github.tomakehurst.wiremock.core.WireMockConfiguration.wireMockConfig;

import com.github.tomakehurst.wiremock.junit.WireMockClassRule;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Optional;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class AgentRestClientHeadersTestCase {

  /**
   * Returns end of data on its first read, so both deploy calls upload an empty body. It has no
   * position to advance, so sharing the one static instance across tests gives the same result
   * each time.
   */
  private static final InputStream EMPTY_STREAM = new InputStream() {

    @Override
    public int read() throws IOException {
      return -1;
    }
  };

  @Rule
  public WireMockClassRule wireMockRule = new WireMockClassRule((wireMockConfig().dynamicPort()));

  @Before
  public void setUp() {
    // Any method on any path gets status 200 with body {}, so none of the three calls fails; the
    // verifications below are what pin the paths.
    wireMockRule.stubFor(any(urlPathMatching("/.*"))
        .willReturn(aResponse().withStatus(200).withHeader("Content-Type", "application/json").withBody("{}")));
  }

  @Test
  public void noAuthorizationHeaderIfNotSet() throws Exception {
    RestAgentToolingService service = createService(null);

    service.isOperational();
    service.deployDomain("domainId", EMPTY_STREAM, Collections.emptyMap());
    service.deployApplication("applicationId", EMPTY_STREAM, Collections.emptyMap());

    // Paths are regexes: "/domains?.*" makes the s optional and allows anything after it, such as
    // more path segments.
    verify(getRequestedFor(urlPathMatching("/")).withoutHeader("Authorization"));
    verify(putRequestedFor(urlPathMatching("/domains?.*")).withoutHeader("Authorization"));
    verify(putRequestedFor(urlPathMatching("/applications?.*")).withoutHeader("Authorization"));
  }

  @Test
  public void authorizationHeaderIsUsedIfSet() throws Exception {
    String token = "token";
    RestAgentToolingService service = createService(token);

    service.isOperational();
    service.deployDomain("domainId", EMPTY_STREAM, Collections.emptyMap());
    service.deployApplication("applicationId", EMPTY_STREAM, Collections.emptyMap());

    verify(getRequestedFor(urlPathMatching("/"))
        .withHeader("Authorization", equalTo(token)));
    verify(putRequestedFor(urlPathMatching("/domains?.*"))
        .withHeader("Authorization", equalTo(token)));
    verify(putRequestedFor(urlPathMatching("/applications?.*"))
        .withHeader("Authorization", equalTo(token)));
  }

  /**
   * Only token differs between the two tests; the URL, the two 1000 values and the empty Optionals
   * are the same for both.
   */
  private RestAgentToolingService createService(String token) throws MalformedURLException {
    RestAgentToolingService restAgentToolingService = new RestAgentToolingService();
    restAgentToolingService
        .setToolingApiUrl(new URL("http://localhost:" + wireMockRule.port()),
                          1000,
                          1000,
                          Optional.empty(),
                          Optional.empty(),
                          token);
    return restAgentToolingService;
  }

}
