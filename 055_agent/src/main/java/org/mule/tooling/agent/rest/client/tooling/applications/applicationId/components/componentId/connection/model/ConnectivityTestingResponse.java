/*
 * Holds the outcome of a connection test: whether it passed, a message, an error type, a reason,
 * an exception text and any extra fields. The serializer fills it through the five-argument
 * constructor and then adds to the map. There are no setters, and equality and hash code cover all
 * six fields.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.connection.model;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.mule.runtime.api.message.ErrorType;

/**
 * The agent's answer to a connection test.
 */
public class ConnectivityTestingResponse {

  /**
   * Boxed, so the no-argument constructor leaves it null; the other constructor always sets true
   * or false.
   */
  private Boolean validationStatus;
  private String message;
  private ErrorType errorType;
  private String reason;
  private String exception;
  private Map<String, Object> additionalProperties = new HashMap<>();

  public ConnectivityTestingResponse() {}

  public ConnectivityTestingResponse(boolean validationStatus, String message, ErrorType errorType, String reason,
                                     String exception) {
    this.validationStatus = validationStatus;
    this.message = message;
    this.errorType = errorType;
    this.reason = reason;
    this.exception = exception;
  }

  public Boolean getValidationStatus() {
    return validationStatus;
  }

  public String getMessage() {
    return message;
  }

  public ErrorType getErrorType() {
    return errorType;
  }

  public String getReason() {
    return reason;
  }

  public String getException() {
    return exception;
  }

  public Map<String, Object> getAdditionalProperties() {
    return additionalProperties;
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ConnectivityTestingResponse)) {
      return false;
    }
    ConnectivityTestingResponse other = (ConnectivityTestingResponse) o;
    // Error types compare by their own equals. Those built by the serializer do not override it,
    // so responses read separately compare unequal whenever either one carries an error type.
    return Objects.equals(validationStatus, other.validationStatus) && Objects.equals(message, other.message)
        && Objects.equals(errorType, other.errorType) && Objects.equals(reason, other.reason)
        && Objects.equals(exception, other.exception) && Objects.equals(additionalProperties, other.additionalProperties);
  }

  @Override
  public int hashCode() {
    return Objects.hash(validationStatus, message, errorType, reason, exception, additionalProperties);
  }
}
