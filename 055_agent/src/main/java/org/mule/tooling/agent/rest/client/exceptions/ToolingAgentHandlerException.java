/*
 * Turns an agent's error response into an exception. newToolingAgentHandlerException first reads a
 * JSON error body, if there is one, then builds the message from the status, the reason phrase and
 * the body. The parsed entity stays on the exception, where getErrorEntity hands it to callers.
 */
package org.mule.tooling.agent.rest.client.exceptions;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON_TYPE;

import java.util.Optional;

import javax.ws.rs.core.Response;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

import org.mule.tooling.agent.rest.client.exceptions.model.ErrorEntity;
import org.mule.tooling.client.api.exception.ToolingException;

/**
 * A call to the agent answered with a non-2xx status. The message tells the status, the reason and the body the
 * agent sent; a JSON body is kept as an {@link ErrorEntity}.
 */
public class ToolingAgentHandlerException extends ToolingException {

  /**
   * Sorted properties give the entity's JSON in the message the same field order every time.
   */
  private static final JsonMapper MAPPER = JsonMapper.builder().enable(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY).build();

  /**
   * Transient, so a serialized exception comes back without the entity, and getErrorEntity is then
   * empty.
   */
  private final transient ErrorEntity errorEntity;

  protected ToolingAgentHandlerException(String message, ErrorEntity errorEntity) {
    super(message);
    this.errorEntity = errorEntity;
  }

  public static ToolingAgentHandlerException newToolingAgentHandlerException(Response response) {
    // The entity is read before the message is built: a JSON body is consumed here and rendered
    // from the entity, so message never reads the body a second time.
    ErrorEntity entity = readErrorEntity(response);
    return new ToolingAgentHandlerException(message(response, entity), entity);
  }

  protected static ErrorEntity readErrorEntity(Response response) {
    // Needs a body and a JSON-compatible media type; parameters such as charset do not stop the
    // match, and a missing media type gives null.
    if (response.hasEntity() && APPLICATION_JSON_TYPE.isCompatible(response.getMediaType())) {
      return response.readEntity(ErrorEntity.class);
    }
    return null;
  }

  protected static String message(Response response, ErrorEntity entity) {
    // String.valueOf turns a missing reason phrase into "null".
    StringBuilder reason = new StringBuilder(String.valueOf(response.getStatusInfo().getReasonPhrase()));
    if (entity != null) {
      try {
        reason.append(". ").append(MAPPER.writeValueAsString(entity));
      } catch (JsonProcessingException e) {
        // If the entity cannot be written as JSON, only its error message is appended.
        reason.append(". ").append(entity.getErrorMessage());
      }
    } else if (response.hasEntity()) {
      // A non-JSON body is appended as text; with no body at all, only the reason phrase remains.
      reason.append(". ").append(response.readEntity(String.class));
    }
    // For example, a 404 with no body gives "Got status code: 404 when trying to resolve a Mule
    // Runtime operation. Reason: 'Not Found'".
    return "Got status code: " + response.getStatusInfo().getStatusCode()
        + " when trying to resolve a Mule Runtime operation. Reason: '" + reason + "'";
  }

  public Optional<ErrorEntity> getErrorEntity() {
    return Optional.ofNullable(errorEntity);
  }
}
