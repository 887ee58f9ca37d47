/*
 * Wraps one declaration session on the agent's REST API. The constructor resolves the session's
 * URL once from the base URL and the session id. It hands that URL and the shared JAX-RS client to
 * five sub-clients; all of them except the connection one also receive the serializer. Callers
 * reach session operations through those public fields and end the session with delete, which
 * sends an asynchronous DELETE to the same URL.
 */
package org.mule.tooling.agent.rest.client.tooling.sessions;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.InvocationCallback;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.mule.tooling.agent.rest.client.UriUtils;
import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;
import org.mule.tooling.api.serialization.Serializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * A declaration session on the agent: its values, field values, metadata, connection and sample data.
 */
public class SessionId {

  private final Logger logger = LoggerFactory.getLogger(getClass());

  private final String baseUrl;
  private final Client client;
  public final Values values;
  public final FieldValues fieldValues;
  public final Metadata metadata;
  public final Connection connection;
  public final SampleData sampleData;

  public SessionId(String baseUrl, Client client, Serializer serializer, String sessionId) {
    // Every sub-client and delete use this resolved URL, so it must be computed before they are
    // built.
    this.baseUrl = UriUtils.resolveUri(baseUrl, sessionId);
    this.client = client;
    this.values = new Values(this.baseUrl, client, serializer);
    this.fieldValues = new FieldValues(this.baseUrl, client, serializer);
    this.metadata = new Metadata(this.baseUrl, client, serializer);
    this.connection = new Connection(this.baseUrl, client);
    this.sampleData = new SampleData(this.baseUrl, client, serializer);
  }

  /**
   * Disposes the session on the agent without waiting for it; a failure is only logged.
   */
  public void delete() {
    Invocation.Builder invocationBuilder = client.target(baseUrl).request(MediaType.APPLICATION_JSON_TYPE);
    // The trace id is read from the MDC now, on the calling thread, because MDC values are kept
    // per thread and the request completes asynchronously.
    invocationBuilder.header("X-B3-TraceId", MDC.get("X-B3-TraceId"));
    invocationBuilder.async().delete(new InvocationCallback<Response>() {

      @Override
      public void completed(Response response) {
        // Any status outside the 2xx family is logged together with an exception built from the
        // response; nothing reaches the caller.
        if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
          logger.error("Could not dispose declaration session",
                       ToolingAgentHandlerException.newToolingAgentHandlerException(response));
        }
      }

      @Override
      public void failed(Throwable throwable) {
        logger.error("Error while disposing declaration session", throwable);
      }
    });
  }
}
