/*
 * Checks that the REST client's message-history parsing tolerates JSON properties it does not
 * know, at the top level and inside a nested event object. Each test passes a raw JSON body to
 * runTestWithReturnBody. That method stubs the WireMock server, fetches the list through
 * ToolingServiceAPIClient and passes it to the test's own assertions. It then checks the
 * expectations every body shares: one element, for application myapp.
 */
package org.mule.tooling.agent.rest.client;

import static com.github.tomakehurst.wiremock.client.WireMock.aResponse;
import static com.github.tomakehurst.wiremock.client.WireMock.get;
import static com.github.tomakehurst.wiremock.client.WireMock.urlPathMatching;
import static com.github.tomakehurst.wiremock.core.WireMockConfiguration.wireMockConfig;
import static java.util.Optional.empty;
import static org.hamcrest.collection.IsCollectionWithSize.hasSize;
import static org.hamcrest.core.Is.is;
import static org.hamcrest.core.IsEqual.equalTo;
import static org.junit.Assert.assertThat;

import com.github.tomakehurst.wiremock.junit.WireMockClassRule;

import java.util.List;
import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.mule.tooling.agent.rest.client.api.ToolingServiceAPIClient;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationName.messageHistory.AgentTrackingNotificationResponse;

public class AgentRestClientSerializationTestCase {

  @Rule
  public WireMockClassRule wireMockRule = new WireMockClassRule((wireMockConfig().dynamicPort()));

  /**
   * validateResult runs first on the parsed list; afterwards the helper re-checks size and
   * application name. Every body given here must therefore hold exactly one entry whose
   * application is myapp.
   */
  private void runTestWithReturnBody(String body, Consumer<List<AgentTrackingNotificationResponse>> validateResult) {
    // Matches /mule/applications/myapp/messagehistory, optionally followed by lowercase letters;
    // urlPathMatching looks only at the path, so query parameters never affect the match.
    wireMockRule.stubFor(get(urlPathMatching("/mule/applications/myapp/messagehistory([a-z]*)"))
        .willReturn(aResponse().withStatus(200).withHeader("Content-Type", "application/json").withBody(body)));
    int port = wireMockRule.port();
    // The base URL ends in /mule to line up with the stubbed path prefix, and it uses the port
    // WireMock picked for this test.
    ToolingServiceAPIClient client = ToolingServiceAPIClient.create("http://localhost:" + port + "/mule", 0, 0, empty(), empty(), "");
    // Walks the client's resource chain to applications/myapp/messageHistory and sends the GET.
    // The stub matches no query parameters, so the values -1, false and 0 don't change the
    // response.
    final List<AgentTrackingNotificationResponse> agentTrackingNotificationResponses = client.tooling.applications.applicationName(
                                                                                                                                   "myapp").messageHistory
                                                                                                                                       .get(-1,
                                                                                                                                            false,
                                                                                                                                            0);
    validateResult.accept(agentTrackingNotificationResponses);
    assertThat(agentTrackingNotificationResponses, hasSize(1));
    assertThat(agentTrackingNotificationResponses.get(0).getApplication(), equalTo("myapp"));
  }

  @Test
  public void ignoreUnknownFields() {
    // The unknown property is a number beside application; the list must still parse to one
    // element for the helper's checks to pass.
    runTestWithReturnBody("[{\"application\": \"myapp\", \"thisPropertyDoesNotExist\": 1}]", agentTrackingNotificationResponses -> {
      assertThat(agentTrackingNotificationResponses, hasSize(1));
      assertThat(agentTrackingNotificationResponses.get(0).getApplication(), equalTo("myapp"));
    });
  }

  @Test
  public void ignoreUnknownNestedFields() {
    // Here the unknown property sits inside event, next to successful, which is sent as the JSON
    // string "true" rather than a boolean.
    runTestWithReturnBody("[   {       \"application\": \"myapp\",       \"event\": {           \"thisPropertyDoesNotExist\": 1,           \"successful\": \"true\"       }   }]",
                          agentTrackingNotificationResponses -> {
                            assertThat(agentTrackingNotificationResponses, hasSize(1));
                            final AgentTrackingNotificationResponse agentTrackingNotificationResponse =
                                agentTrackingNotificationResponses
                                    .get(0);
                            assertThat(agentTrackingNotificationResponse.getApplication(), equalTo("myapp"));
                            // Passes only if the string "true" ends up as the true value that
                            // isSuccessful returns.
                            assertThat(agentTrackingNotificationResponse.getEvent().isSuccessful(), is(true));
                          });
  }

}
