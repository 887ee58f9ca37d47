/*
 * Defines the error types of the REST operations and maps HTTP statuses onto them. CONNECTIVITY
 * and TIMEOUT are children of the platform's CONNECTIVITY error. Each specific 4xx or 5xx error is
 * a child of CLIENT_ERROR or SERVER_ERROR, which have no parent, so a handler for one of those
 * catches every code under it.
 */
package com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.error;

import java.util.Optional;

import org.mule.runtime.extension.api.error.ErrorTypeDefinition;
import org.mule.runtime.extension.api.error.MuleErrors;

/**
 * Errors of the REST operations; an HTTP error status maps to the type of its code, then of its class.
 */
public enum RestError implements ErrorTypeDefinition<RestError> {

  /**
   * A parent constant must be declared before its children, because a constant's argument may only
   * name constants that already exist.
   */
  CONNECTIVITY(MuleErrors.CONNECTIVITY), TIMEOUT(MuleErrors.CONNECTIVITY), CLIENT_ERROR(null), BAD_REQUEST(CLIENT_ERROR),
  UNAUTHORIZED(CLIENT_ERROR), FORBIDDEN(CLIENT_ERROR), NOT_FOUND(CLIENT_ERROR), METHOD_NOT_ALLOWED(CLIENT_ERROR),
  NOT_ACCEPTABLE(CLIENT_ERROR), UNSUPPORTED_MEDIA_TYPE(CLIENT_ERROR), TOO_MANY_REQUESTS(CLIENT_ERROR), SERVER_ERROR(null),
  INTERNAL_SERVER_ERROR(SERVER_ERROR), SERVICE_UNAVAILABLE(SERVER_ERROR);

  private final ErrorTypeDefinition<? extends Enum<?>> parent;

  RestError(ErrorTypeDefinition<? extends Enum<?>> parent) {
    this.parent = parent;
  }

  @Override
  public Optional<ErrorTypeDefinition<? extends Enum<?>>> getParent() {
    return Optional.ofNullable(parent);
  }

  /**
   * The error of an HTTP status, or empty when the status is not an error.
   */
  public static Optional<RestError> getErrorByCode(int status) {
    switch (status) {
      case 400:
        return Optional.of(BAD_REQUEST);
      case 401:
        return Optional.of(UNAUTHORIZED);
      case 403:
        return Optional.of(FORBIDDEN);
      case 404:
        return Optional.of(NOT_FOUND);
      case 405:
        return Optional.of(METHOD_NOT_ALLOWED);
      case 406:
        return Optional.of(NOT_ACCEPTABLE);
      case 415:
        return Optional.of(UNSUPPORTED_MEDIA_TYPE);
      case 429:
        return Optional.of(TOO_MANY_REQUESTS);
      case 500:
        return Optional.of(INTERNAL_SERVER_ERROR);
      case 503:
        return Optional.of(SERVICE_UNAVAILABLE);
      default:
        // Unlisted codes fall back by range. 418 gives CLIENT_ERROR, and 502 or even 600 gives
        // SERVER_ERROR. Anything below 400, including the 1xx to 3xx codes, gives empty.
        if (status >= 500) {
          return Optional.of(SERVER_ERROR);
        }
        return status >= 400 ? Optional.of(CLIENT_ERROR) : Optional.empty();
    }
  }
}
