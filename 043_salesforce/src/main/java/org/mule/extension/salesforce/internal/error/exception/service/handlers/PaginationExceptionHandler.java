/*
 * Normalises exceptions raised while paging results into typed Mule errors. ModuleException and
 * AccessTokenExpiredException pass through unchanged, and an expired-token cause is lifted out. A
 * MuleRuntimeException is unwrapped one level, and the result is then mapped to CONNECTIVITY, to
 * INVALID_INPUT, or to a wrapping SalesforceException.
 */
package org.mule.extension.salesforce.internal.error.exception.service.handlers;

import java.util.Optional;

import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.extension.salesforce.internal.error.exception.service.InvalidRequestDataException;
import org.mule.extension.salesforce.internal.error.exception.service.InvalidSessionException;
import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;
import org.mule.extension.salesforce.internal.error.exception.service.UnableToSendRequestException;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.extension.api.connectivity.oauth.AccessTokenExpiredException;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.extension.api.runtime.exception.ExceptionHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaginationExceptionHandler extends ExceptionHandler {

  private static final Logger logger = LoggerFactory.getLogger(PaginationExceptionHandler.class);

  @Override
  public Exception enrichException(Exception exception) {
    if (exception instanceof ModuleException || exception instanceof AccessTokenExpiredException) {
      return exception;
    }
    // Only one level is checked, so an expired-token exception nested deeper falls through to the
    // mapping below.
    if (exception.getCause() instanceof AccessTokenExpiredException) {
      return (AccessTokenExpiredException) exception.getCause();
    }
    // Unwrap a MuleRuntimeException to inspect its underlying cause
    final Throwable cause = Optional.ofNullable(exception)
        .filter(MuleRuntimeException.class::isInstance)
        .map(Throwable::getCause)
        .orElse(exception);
    if (logger.isDebugEnabled()) {
      logger.debug(String.format("Enriching exception: %s", cause.toString()));
    }
    // A MuleRuntimeException whose cause is null maps to empty, so the exception itself is
    // inspected. A null message falls back to the fixed text "Invalid connection!".
    if (cause instanceof InvalidSessionException || cause instanceof UnableToSendRequestException) {
      return new ModuleException(SalesforceErrorType.CONNECTIVITY,
                                 new ConnectionException(cause.getMessage() != null
                                     ? cause.getMessage()
                                     : "Invalid connection!"));
    } else if (cause instanceof InvalidRequestDataException
        || cause.getCause() instanceof InvalidRequestDataException) {
      // Matches the data error either directly or one level deeper, and keeps the matched
      // exception as the cause.
      return new ModuleException(cause.getMessage(), SalesforceErrorType.INVALID_INPUT, cause);
    } else {
      // The fallback wraps the original exception rather than the unwrapped cause, so a
      // MuleRuntimeException stays in the chain.
      return new SalesforceException(exception);
    }
  }
}
