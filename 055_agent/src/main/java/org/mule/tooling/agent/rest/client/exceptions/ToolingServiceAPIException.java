package org.mule.tooling.agent.rest.client.exceptions;

import javax.ws.rs.core.Response;

import org.mule.tooling.agent.rest.client.exceptions.model.ErrorEntity;

/**
 * A call to one of the tooling service API's resources (DataWeave, value providers, logging) answered with a
 * non-2xx status.
 */
public class ToolingServiceAPIException extends ToolingAgentHandlerException {

  private ToolingServiceAPIException(String message, ErrorEntity errorEntity) {
    super(message, errorEntity);
  }

  public static ToolingServiceAPIException newToolingServiceAPIException(Response response) {
    ErrorEntity entity = readErrorEntity(response);
    return new ToolingServiceAPIException(message(response, entity), entity);
  }
}
