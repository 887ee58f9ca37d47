/*
 * Translates a failure from a Salesforce call into a Mule error, using the resource owner id, HTTP
 * status code and client-credentials state fixed at construction. Token-expiry messages become
 * AccessTokenExpiredException. Invalid-session text is handled according to whether client
 * credentials are in use. The remaining I/O cases are classified by status code, and most outcomes
 * are thrown rather than returned.
 */
package org.mule.extension.salesforce.internal.error.exception.service.handlers;

import com.sforce.soap.partner.fault.ExceptionCode;

import java.io.IOException;

import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.extension.salesforce.internal.error.exception.service.ExceptionMessages;
import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.core.api.util.ExceptionHandler;
import org.mule.runtime.extension.api.connectivity.oauth.AccessTokenExpiredException;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.sdk.api.connectivity.oauth.ClientCredentialsState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IOExceptionHandler implements ExceptionHandler<ModuleException, IOException> {

  private static final Logger logger = LoggerFactory.getLogger(IOExceptionHandler.class);

  private String resourceOwnerId;
  private Integer statusCode;
  private ClientCredentialsState clientCredentialsState;

  public IOExceptionHandler(String resourceOwnerId, Integer statusCode, ClientCredentialsState clientCredentialsState) {
    this.resourceOwnerId = resourceOwnerId;
    this.statusCode = statusCode;
    this.clientCredentialsState = clientCredentialsState;
  }

  @Override
  public ModuleException handle(final Exception exception) {
    String exceptionMessage = exception.getMessage();
    logger.debug("Exception encountered: {}", exceptionMessage, exception);
    if (exception instanceof IOException) {
      // Checked first, so that when a resource owner is known, token-expiry text wins over the
      // status code; without an owner, the check falls through.
      if (resourceOwnerId != null && ExceptionMessages.relatesToTokenExpiration(exceptionMessage)) {
        throw new AccessTokenExpiredException(resourceOwnerId);
      }
      if (exceptionMessage.contains(ExceptionCode.INVALID_SESSION_ID.toString())) {
        // With client credentials, the expiry is thrown; otherwise this is the only path that
        // returns rather than throws, giving a CONNECTIVITY error that wraps a
        // ConnectionException.
        if (clientCredentialsState != null) { // client id and secret
          throw new AccessTokenExpiredException(resourceOwnerId);
        } else {
          return new ModuleException(exceptionMessage, SalesforceErrorType.CONNECTIVITY, new ConnectionException(exceptionMessage));
        }
      }
      // A missing status code cannot be classified, so a generic exception is thrown. For example,
      // status 404 maps to NOT_FOUND, while 500 hits the default case and also ends as a
      // SalesforceException.
      if (statusCode == null) {
        throw new SalesforceException(exceptionMessage);
      }
      switch (statusCode.intValue()) {
        case 400:
          throw new ModuleException(exceptionMessage, SalesforceErrorType.INVALID_INPUT);
        case 404:
          throw new ModuleException(exceptionMessage, SalesforceErrorType.NOT_FOUND);
        case 408:
          throw new ModuleException(exceptionMessage, SalesforceErrorType.TIMEOUT);
        default:
          throw new SalesforceException(exceptionMessage);
      }
    } else {
      throw new SalesforceException(exceptionMessage);
    }
  }
}
