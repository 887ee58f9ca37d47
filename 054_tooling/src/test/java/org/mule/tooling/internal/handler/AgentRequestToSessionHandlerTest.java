/*
 * Drives a declaration-session handler with a real session service over a mocked tooling service.
 * A POST creates a session and answers its id as the body; a GET on that session's connection
 * resource then returns the mocked failed validation as JSON. The test also checks that an unknown
 * session id and an unknown resource both answer 404.
 */
package org.mule.tooling.internal.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Collections;

import com.garletia.agent.transport.Request;
import com.garletia.agent.transport.Response;
import com.google.inject.Guice;

import org.junit.jupiter.api.Test;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.app.declaration.api.fluent.ElementDeclarer;
import org.mule.runtime.module.tooling.api.ToolingService;
import org.mule.runtime.module.tooling.api.artifact.DeclarationSession;
import org.mule.runtime.module.tooling.api.artifact.DeclarationSessionBuilder;
import org.mule.tooling.api.request.session.DeclarationSessionCreationRequest;
import org.mule.tooling.api.serialization.SerializerFactory;
import org.mule.tooling.api.service.Configuration;
import org.mule.tooling.api.service.expression.RuntimeAgentService;
import org.mule.tooling.api.service.session.DeclarationSessionAgentService;
import org.mule.tooling.internal.handler.session.DeclarationSessionsAgentHandler;
import org.mule.tooling.internal.service.DefaultConfiguration;
import org.mule.tooling.internal.service.session.DefaultDeclarationSessionAgentService;

class AgentRequestToSessionHandlerTest {

  /**
   * Builds a bare transport request; the body is null for the GETs below.
   */
  private static Request request(String method, String resource, String body) {
    Request request = new Request();
    request.setMethod(method);
    request.setResource(resource);
    request.setBody(body);
    return request;
  }

  @Test
  void agentRequestsCreateASessionAndTestItsConnection() {
    DeclarationSession session = mock(DeclarationSession.class);
    // Only the config named "db" is stubbed; its failure message "refused" is what the JSON answer
    // is later checked for.
    when(session.testConnection("db")).thenReturn(ConnectionValidationResult.failure("refused", new IllegalStateException("down")));
    DeclarationSessionBuilder builder = mock(DeclarationSessionBuilder.class);
    // Returns the builder so chained calls keep working, although the creation request below has
    // no dependencies to add.
    when(builder.addDependency(any())).thenReturn(builder);
    when(builder.build()).thenReturn(session);
    ToolingService toolingService = mock(ToolingService.class);
    when(toolingService.newDeclarationSessionBuilder()).thenReturn(builder);
    DefaultDeclarationSessionAgentService sessions = new DefaultDeclarationSessionAgentService();
    sessions.setToolingService(toolingService);

    // Guice builds the handler with the real session service and a mocked expression service, so
    // only the tooling service beneath the sessions is faked.
    DeclarationSessionsAgentHandler handler = Guice.createInjector(binder -> {
      binder.bind(DeclarationSessionAgentService.class).toInstance(sessions);
      binder.bind(RuntimeAgentService.class).toInstance(mock(RuntimeAgentService.class));
      binder.bind(Configuration.class).toInstance(new DefaultConfiguration());
    }).getInstance(DeclarationSessionsAgentHandler.class);

    // The creation body is the JSON form of a request with no dependencies, an empty artifact
    // declaration and no properties.
    String creation = SerializerFactory.jsonSerializer()
        .serialize(new DeclarationSessionCreationRequest(Collections.emptyList(), ElementDeclarer.newArtifact().getDeclaration(),
                                                         Collections.emptyMap()));
    Response created = handler.handle(request("POST", "/tooling/declaration-sessions", creation));
    assertEquals(200, created.getCode());
    // The created session's id, used to build the connection resource path below.
    String sessionId = created.getBody(String.class);

    Request connection = request("GET", "/tooling/declaration-sessions/" + sessionId + "/connection", null);
    // The config to test goes in as the configName query parameter, matching the "db" stubbed
    // above.
    connection.getQueryParams().put("configName", "db");
    Response tested = handler.handle(connection);
    assertEquals(200, tested.getCode());
    // The failed validation shows in the JSON as validationStatus false, with the failure message
    // "refused" in the body.
    assertTrue(tested.getBody(String.class).contains("\"validationStatus\":false"));
    assertTrue(tested.getBody(String.class).contains("refused"));

    // A session id that was never created answers 404, and so does a path outside the declaration
    // sessions.
    assertEquals(404, handler.handle(request("GET", "/tooling/declaration-sessions/unknown/connection", null)).getCode());
    assertEquals(404, handler.handle(request("GET", "/tooling/nothing-here", null)).getCode());
  }
}
